/*
 * Gives screens a base Scene whose lifecycle, tick, resize, repeat and pointer callbacks do
 * nothing, and whose keyPressed and keyReleased turn a raw key code into calls to small boolean
 * hooks. A subclass overrides only the hooks it needs. A hook that returns true consumes the event
 * and stops further dispatch, while the defaults return false. Dispatch tries the any-key hook
 * first, then the digit hook, then soft, clear, pound and star by raw code, and finally the game
 * action that the RunLoop singleton reports. paint and tickDelay, declared by Scene, are left to
 * concrete subclasses.
 */
package com.zalvimex.ui;

import com.zalvimex.util.RunLoop;

import javax.microedition.lcdui.Canvas;

public abstract class Component implements Scene
{
    public void activate()
    {}
    
    public void showNotify()
    {}
    
    public void tick()
    {}
    
    public void sizeChanged(int w, int h)
    {}
    
    
    /**
     * Each stage runs only when the one before it returned false, so a pressedAnyKey that returns
     * true hides every other press hook. KEY_NUM0..KEY_NUM9 are the ASCII digit codes, so code 53
     * ('5') reaches pressedNum(5). A digit that the hook declines falls through to the switch and
     * its game-action lookup.
     */
    public void keyPressed(int keyCode)
    {
        // any key pressed
        if (pressedAnyKey()) return;
        
        // number keys ('0'..'9')
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 && pressedNum(keyCode - Canvas.KEY_NUM0)) return;
        
        // Soft keys, clear, pound and star are matched on the raw key code, as in keyReleased;
        // every other code is mapped through the run loop's game action.
        switch (keyCode)
        {
            // A declined soft, clear, pound or star key ends dispatch here and is never looked up
            // as a game action.
            case -6: // soft left
                if (pressedSoftLeft()) return;
            break;
            
            case -7: // soft right
                if (pressedSoftRight()) return;
            break;
            
            case -8: // clear
                if (pressedClear()) return;
            break;
            
            case Canvas.KEY_POUND: // '#'
                if (pressedPound()) return;
            break;
            
            case Canvas.KEY_STAR: // '*'
                if (pressedStar()) return;
            break;
            
            default:
            // Only these five game actions have hooks, and any other action is dropped; key
            // dispatch always passes long_press as false.
            switch (RunLoop.getInstance().getGameAction(keyCode))
            {
                case Canvas.UP: // up
                    if (pressedUp(false)) return;
                break;
                
                case Canvas.DOWN: // down
                    if (pressedDown(false)) return;
                break;
                
                case Canvas.LEFT: // left
                    if (pressedLeft(false)) return;
                break;
                
                case Canvas.RIGHT: // right
                    if (pressedRight(false)) return;
                break;
                
                case Canvas.FIRE: // fire
                    if (pressedFire(false)) return;
                break;
            }
        }
    }
    
    /**
     * Mirrors keyPressed stage for stage, calling the release hooks in the same order with the
     * same rule that true ends dispatch, so a releasedAnyKey that returns true hides all other
     * release hooks.
     */
    public void keyReleased(int keyCode)
    {
        // any key released
        if (releasedAnyKey()) return;
        
        // number keys ('0'..'9')
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 && releasedNum(keyCode - Canvas.KEY_NUM0)) return;
        
        switch (keyCode)
        {
            case -6: // soft left
                if (releasedSoftLeft()) return;
            break;
            
            case -7: // soft right
                if (releasedSoftRight()) return;
            break;
            
            case -8: // clear
                if (releasedClear()) return;
            break;
            
            case Canvas.KEY_POUND: // '#'
                if (releasedPound()) return;
            break;
            
            case Canvas.KEY_STAR: // '*'
                if (releasedStar()) return;
            break;
            
            default:
                switch (RunLoop.getInstance().getGameAction(keyCode))
                {
                    case Canvas.UP: // up
                        if (releasedUp(false)) return;
                    break;
                    
                    case Canvas.DOWN: // down
                        if (releasedDown(false)) return;
                    break;
                    
                    case Canvas.LEFT: // left
                        if (releasedLeft(false)) return;
                    break;
                    
                    case Canvas.RIGHT: // right
                        if (releasedRight(false)) return;
                    break;
                    
                    case Canvas.FIRE: // fire
                        if (releasedFire(false)) return;
                    break;
                }
        }
    }
    
    /**
     * Repeats are ignored by default, and no hook is called for them.
     */
    public void keyRepeated(int key)
    {}
    
    /**
     * Press hooks: return true to mark the key handled and end dispatch; the false defaults pass
     * the event on to the next stage.
     */
    public boolean pressedAnyKey()    { return false; }
    public boolean pressedUp(boolean long_press)        { return false; }
    public boolean pressedDown(boolean long_press)      { return false; }
    public boolean pressedLeft(boolean long_press)      { return false; }
    public boolean pressedRight(boolean long_press)     { return false; }
    public boolean pressedFire(boolean long_press)      { return false; }
    public boolean pressedSoftLeft()  { return false; }
    public boolean pressedSoftRight() { return false; }
    public boolean pressedClear()     { return false; }
    /**
     * num is the digit 0..9, not the key code.
     */
    public boolean pressedNum(int num)      { return false; }
    public boolean pressedPound()      { return false; }
    public boolean pressedStar()      { return false; }
    
    public boolean releasedAnyKey()    { return false; }
    public boolean releasedUp(boolean long_press)        { return false; }
    public boolean releasedDown(boolean long_press)      { return false; }
    public boolean releasedLeft(boolean long_press)      { return false; }
    public boolean releasedRight(boolean long_press)     { return false; }
    public boolean releasedFire(boolean long_press)      { return false; }
    public boolean releasedSoftLeft()  { return false; }
    public boolean releasedSoftRight() { return false; }
    public boolean releasedClear()     { return false; }
    public boolean releasedNum(int num)      { return false; }
    public boolean releasedPound()      { return false; }
    public boolean releasedStar()      { return false; }
    
    public void pointerPressed(int x, int y)
    {}
    
    public void pointerReleased(int x, int y)
    {}
    
    public void pointerDragged(int x, int y)
    {}
    
    public void hideNotify()
    {}
    
    public void deactivate()
    {}
}
