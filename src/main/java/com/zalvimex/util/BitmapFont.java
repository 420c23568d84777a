package com.zalvimex.util;

import com.zalvimex.io.FileLoader;

import java.util.Vector;

import jo.mrd.ui.Graphics;
import jo.mrd.ui.Image;

/** Bitmap font made of one or more character ranges, each backed by an image. */
public class BitmapFont {
	
	BitmapFontRange[] _fontRange;
	int _style = 0;
	int _charSpaceOriginal = 0;
	int _charInterspace = 0;
	
	/** Font loader for a font description file.
	 * @param aStyle styles: 0 = NORMAL, 1 = BOLD, 2 = ITALIC, 5 = NORMAL+ITALIC, 6 = BOLD+ITALIC
	 */
	public static BitmapFont getFont(String filename, int aStyle) {
		String text = FileLoader.loadStringUTF(filename);
		Vector tags = SimpleTags.allStringsForTag("RANGE", text);
		BitmapFont font = new BitmapFont();
		font._style = aStyle; 
		font._fontRange = new BitmapFontRange[tags.size()];
		for(int i = 0; i < tags.size(); i++)
			font._fontRange[i] = new BitmapFontRange((String) tags.elementAt(i), true);
		
		// Styled text draws offset copies one pixel to the side, so each character gets one extra
		// pixel of spacing.
		if(font._style != 0) font._charInterspace++;
		return font;
	}
	
	/** Font loader for a color-tinted version of a font description file.
	 * @param aColor color replacing palette entries 0 and 1 of the glyph images
	 * @param aStyle styles: 0 = NORMAL, 1 = BOLD, 2 = ITALIC, 5 = NORMAL+ITALIC, 6 = BOLD+ITALIC
	 */
	public static BitmapFont getFont(String filename, int aColor, int aStyle) {
		String text = FileLoader.loadStringUTF(filename);
		Vector tags = SimpleTags.allStringsForTag("RANGE", text);
		BitmapFont font = new BitmapFont();
		font._style = aStyle;
		font._fontRange = new BitmapFontRange[tags.size()];
		for(int i = 0; i < tags.size(); i++)
			font._fontRange[i] = new BitmapFontRange((String) tags.elementAt(i), false);
		
		for(int i = 0; i < font._fontRange.length; i++) {
			BitmapFontRange curr = font._fontRange[i];
			
			// Each glyph image is loaded raw so its palette can be rewritten before the image is
			// created.
			byte[] imgData = FileLoader.loadFile(curr.imgFile);
			if(imgData != null) {
				PngUtility png = new PngUtility(imgData);
				// Palette entries 0 and 1 both take the tint color.
				png.replaceColor(0, aColor);
				png.replaceColor(1, aColor);
				
				imgData = png.getData();
				//create the new image
				curr.img = Image.createImage(imgData);
				curr.height = curr.img.getHeight();
			}
		}
		if(font._style != 0) font._charInterspace++;
		return font;
	}

	private BitmapFont() { }

	/**
	 * Ranges are searched in file order, so the first range holding a character wins when ranges
	 * overlap.
	 */
	private BitmapFontRange rangeForChar(char c) {
		for(int i = 0; i < _fontRange.length; i++)
			if(_fontRange[i].containsCharacter(c))
				return _fontRange[i];
		
		return null;
	}
	
	/**
	 * Characters in no range take no width apart from the interspace.
	 */
	private int charWidthGap(char c) {
		BitmapFontRange range = rangeForChar(c);
		if(range == null)
			return 0;
		else
			return range.charWidth(c) + range.gap;	
	}
	
	public int stringWidth(String s) {
		int width = 0;
		for(int i = 0; i < s.length(); i++)
			width += charWidthGap(s.charAt(i));
		
		// The interspace is added once per character, including the last one, matching
		// drawString's advance.
		if(_charInterspace != 0) width += s.length() * _charInterspace;
		
		return width;
	}
	
	/**
	 * Height is taken from the first range's image only.
	 */
	public int getHeight() {
		if(_fontRange[0] != null)
			return _fontRange[0].img.getHeight();
		else return 0;
	}
	
	/** alignment bits: 1 = horizontal center, 8 = right, 2 = vertical center, 0x20 = bottom */
	public void drawString(Graphics g, String s, int x, int y, int alignment) {
		String str = s;
		if((str == null)||(str.length() == 0)) return;
		
		// Arabic text is reversed so that drawing left to right shows it in visual order.
		if(ExtFunctions.hasArabicGlyphs(str))
			str = ExtFunctions.reverse(str);
		
		int xx = x;
		int yy = y;
		
		int strWidth = stringWidth(str);
		// Horizontal center takes precedence over right alignment, and vertical center over bottom
		// alignment.
		if((alignment & Graphics.HCENTER) != 0) xx -= strWidth/2;
		else if((alignment & Graphics.RIGHT) != 0) xx -= strWidth;
		
		if((alignment & Graphics.VCENTER) != 0) yy -= getHeight()/2;
		else if((alignment & Graphics.BOTTOM) != 0) yy -= getHeight();
		
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			BitmapFontRange range = rangeForChar(c);
			// drawChar returns the x just past the glyph and its gap, and the interspace is added
			// after that.
			if(range != null)
				xx = range.drawChar(g, c, _style, xx, yy) + _charInterspace;
			else			
				xx += _charInterspace;
		}
	}

}
