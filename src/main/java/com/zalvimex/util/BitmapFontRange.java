package com.zalvimex.util;

import jo.mrd.ui.Graphics;
import jo.mrd.ui.Image;

class BitmapFontRange {
	
	public int uFirst = 0;		//first code point of a contiguous range
	public int uLast = 0;		
	public int[] charSet = null;	//explicit code points, used instead of the range when set
	
	public Image img;
	
	public int[] charOffsX;	//x offset of each glyph in the image
	public int[] charW; 	//glyph widths
	public int height;

	public String imgFile;	
	public int gap;	//px padding to the char on its right

	/** Parses a range description (U_CODE, GAP, WMAP, IMG tags), optionally loading its image. */
	public BitmapFontRange(String tags, boolean loadImage) {
		String keySet = SimpleTags.getStringForTag("U_CODE", tags);
		// U_CODE is either a comma list of hex code points or a hex "first-last" range; a dash
		// string that does not split into two parts leaves the range at 0-0.
		if(keySet.indexOf('-') == -1) {
			String[] chars = ExtFunctions.explode(',', keySet);
			charSet = new int[chars.length];
			for(int i = 0; i < chars.length; i++)
				charSet[i] = Integer.parseInt(chars[i], 16);
		} else {
			String[] range = ExtFunctions.explode('-', keySet);
			if(range.length == 2) {
				uFirst = Integer.parseInt(range[0], 16);
				uLast = Integer.parseInt(range[1], 16);
			}
		}
		
		String _gap = SimpleTags.getStringForTag("GAP", tags);
		try {
			// A missing or non-numeric GAP falls back to 0.
			gap = Integer.parseInt(_gap);
		} catch(Exception e) { 
			gap = 0;
		}
		
		String wmap = SimpleTags.getStringForTag("WMAP", tags);
		String[] charWidths = ExtFunctions.explode(',', wmap);
		// With no width map, the image file is neither read nor loaded.
		if(charWidths == null) return;
		charOffsX = new int[charWidths.length];
		charW = new int[charWidths.length];
		int currentOffs = 0;
		// Widths are listed in code-point order, so each glyph's x offset is the sum of the widths
		// before it; e.g. widths 5,6,4 give offsets 0,5,11.
		for(int i = 0; i < charWidths.length; i++) {
			charOffsX[i] = currentOffs;
			charW[i] = Integer.parseInt(charWidths[i]);
			currentOffs += charW[i]; //glyphs are packed side by side in the image
		}
		
		imgFile = SimpleTags.getStringForTag("IMG", tags);
		if(loadImage) {
			try {
				img = Image.createImage(imgFile);
				height = img.getHeight();
			} catch(Exception e) {}
		}
	}

	public boolean containsCharacter(int c) {
		if(charSet != null)
			return (idxOfCharInSet(c) != -1);
		else return (c >= uFirst && c <= uLast);
	}
	
	private int idxOfCharInSet(int c) {
		int idx = -1;
		for(int i = 0; i < charSet.length; i++)
			if(charSet[i] == c) {
				idx = i;
				break;
			}
		return idx;
	}
	
	/**
	 * The index is the position in the explicit set, or the distance from uFirst for a range.
	 */
	public int charWidth(char c) {
		int idx = 0;
		if(charSet != null)	
			idx = idxOfCharInSet(c);
		else idx = c - uFirst;
		
		return charW[idx];	
	}
	
	public int drawChar(Graphics g, char c, int _style, int x, int y) {
		int idx = 0;
		if(charSet != null)	
			idx = idxOfCharInSet(c);
		else idx = c - uFirst;
		
		if(_style == 0) g.drawRegion(img, charOffsX[idx], 0, charW[idx], height, x, y);
		else if(_style == 1) { //BOLD
			g.drawRegion(img, charOffsX[idx], 0, charW[idx], height, x, y);
			g.drawRegion(img, charOffsX[idx], 0, charW[idx], height, x+1, y);
		}
		else if(_style == 2) { //ITALIC
			// Italic shifts the top half one pixel to the right of the bottom half.
			g.drawRegion(img, charOffsX[idx], 0, charW[idx], height/2, x+1, y);
			g.drawRegion(img, charOffsX[idx], height/2, charW[idx], height/2, x, y+height/2);
		}
		else if(_style == 5) { //NORMAL + ITALIC
			g.drawRegion(img, charOffsX[idx], 0, charW[idx], height, x+1, y);
			g.drawRegion(img, charOffsX[idx], height/2, charW[idx], height/2, x, y+height/2);
		}
		else if(_style == 6) { //BOLD+ITALIC
			g.drawRegion(img, charOffsX[idx], 0, charW[idx], height, x, y);
			g.drawRegion(img, charOffsX[idx], height/2, charW[idx], height/2, x+1, y+height/2);
		}
		return x + charW[idx] + gap;
	}

}
