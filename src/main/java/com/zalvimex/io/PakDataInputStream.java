package com.zalvimex.io;

import com.zalvimex.util.ExtFunctions;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Opens files either from a mounted PAK archive or directly as a classpath resource.
 */
public class PakDataInputStream extends DataInputStream {
    /**
     * Entries from every mounted PAK, in mount order.
     */
    private static Vector pakFiles = new Vector(0,1);
	
    PakFileInfo _associated_pfi = null;
    
    private PakDataInputStream(InputStream is) {
        super(is);
        // Not associated with a PAK
        _associated_pfi = null;
    }
    
    /**
     * Looks up a PAK entry by base name only, so "a/b.png" and "b.png" resolve to the same entry.
     * The first mounted match wins. Returns null if the file is found nowhere.
     */
    public static PakDataInputStream getPakDataInputStream(String fileName) {
        PakDataInputStream result = null;
        InputStream trueStream = null;
        Object actualFile = null;
        PakFileInfo actualPFI =  null;
        String[] tokens = null;
        String baseName = fileName;
        
        // Strip off any path
        tokens = ExtFunctions.explode('/', fileName);
        if (tokens != null && tokens.length > 0) {
            // File is just token.last()
            baseName = tokens[tokens.length-1];
        }

        // Inefficient lookup. Perhaps we should use a Hashtable instead
        for (int i = 0; i < pakFiles.size(); i++) {
            PakFileInfo pfi = (PakFileInfo)pakFiles.elementAt(i);
            if (pfi.fName.compareTo(baseName) == 0) {
                actualPFI = pfi;
                break;
            }
        }
        
        // The resource stream starts at the beginning of the PAK, so it is skipped forward to the
        // entry's offset.
        if (actualPFI != null) {
            try {
                // Get a handle on the PAK file
                actualFile = new Object();
                trueStream = actualFile.getClass().getResourceAsStream(actualPFI.fPakName);
                
                // File is contained inside a PAK, so we need to skip to the correct position;
                // skip() may skip fewer bytes than asked, so skipBytes repeats it
                new DataInputStream(trueStream).skipBytes(actualPFI.fOffset);
            } catch (Exception e) {
                e.printStackTrace();
                // Failed
            }
        }
        
        // Falls back to the classpath and adds a leading '/' so the name resolves from the root.
        // An empty name throws here, and the exception is caught, so the result is null.
        if (trueStream == null) {
            try {
                // Try loading from straight up file system
                actualFile = new Object();
                if (fileName.charAt(0) == '/') {
                    trueStream = actualFile.getClass().getResourceAsStream(fileName);
                } else {
                    trueStream = actualFile.getClass().getResourceAsStream("/" + fileName);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Failed
            }
        } 
        
        if (trueStream != null) {
            result = new PakDataInputStream(trueStream);
            
            if (actualPFI != null) {
                result._associated_pfi = actualPFI;
            }
        }
    
        return result;
    }

    /**
     * For a PAK entry this reports the entry size, not the bytes left in the underlying PAK
     * stream.
     */
    public int available() throws IOException {
        if (_associated_pfi != null) {
            // Return the "guessed" size
            return _associated_pfi.fSize;
        }
        
        return super.available();
    }

    /**
     * Header is 12 bytes: identifier, directory offset and directory length. Each directory item
     * is 64 bytes: a NUL-terminated name in 56 bytes, then the offset and the length. Errors are
     * swallowed, so a bad PAK mounts nothing or only part of its entries.
     */
    public static void mountPak(String pakFileName) throws IOException, NullPointerException {
        final int i_sizeof = 4;
        final int c_sizeof = 1;
        final int header_sizeof = (c_sizeof * 4) + (i_sizeof * 2);
        final int pak_item_sizeof = (c_sizeof * 56) + (i_sizeof * 2);

        InputStream trueStream = null;
        int pakIdent;
        int dir_offset;
        int dir_len;	/* bytes, multiple of pak_item_sizeof */
        byte[] buf;
        byte[] item_buf;
        
        Object dummyClass = null;

        try {
            dummyClass = new Object();
            trueStream = dummyClass.getClass().getResourceAsStream(pakFileName);
            
            // A PAK is x bytes after header
            // Let's read the header first; read() and skip() may stop short, so readFully and
            // skipBytes repeat them (a PAK that ends too soon throws and mounts nothing)
            buf = new byte[header_sizeof];
            new DataInputStream(trueStream).readFully(buf);
            trueStream.close();
            
            // Make it big endian style
            pakIdent = PakDataInputStream.makeBigEndianInt(buf, 0);
            dir_offset = PakDataInputStream.makeBigEndianInt(buf, i_sizeof);
            dir_len = PakDataInputStream.makeBigEndianInt(buf, i_sizeof + i_sizeof);

            // Check the PAK identifier
            if ((pakIdent != 0x53525769) && (pakIdent != 0x4B434150)) {
                throw new NullPointerException("no ident");
            }
            
            // Calculate how many files we have
            int count = dir_len / pak_item_sizeof;

            // Allocate space for the item directory of the Pak file
            item_buf = new byte[dir_len];
            
            // Read in all of the hundreds of bytes
            trueStream = dummyClass.getClass().getResourceAsStream(pakFileName);
            DataInputStream dirStream = new DataInputStream(trueStream);
            dirStream.skipBytes(dir_offset);
            dirStream.readFully(item_buf);
            trueStream.close();

            int j, i;
            for (i = 0; i < count; ++i) {
                int sLen = 0;
                for (j = 0; item_buf[i*pak_item_sizeof+j] != '\0'; j++) {
                    sLen++;
                }
                
                // Items with an empty name are skipped.
                if (sLen > 0) {
                    String name  = new String(item_buf, i*pak_item_sizeof, sLen);
                    int file_ofs = PakDataInputStream.makeBigEndianInt(item_buf, i*pak_item_sizeof+ (c_sizeof*56));
                    int file_len = PakDataInputStream.makeBigEndianInt(item_buf, i*pak_item_sizeof+ (c_sizeof*56+i_sizeof));
                    
                    // A zero or negative offset or length stops the scan. Entries added before it
                    // stay mounted.
                    if (name != null && file_len > 0 && file_ofs > 0) {
                        PakFileInfo pfi = new PakFileInfo();
                        pfi.fPakName = pakFileName;
                        pfi.fName = name;
                        pfi.fOffset = file_ofs;
                        pfi.fSize = file_len;

                        pakFiles.addElement(pfi);
                    } else {
                        throw new NullPointerException("bad pak info");
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (trueStream != null) trueStream.close();
        }
    }

    /**
     * The byte at offset is the least significant, so bytes 01 00 00 00 give 1.
     */
    private static int makeBigEndianInt(byte[] buf, int offset) {
        int valA = buf[offset + 3] & 0xFF;
        int valB = buf[offset + 2] & 0xFF;
        int valC = buf[offset + 1] & 0xFF;
        int valD = buf[offset + 0] & 0xFF;
        
        int a = valA << 24;
        int b = valB << 16;
        int c = valC << 8;
        int d = valD << 0;
        
        return a | b | c | d;
    }
}
