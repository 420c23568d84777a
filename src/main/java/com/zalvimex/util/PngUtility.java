/*
 * Checks that a byte array holds a PNG image with 8-bit indexed colour, no interlacing and
 * compression and filter method 0, then lets one palette entry be rewritten in place. The
 * constructor checks the signature, finds the IHDR chunk and reads its fields; replaceColor finds
 * the PLTE chunk, overwrites three bytes and recomputes that chunk's CRC. Chunk lookups share
 * currentPos and currentSize: seekToChunk starts again from the beginning and walks with nextChunk
 * until isChunk matches. The array is kept by reference, so edits appear in the caller's array and
 * in getData.
 */
package com.zalvimex.util;

public class PngUtility 
{
	private static final byte[] PNG_SIGNATURE = {-119, 80, 78, 71, 13, 10, 26, 10};
	private byte[] iData = null;
	
	/**
	 * Offset of the current chunk's 4-byte length field; currentSize holds the data length read
	 * from it.
	 */
	private int currentPos = 0;
	private int currentSize = 0;
	
	public PngUtility(byte[] data)
	{
		if(data == null)
			throw new NullPointerException("image data is not inialized");
		
		iData = data;
		
		if(iData.length < PNG_SIGNATURE.length)
			throw new IllegalStateException("wrong image data length");
		
		for(int i=0; i<PNG_SIGNATURE.length; i++)
			if(iData[i] != PNG_SIGNATURE[i])
				throw new IllegalStateException("input data is not a PNG");

		seekToChunk("IHDR".getBytes());
		
		// Skipping the length and type fields reaches the IHDR data, whose first eight bytes are
		// width and height as big-endian ints.
		int offset = currentPos + 8;
		
		width = (iData[offset + 0] & 0xFF)<<24 | (iData[offset + 1] & 0xFF)<<16  | (iData[offset + 2] & 0xFF)<<8 | (iData[offset + 3] & 0xFF)<<0;
		height = (iData[offset + 4] & 0xFF)<<24 | (iData[offset + 5] & 0xFF)<<16  | (iData[offset + 6] & 0xFF)<<8 | (iData[offset + 7] & 0xFF)<<0;

		bitDepth = iData[offset + 8] & 0xFF;
		colorType = iData[offset + 9] & 0xFF;
		compressionMethod = iData[offset + 10] & 0xFF;
		filterMethod = iData[offset + 11] & 0xFF;
		interlaceMethod = iData[offset + 12] & 0xFF;

		// check
		if(width <= 0 || height <= 0)
			throw new IllegalStateException("illegal size of image");
		
		if(bitDepth != 8)
			throw new IllegalStateException("illegal bit depth of image");
		
		// Colour type 3 with depth 8 means each pixel is a one-byte index into the PLTE entries
		// that replaceColor edits.
		if(colorType != 3)
			throw new IllegalStateException("image has no index palette");
		
		if(compressionMethod != 0)
			throw new IllegalStateException("wrong method of data structure (compression)");

		if(filterMethod != 0)
			throw new IllegalStateException("wrong method of data structure (filtering)");

		if(interlaceMethod != 0)
			throw new IllegalStateException("wrong method of data structure (interlaced)");
	}
	
	public byte[] getData()
	{
		return iData;
	}
	
	private int width = 0;
	private int height = 0;
	private int bitDepth = 0;
	private int colorType = 0;
	private int compressionMethod = 0;
	private int filterMethod = 0;
	private int interlaceMethod = 0;
	
	private void resetCurrentPos()
	{
		currentPos = 0;
	}
	
	/**
	 * The first call jumps past the signature to offset 8; later calls skip length, type, data and
	 * CRC, so a 13-byte IHDR at 8 leads to 33. Returns false once the position is within the last
	 * 12 bytes.
	 */
	private boolean nextChunk()
	{
		if(currentPos >= (iData.length - 12))
			return false;
		if(currentPos < PNG_SIGNATURE.length)
			currentPos = PNG_SIGNATURE.length;
		else
			currentPos += currentSize + 12;
		
		currentSize = (iData[currentPos + 0] & 0xFF)<<24 | (iData[currentPos + 1] & 0xFF)<<16  | (iData[currentPos + 2] & 0xFF)<<8 | (iData[currentPos + 3] & 0xFF)<<0;
		
		if(currentPos >= (iData.length - 12))
			return false;
		
		return true;
	}
	
	private boolean isChunk(byte[] chunkType)
	{
		for(int j=0; j<chunkType.length; j++)
			if(chunkType[j] != iData[(currentPos + 4) + j])
				return false;
		
		return true;
	}
	
	private static long[] crcTable = null;
	
	/**
	 * CRC-32 with the reflected polynomial 0xedb88320 and all-ones start and final XOR; the static
	 * table is built on first use.
	 */
	private long calculateCRC(byte[] data, int offset, int length)
	{
		if(crcTable == null)
		{
			crcTable = new long[256];

			for(int n = 0; n < crcTable.length; n++) 
			{
				long c = n;

				for(int k = 0; k < 8; k++) 
				    if ((c & 1) == 1)
				    	c = 0xedb88320L ^ (c >> 1);
				    else
				    	c = c >> 1;
				
				crcTable[n] = c;
			}
		}
		
		long c = 0xffffffffL;
		  	
	  	for(int i=offset; i<data.length && i < (offset + length); i++)
	  		c = crcTable[(int)((c ^ data[i]) & 0xffL)] ^ (c >> 8);
	  
	  	return c ^ 0xffffffffL;
	}
	
	private boolean seekToChunk(byte[] chunkType)
	{
		boolean result = false;

		resetCurrentPos();

		while(nextChunk())
		{
			if(isChunk(chunkType))
			{
				result = true;
				break;
			}
		}

		return result;
	}
	
	/**
	 * Reads color as 0xRRGGBB and does nothing when there is no PLTE chunk; for 0xFF8040 at index
	 * 2, bytes FF, 80 and 40 go to palette offsets 6 to 8.
	 */
	public void replaceColor(int toIndex, int color)
	{
		if(seekToChunk("PLTE".getBytes()) == false)
			return;
		
		if(currentSize % 3 != 0)
			throw new IllegalStateException("illegal palette size");
		
		int paletteStartPos = currentPos + 8;
		int colorsCount = currentSize / 3;
		
		byte[] c = new byte[3];
		c[0] = (byte)((color>>16)&0x000000FF);
		c[1] = (byte)((color>>8)&0x000000FF);
		c[2] = (byte)((color>>0)&0x000000FF);
		
		for(int i=0; i<c.length; i++)
			iData[(paletteStartPos + toIndex*3) + i] = (byte)(c[i]&0xFF);
		
		// The chunk CRC covers type and data but not length, hence the start at currentPos + 4; it
		// is stored big-endian right after the data.
		long crc = calculateCRC(iData, currentPos + 4, currentSize + 4);

		iData[(currentPos + 8 + currentSize) + 0] = (byte)((crc>>24)&0xFF);
		iData[(currentPos + 8 + currentSize) + 1] = (byte)((crc>>16)&0xFF);
		iData[(currentPos + 8 + currentSize) + 2] = (byte)((crc>>8)&0xFF);
		iData[(currentPos + 8 + currentSize) + 3] = (byte)((crc>>0)&0xFF);
	}
}
