/*
 * Puts either a platform font or a bitmap font loaded from a file behind one type, with height and
 * baseline fixed at construction. The factory methods choose which kind is built. Graphics reads
 * _font and _bitmap directly to pick how text is drawn, and stringWidth routes the same way. The
 * system default is created lazily and shared.
 */
package jo.mrd.ui;

import com.zalvimex.util.BitmapFont;

public final class Font
{
	private static Font _defaultFont;

	public static Font getFont(String filename, int style)
	{
		return new Font(filename, style);
	}

	public static Font getFont(String filename, int color, int style)
	{
		return new Font(filename, color, style);
	}

	/**
	 * If construction throws ClassNotFoundException, the shared default font is returned instead.
	 */
	public static Font getFont(int face, int style, int size)
	{
		Font ret = null;
		try
		{
			ret = new Font(face, style, size);
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Unable to create font" + e);
			ret = getDefaultFont();
		}
		return ret;
	}

	/**
	 * Built on the first call and cached. If creation fails the field stays null and is returned
	 * as null, and the next call tries again.
	 */
	public static Font getDefaultFont()
	{
		if (_defaultFont == null)
		{
			try
			{
				_defaultFont = new Font(javax.microedition.lcdui.Font.FACE_SYSTEM,
					javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_MEDIUM);
			}
			catch (ClassNotFoundException e)
			{
				System.out.println("Unable to create default font" + e);
			}
			catch (Exception e)
			{
				System.out.println("Unable to create default font" + e);
			}
		}
		return _defaultFont;
	}
	protected javax.microedition.lcdui.Font _font;
	protected BitmapFont _bitmap;
	private final int style, size, face;
	private final int height;
	private final int baselinePosition;

	private Font(int face, int style, int size)
	throws ClassNotFoundException
	{
		this.style = style;
		this.face = face;
		this.size = size;
		_font = javax.microedition.lcdui.Font.getFont(
			this.face, this.style, this.size);
		// When the platform returns no font, fixed metrics of 12 and 10 are used.
		if (_font != null)
		{
			height = _font.getHeight();
			baselinePosition = _font.getBaselinePosition();
		}
		else
		{
			height = 12;
			baselinePosition = 10;
		}
		_bitmap = null;
	}

	private Font(String filename, int style)
	{
		this.style = style;
		// A face and size of -1 mark a font built from a bitmap file.
		size = -1;
		face = -1;
		_bitmap = BitmapFont.getFont(filename, style);
		_font = null;
		if (_bitmap != null)
		{
			height = _bitmap.getHeight();
			// The baseline is half the bitmap height, so a height of 16 gives 8.
			baselinePosition = _bitmap.getHeight() / 2;
		}
		else
		{
			height = 12;
			baselinePosition = 10;
		}
	}

	private Font(String filename, int color, int style)
	{
		this.style = style;
		this.size = -1;// currently it has not supported yet.
		face = -1;
		_bitmap = BitmapFont.getFont(filename, color, style);
		_font = null;
		if (_bitmap != null)
		{
			height = _bitmap.getHeight();
			baselinePosition = _bitmap.getHeight() / 2;
		}
		else
		{
			height = 12;
			baselinePosition = 10;
		}
	}

	public int getHeight()
	{
		return height;
	}

	/**
	 * Null gives -1 and an empty string gives 0, in both cases without touching either font.
	 */
	public int stringWidth(String str)
	{
		if (str == null)
		{
			return -1;
		}
		if(str.length()==0)
		{
			return 0;
		}
		if (isBitmapFont())
		{
			return _bitmap.stringWidth(str);
		}
		return _font.stringWidth(str);
	}

	protected boolean isBitmapFont()
	{
		return _bitmap != null;
	}
}
