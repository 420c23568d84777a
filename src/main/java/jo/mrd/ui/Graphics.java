/*
 * Wraps a MIDP Graphics so drawing uses this package's Font and Image types. Text goes to the
 * bitmap font when the current font has one. It adds region drawing through clipping and
 * alpha-blended fills. The delegate _g is set by createGraphics, or assigned after the protected
 * constructor by Image.getGraphics, and every drawing call needs it. The chosen Font is kept here,
 * while the delegate receives the matching platform font.
 */
package jo.mrd.ui;

import jo.mrd.util.Color;

public class Graphics
{
	/**
	 * These equal the MIDP anchor constants, so anchors pass straight to _g.
	 */
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;

	protected javax.microedition.lcdui.Graphics _g;
	private Font _currentFont;

	public static Graphics createGraphics(javax.microedition.lcdui.Graphics g)
	{
		return new Graphics(g);
	}

	private Graphics(javax.microedition.lcdui.Graphics g)
	{
		_g = g;
		_currentFont = Font.getDefaultFont();
	}

	/**
	 * Leaves _g null; the creator must assign it before any drawing.
	 */
	protected Graphics(int width, int height)
	{
		_currentFont = Font.getDefaultFont();
	}

	public void drawImage(Image img, int x, int y, int anchor)
	{
		_g.drawImage(img.src, x, y, anchor);
	}

	/**
	 * Copies a width-by-height area starting at (src_x, src_y) to (x, y). It clips to the
	 * destination rectangle, draws the whole image shifted, then restores the clip. For example,
	 * source (16,0) of size 16x16 drawn at (40,10) places the image at (24,10) with clip
	 * (40,10,16,16).
	 */
	public void drawRegion(Image image, int src_x, int src_y, int width, int height, int x, int y)
	{
		if (x + width < 0 || x > _g.getClipX() + _g.getClipWidth()
			|| y + height < 0 || y > _g.getClipY() + _g.getClipHeight())
		{
			return;
		}
		int oldX = _g.getClipX();
		int oldY = _g.getClipY();
		int oldW = _g.getClipWidth();
		int oldH = _g.getClipHeight();
		if (setInnerClip(x, y, width, height))
		{
			drawImage(image, x - src_x, y - src_y,
				javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
		}
		_g.setClip(oldX, oldY, oldW, oldH);
	}

	public void drawLine(int x1, int y1, int x2, int y2)
	{
		_g.drawLine(x1, y1, x2, y2);
	}

	public void drawString(String str, int x, int y, int anchor)
	{
		if (str == null)
		{
			return;
		}
		// A bitmap font draws itself, calling back through this Graphics.
		if (_currentFont.isBitmapFont())
		{
			_currentFont._bitmap.drawString(this, str, x, y, anchor);
		}

		else
		{
			_g.drawString(str, x, y, anchor);
		}
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcW, int arcH)
	{
		_g.drawRoundRect(x, y, width, height, arcW, arcH);
	}

	public void drawRect(int x, int y, int width, int height)
	{
		_g.drawRect(x, y, width, height);
	}

	public void fillRect(int x, int y, int width, int height)
	{
		_g.fillRect(x, y, width, height);
	}

	public void fillRect(int x, int y, int width, int height, int alpha, int color)
	{
		// A fully opaque fill also leaves the current colour set to this colour.
		if (alpha == 255)
		{
			setColor(color);
			_g.fillRect(x, y, width, height);
		}
		else
		{
			// Packs alpha into the top byte, e.g. alpha 128 with 0xFF0000 gives 0x80FF0000.
			int argb = color | (alpha << 24);
			// a single row, repeated for every line by the zero scan length
			int[] rgb = new int[width];
			int i = rgb.length - 1;
			while (i >= 0)
			{
				rgb[i] = argb;
				i--;
			}
			// Only the left and top edges are trimmed, and the row array keeps its original
			// length; for example, x -10 with width 30 becomes x 0 with width 20.
			if (x < 0)
			{
				width = x + width;
				x = 0;
			}
			if (width <= 0)
			{
				return;
			}
			if (y < 0)
			{
				height = y + height;
				y = 0;
			}
			if (height <= 0)
			{
				return;
			}
			_g.drawRGB(rgb, 0, 0, x, y, width, height, true);
		}
	}

	public void fillRect(int x, int y, int width, int height, int argb)
	{
		// The unsigned shift keeps the alpha positive, so 0x80FF0000 gives 128.
		fillRect(x, y, width, height, argb >>> 24, Color.getRGB(argb));
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
	{
		_g.fillTriangle(x1, y1, x2, y2, x3, y3);
	}

	public void setFont(Font font)
	{
		// A null font falls back to the shared default font.
		_currentFont = ((font != null) ? font : Font.getDefaultFont());
		// A bitmap font has no platform font; the platform gets its default one, as MIDP does for
		// null, and text keeps drawing through the bitmap path.
		_g.setFont(_currentFont._font != null ? _currentFont._font
			: javax.microedition.lcdui.Font.getDefaultFont());
	}

	public Font getFont()
	{
		return _currentFont;
	}

	public void setColor(int color)
	{
		_g.setColor(color);
	}

	public int getColor()
	{
		return _g.getColor();
	}

	public int getClipX()
	{
		return _g.getClipX();
	}

	public int getClipY()
	{
		return _g.getClipY();
	}

	public int getClipWidth()
	{
		return _g.getClipWidth();
	}

	public int getClipHeight()
	{
		return _g.getClipHeight();
	}

	public void setClip(int x, int y, int width, int height)
	{
		_g.setClip(x, y, width, height);
	}

	/**
	 * Intersects the rectangle with the current clip and applies it, or returns false when nothing
	 * is left. For example, clip (0,0,100,100) and rectangle (-10,90,30,30) give (0,90,20,10).
	 */
	private boolean setInnerClip(int x, int y, int width, int height)
	{
		int oldX = _g.getClipX();
		int oldY = _g.getClipY();
		int oldW = _g.getClipWidth();
		int oldH = _g.getClipHeight();
		int X = (x > oldX) ? x : oldX;
		int Y = (y > oldY) ? y : oldY;
		int W = (x + width > oldX + oldW) ? ((oldX + oldW) - x) : width;
		int H = (y + height > oldY + oldH) ? ((oldY + oldH) - y) : height;
		if (x < oldX)
		{
			W -= oldX - x;
		}
		if (y < oldY)
		{
			H -= oldY - y;
		}
		if (W <= 0 || H <= 0)
		{
			return false;
		}
		_g.setClip(X, Y, W, H);
		return true;
	}

}
