/*
 * Runs a game on one thread as a state machine: it shows the delegate's splash screens in turn,
 * then loads the initial scene, then ticks and repaints the active scene, with deactivate, swap
 * and activate steps on each scene change. The canvas forwards input, visibility and size events
 * to the current scene. paint draws a progress bar, a splash or the scene, depending on state. The
 * expected order is init, setDelegate, then startThread, because run and sizeChanged use the
 * delegate without a null check; exit stops the loop from any thread.
 */
package com.zalvimex.util;

import com.zalvimex.ui.ExtCanvas;
import com.zalvimex.ui.Scene;

import jo.mrd.ui.Graphics;

public final class RunLoop extends ExtCanvas implements Runnable
{
    // Delegate
    public interface Delegate 
    {
        // Splashes
        int splashesCount();
        /**
         * Milliseconds that splash number splash stays up before the next one is prepared.
         */
        long splashDelay(int splash);
        void prepareSplash(int splash);
        void loadingFinished();
        void drawSplash(Graphics g, int splash);
        void drawProgress(Graphics g, int value);
        
        // Loop
        void runLoopFinished();
        Scene initialScene();
        void sceneDeactivated(Scene scene);
        void sceneActivated(Scene scene);
        
        /**
         * Checked on each scene swap; true makes the loop run System.gc and sleep 60 ms before
         * activation.
         */
        boolean shouldCallGCOnSwitch();
        
        void sizeChanged(int width, int height);
    };
    private Delegate _delegate;
    private boolean _progressRepaint = false;
    
    // Instance
    private static RunLoop _instance = null;
    /**
     * Static and volatile so that a call to exit on another thread is seen by the loop thread; run
     * clears it on entry.
     */
    private static volatile boolean _isExit = false;
    private boolean _exitFinished = false;
    private Scene _currentScreen = null;
    private Scene _nextScreen = null;
    
    // States
    final int STATE_INTRO = -1;
    final int STATE_LOADING = 0;
    final int STATE_ACTIVATING = 1;
    final int STATE_WORKING = 2;
    final int STATE_DEACTIVATING = 3;
    final int STATE_SWITCHING = 4;
    /**
     * Flow is INTRO, LOADING, SWITCHING, ACTIVATING, WORKING; each later setCurrent goes
     * DEACTIVATING, SWITCHING, ACTIVATING, WORKING.
     */
    private int _state; 
    
    // Splashes
    private int _currentSplash = -1;
    private long _splashStartTime;
    /**
     * Starting true makes the first intro pass advance at once from -1 to splash 0.
     */
    private boolean _splashTimedOut = true;
        
    // Light
    private static long _lightOnTime = 0;
    
    private int _currentProgress = 0;

    private volatile Thread _mainThread = null;

	public static void init(int screenWidth, int screenHeight)
	{
		_instance = new RunLoop(screenWidth, screenHeight);
		// Registers the new instance as the key helper, so getInstance returns null and prints a
		// warning until this runs.
		ExtKeys.keyHelper = _instance;
	}
	
    public static RunLoop getInstance() 
    {    	
    	if(_instance == null)
    		System.err.println("Use RunLoop.init(<screen geometry>) before call this method!");
    	
        return _instance;
    }
    
	/* Game loop functions (MRD) */
    private RunLoop(int screenWidth, int screenHeight) 
    {
		super(screenWidth, screenHeight);

		_state = STATE_INTRO;
		setFullScreenMode(true);
    }
    
    private RunLoop()
    {
    	boolean useProbe = true;
    	
    	// If the height does not change on entering full-screen mode, probe heights 144 and 182
    	// are replaced by fixed heights; otherwise the new full-screen size is passed on.
    	int probh = getHeight();
    	setFullScreenMode(true);
    	useProbe = ((probh == getHeight()) ? true : false);
    	    	
    	_state = STATE_INTRO;
    	
    	if(useProbe == true)
    	{
    		if(probh == 144)
    			adjustSize(getWidth(), 208);
    		
    		if(probh == 182)
    			adjustSize(getWidth(), 204);
    	}
    	else
    	{
    		adjustSize(getWidth(), getHeight());
    	}
    }
    
    public void exit() 
    {
        // The loop does not call runLoopFinished again when it ends.
        _exitFinished = true;
        _isExit = true;
        _delegate.runLoopFinished();
    }

    protected void keyRepeated(int keyCode)
    {    	
        if(_currentScreen != null)
            _currentScreen.keyRepeated(keyCode);
    }
    
    public void keyPressed(int keyCode) 
    {
        // Only presses are held back outside the working state; releases, repeats and pointer
        // events go to any set scene.
        if(_state != STATE_WORKING) return;
        if(_currentScreen != null) _currentScreen.keyPressed(keyCode);
    }
    
    public void keyReleased(int keyCode) 
    {        
        if(_currentScreen != null) _currentScreen.keyReleased(keyCode);
    }
    
    public void pointerDragged(int x, int y) 
    {
        if(_currentScreen != null) _currentScreen.pointerDragged(x,y);
    }
    
    public void pointerPressed(int x, int y) 
    {
        if(_currentScreen != null) _currentScreen.pointerPressed(x,y);
    }
    
    public void pointerReleased(int x, int y) 
    {
        if(_currentScreen != null) _currentScreen.pointerReleased(x,y);
    }
    
    public void showNotify()
    {
    	if(_currentScreen != null) _currentScreen.showNotify();
    }

    public void hideNotify()
    {
    	if(_currentScreen != null) _currentScreen.hideNotify();
    }

