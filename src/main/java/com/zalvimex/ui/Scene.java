/*
 * Declares the callbacks a screen receives from its host: activation and visibility changes, a
 * timed tick with the delay it asks for, painting, size changes, and key and pointer input.
 */
package com.zalvimex.ui;

import jo.mrd.ui.Graphics;

public interface Scene
{
    public void activate();
    
    public void showNotify();
    
    public long tickDelay();
    
    public void tick();
    
    public void paint(Graphics g);
    
    public void sizeChanged(int w, int h);
    
    public void keyPressed(int keyCode);
    
    public void keyReleased(int keyCode);
    
    public void keyRepeated(int key);
    
    public void pointerDragged(int x, int y);
    
    public void pointerPressed(int x, int y);
    
    public void pointerReleased(int x, int y);
    
    public void hideNotify();
    
    public void deactivate();
}
