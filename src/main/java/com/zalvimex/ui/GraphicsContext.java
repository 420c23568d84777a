/*
 * Saves and restores a Graphics clip rectangle, color and font through one static stack shared by
 * every caller, so calls to push and pop must pair in last-in, first-out order.
 */
package com.zalvimex.ui;

import java.util.Vector;

import jo.mrd.ui.Font;
import jo.mrd.ui.Graphics;

public class GraphicsContext
{
    private static Vector _stack = new Vector(8);
    
    private int _clipX;
    private int _clipY;
    private int _clipW;
    private int _clipH;
    private Font _font;
    private int _color;
    
    /**
     * A snapshot can also be used on its own through restore, without touching the stack.
     */
    public static GraphicsContext createContext(Graphics g)
    {
        GraphicsContext context = new GraphicsContext();
        
        context._clipX = g.getClipX();
        context._clipY = g.getClipY();
        context._clipW = g.getClipWidth();
        context._clipH = g.getClipHeight();
        
        context._color = g.getColor();
        
        context._font = g.getFont();
        
        return context;
    }
    
    private GraphicsContext()
    {}
    
    public static void push(Graphics g)
    {
        _stack.addElement(createContext(g));
    }
    
    /**
     * Restores the newest snapshot and then discards it; on an empty stack lastElement throws
     * NoSuchElementException before anything changes.
     */
    public static void pop(Graphics g)
    {
        ((GraphicsContext)_stack.lastElement()).restore(g);
        _stack.removeElementAt(_stack.size()-1);
    }
    
    public void restore(Graphics g)
    {
        g.setClip(_clipX, _clipY, _clipW, _clipH);
        g.setColor(_color);
        g.setFont(_font);
    }
}
