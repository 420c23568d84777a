package com.zalvimex.ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import jo.mrd.ui.Font;

public abstract class ExtCanvas extends Canvas
{
    /**
     * These are static, so every canvas instance shares one screen size and the most recently
     * constructed canvas sets it.
     */
    protected static int SCREEN_W;
    protected static int SCREEN_H;
    
    public ExtCanvas(int w, int h)
    {
        super();
        SCREEN_W = w;
        SCREEN_H = h;
    }
    
    public ExtCanvas()
    {
        super();
        SCREEN_W = getWidth();
        SCREEN_H = getHeight();
    }
    
    public static void adjustSize(int w, int h)
    {
        SCREEN_W = w;
        SCREEN_H = h;
    }
    
    public static int width()
    {
        return SCREEN_W;
    }
    
    public static int height()
    {
        return SCREEN_H;
    }
    
    public static int halfWidth()
    {
        return width() >> 1;
    }
    
    public static int halfHeight()
    {
        return height() >> 1;
    }
    
    public static void setBackLight(boolean on)
    {

    }
    
    /**
     * Breaks a string at character level so that each line stays within width. For example, if
     * "abcdef" measures too wide once it reaches "abcd", the first line is "abc" and the scan
     * restarts at "d".
     */
    private static Vector rawStringToVectorForWidth(String str, int width, Font f) {
        Vector v = new Vector();
        
        int a=0, b=0;
        char[] strChar = str.toCharArray();
        
        while (a + b < strChar.length) {
            b++;
            // A piece is measured once it holds two characters or more, the remainder included;
            // when it overflows, its last character is pushed to the next line. A single character
            // wider than width stays alone on its line.
            if (b > 1 && f.stringWidth(new String(strChar, a, b)) > width) {
                // We found our line right now
                v.addElement(new String(strChar, a, b-1));
                a = a+b-1;
                b = 1;
            }
            
            if (a + b == strChar.length) {
                // we got to the end
                // add the remainder
                v.addElement(new String(strChar, a, b));
            }
        }
        
        return v;
    }
    
    /**
     * Word-wraps str into lines that fit within width and appends them to input, or to a new
     * Vector when input is null. A line is kept only if it is strictly narrower than width.
     */
    public static Vector stringToVectorForWidth(Vector input, String str, int width, Font f) {
        
        Vector res = (input == null ? new Vector() : input);
        
        // This compares references, not contents, so an empty string built at run time passes
        // through to the loop, which then adds nothing.
        if (str == null || str == "") {
            return res;
        }
        
        boolean master = true;
        
        int startIndex = 0;
        int spaceIndex = 0;
        int lastSpaceIndex = -1;
        
        int newlineIndex = 0;
        int crIndex = 0;
        
        while (master) {
            // While a line is being extended, the search resumes after the last space that still
            // fitted, so each new word is added to the candidate line.
            spaceIndex = str.indexOf(' ', (lastSpaceIndex==-1 ? startIndex : lastSpaceIndex+1));
            newlineIndex = str.indexOf((char)10, (lastSpaceIndex==-1 ? startIndex : lastSpaceIndex+1));
            crIndex = str.indexOf((char)13, (lastSpaceIndex==-1 ? startIndex : lastSpaceIndex+1));
            
            // Treat a CR LF pair as a single line break starting at the CR
            if (crIndex != -1 && newlineIndex == crIndex+1) {
                newlineIndex = crIndex;
            }
            
            if (spaceIndex == -1 && newlineIndex == -1) {
                if (startIndex < str.length()) {
                    String word = str.substring(startIndex);
                    if (f.stringWidth(word) < width) {
                        res.addElement(word);
                        master = false;
                    } else {
                        // We cannot add, first try chopping up the word in steps
                        if (lastSpaceIndex != -1) {
                            res.addElement(str.substring(startIndex, lastSpaceIndex));
                            startIndex = lastSpaceIndex+1;
                            lastSpaceIndex = -1;
                        } else {
                            // We brute force go through the word at a letter level
                            Vector pieces = rawStringToVectorForWidth(word, width, f);
                            for (int i=0; i<pieces.size(); i++) {
                                res.addElement((String)pieces.elementAt(i));
                            }
                            master = false;
                        }
                    }
                } else {
                    master = false;
                }
            } else {
                if ((spaceIndex != -1 && newlineIndex != -1 && spaceIndex < newlineIndex) ||
                    (spaceIndex != -1 && newlineIndex == -1))
                {
                    // Space index was found first
                    String word = str.substring(startIndex, spaceIndex);
                    if (f.stringWidth(word) < width) {
                        lastSpaceIndex = spaceIndex;
                    } else {
                        // The string must have at least one word
                        // We first check if the last space was a success
                        if (lastSpaceIndex != -1) {
                            res.addElement(str.substring(startIndex, lastSpaceIndex));
                            startIndex = lastSpaceIndex+1;
                            lastSpaceIndex = -1;
                        } else {
                            // We brute force go through the word at a letter level
                            Vector pieces = rawStringToVectorForWidth(word, width, f);
                            for (int i=0; i<pieces.size(); i++) {
                                res.addElement((String)pieces.elementAt(i));
                            }
                            startIndex = spaceIndex+1;
                        }
                    }
                } else {
                    // A line break was found first
                    String word = str.substring(startIndex, newlineIndex);
                    
                    if (f.stringWidth(word) < width) {
                        res.addElement(word);
                        // Skips the break character, plus one more when a CR LF pair began at the
                        // CR.
                        startIndex = newlineIndex + 1 + (crIndex==newlineIndex ? 1 : 0);
                        lastSpaceIndex = -1;
                    } else {
                        // We cannot add, first try chopping up the word in steps
                        if (lastSpaceIndex != -1) {
                            res.addElement(str.substring(startIndex, lastSpaceIndex));
                            startIndex = lastSpaceIndex+1;
                            lastSpaceIndex = -1;
                        } else {
                            // We brute force go through the word at a letter level
                            Vector pieces = rawStringToVectorForWidth(word, width, f);
                            for (int i=0; i<pieces.size(); i++) {
                                res.addElement((String)pieces.elementAt(i));
                            }
                            startIndex = newlineIndex+1 + (crIndex==newlineIndex ? 1 : 0);
                        }
                    }
                }
            }
            
        }
        
        // Trimming also shrinks a Vector passed in by the caller.
        res.trimToSize();
        
        return res;
    }
}