    protected void sizeChanged(int width, int height)
    {
    	_delegate.sizeChanged(width, height);

    	if(_currentScreen != null)
    		_currentScreen.sizeChanged(width(), height());
    }
    
    public void startThread()
    {
        _mainThread = new Thread(this);
        _mainThread.start();
    }
    
    public void run()
    {
    	System.err.println("RunLoop is Running$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
        _isExit = false;
        
        while(!_isExit)
        {        	
        	switch(_state)
            {
        	// Each pass runs one step, so a scene change takes three passes: deactivate, swap,
        	// then activate.
        	case STATE_DEACTIVATING:
        		
        		_currentScreen.deactivate();
        		_delegate.sceneDeactivated(_currentScreen);
        		_state = STATE_SWITCHING;
        		
        		break;
        		
        	case STATE_SWITCHING:
        		
        		_currentScreen = _nextScreen;
        		_nextScreen = null;
        		
        		_state = STATE_ACTIVATING;
        		
        		// GC
	    		if(_delegate.shouldCallGCOnSwitch() == true)
	    		{
	    			System.gc();
	    			
	    			try
	    			{
	    				Thread.sleep(60);
	    			}
	    			catch (Exception e) { }
	    		}
        		
        		break;
        	
        	case STATE_ACTIVATING:
        		
        		_currentScreen.activate();
        		_delegate.sceneActivated(_currentScreen);
        		_state = STATE_WORKING;
        		
        		break;
        		
        	// With no current scene, setCurrent sets SWITCHING, so the next pass swaps in the
        	// initial scene without a deactivate step.
        	case STATE_LOADING:

        		// Switch to the initial scene
        		setCurrent(_delegate.initialScene());
        		
        		// release intro screen resources
        		_delegate.loadingFinished();
        		
        		break;
        		
        	case STATE_INTRO:
        		
        		// pause
        		if(_splashTimedOut == true)
        		{
        			_splashTimedOut = false;
        			_splashStartTime = System.currentTimeMillis();
        			
        			_currentSplash++;
	        		if(_currentSplash >= _delegate.splashesCount())
	        		{
	        			_state = STATE_LOADING;
	        		}
	        		else
	        		{
	        			_delegate.prepareSplash(_currentSplash);
	        			repaint(0, 0, width(), height());
	    	            // serviceRepaints makes the splash paint before the loop goes on to time
	    	            // it.
	    	            serviceRepaints();
	        		}
        		}
        		else
        		{
        			_splashTimedOut = (System.currentTimeMillis() - _splashStartTime) >= _delegate.splashDelay(_currentSplash);
        		}
        		
        		break;
        		
        	case STATE_WORKING:
                long startTime = System.currentTimeMillis();
                // Backlight
                long offTime = _lightOnTime + 14000;                
                // The backlight is switched on at the first frame and again each time the
                // 14-second span since the last request has passed.
                if(offTime <= startTime)
                {
                    ExtCanvas.setBackLight(true);
                    _lightOnTime = startTime;
                }                
                
                // Tick
                _currentScreen.tick();
                // Repaint canvas
                repaint(0, 0, width(), height());
                
                // With a tickDelay of 50 and 12 ms spent, the thread sleeps 38 ms; a tick of 50 ms
                // or more only yields.
                long timeSpent = System.currentTimeMillis() - startTime; 
                // Sleep a bit if possible (lessen thread priority or something)
                if(timeSpent < _currentScreen.tickDelay())
                {
                    try 
                    { 
                        Thread.sleep(_currentScreen.tickDelay() - timeSpent); 
                    } 
                    catch (Exception e) { }
                }
                else Thread.yield();
        	}
        }
        
        // The scene is deactivated only if it was active; a stop during a switch leaves it as it
        // is.
        if(_currentScreen != null && _state == STATE_WORKING)
        	_currentScreen.deactivate();
        if(!_exitFinished)
        	_delegate.runLoopFinished();        
    }
    
    /**
     * The swap happens later on the loop thread; a second call before then just replaces the
     * pending scene.
     */
    public void setCurrent(Scene newCurrent)
    {    	
        if(_currentScreen != null)
        {
        	_nextScreen = newCurrent;
            _state = STATE_DEACTIVATING;
        }
        else
        {
        	_nextScreen = newCurrent;
            _state = STATE_SWITCHING;
        }
    }
    
    public void resetClip(Graphics g)
    {
        g.setClip(0, 0, SCREEN_W, SCREEN_H);
    }
    
    // Graphics
    public void paint(javax.microedition.lcdui.Graphics g)
    {
    	Graphics g2D = Graphics.createGraphics(g);

        // Set up clipping, shared by all paint functions
        g2D.setClip(0, 0, SCREEN_W, SCREEN_H);
        
        // A progress repaint takes priority and is used once; states other than intro and working
        // draw nothing.
        if(_progressRepaint == true)
        {
        	_delegate.drawProgress(g2D, _currentProgress);
        	_progressRepaint = false;
        }
        else if(_state == STATE_INTRO && _currentSplash >= 0)
        {
        	_delegate.drawSplash(g2D, _currentSplash);
        }
        else if(_state == STATE_WORKING)
        {
            _currentScreen.paint(g2D);
        }
    }
    
    public void setProgress(int value)
    {	
    	_currentProgress = value;
    		
    	// The flag and serviceRepaints make the next paint draw the progress bar before this
    	// returns.
    	_progressRepaint = true;
    	
    	repaint(0, 0, width(), height());
        serviceRepaints();
    }

	public void setDelegate(Delegate delegate) 
	{
		_delegate = delegate;
	}
}
