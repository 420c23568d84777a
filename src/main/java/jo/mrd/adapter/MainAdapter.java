/*
 * An abstract MIDlet base that, while being constructed, mounts six numbered pak archives and
 * parses "config.xml" from them into a static tree that currentDom() shares. startApp then sets up
 * the run loop at 640x360, makes this object its delegate and the shown display, and links the
 * splash back to it. It also initialises locales from the config and starts the loop thread. A
 * subclass should call setSplash before startApp, because initialScene returns that splash.
 * runLoopFinished flushes preferences and ends the MIDlet.
 */
package jo.mrd.adapter;

import com.zalvimex.io.PakDataInputStream;
import com.zalvimex.io.Preferences;
import com.zalvimex.ui.ExtCanvas;
import com.zalvimex.ui.Scene;
import com.zalvimex.util.Locale;
import com.zalvimex.util.RunLoop;
import com.zalvimex.xml.XmlDefaultParser;
import com.zalvimex.xml.XmlNode;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import jo.mrd.adapter.splash.Splash;
import jo.mrd.ui.Graphics;

public abstract class MainAdapter 
	extends MIDlet 
	implements RunLoop.Delegate,Splash.NextScene 
{	
	/**
	 * Static so currentDom() needs no instance; every construction replaces it.
	 */
	private static XmlNode _dom  = null;
	private Splash _splash = null;
	
	public void startApp() 
		throws MIDletStateChangeException
	{
		RunLoop.init(640,360);
		RunLoop.getInstance().setDelegate(this);
		Display.getDisplay(this).setCurrent(RunLoop.getInstance());

		if(_splash != null)
			_splash.setNextScene(this);

		// The root from a reset parse is nameless, so the locales element must be a top-level
		// element with id="locales"; otherwise null is passed.
		if(_dom != null)
			Locale.initLocales(_dom.getChildById("locales"));
		
		RunLoop.getInstance().startThread();
	} 

	public void pauseApp() {} 

	public void destroyApp(boolean unconditional) 
		throws MIDletStateChangeException 
	{
		Preferences.getInstance().flush();
	}
	
	public MainAdapter(){
		this("");
	}
	
	public MainAdapter(String varsPak){
		// Mount failures are swallowed in fetchPak, so a missing archive is skipped and later
		// reads just find no entry.
		fetchPak("/0.pak");
		fetchPak("/1.pak");
		fetchPak("/2.pak");
		fetchPak("/3.pak");
		fetchPak("/4.pak");
		fetchPak("/5.pak");

		_dom = new XmlDefaultParser().parseXML(PakDataInputStream.getPakDataInputStream("config.xml"),true);

		// Only logs; startup goes on, and startApp then skips locale setup if the tree is null.
		if(_dom == null || _dom.childrenCount() == 0){
			System.err.println("config.xml file missed");
		}

		System.gc();
		try{
			Thread.sleep(60);
		}catch(Exception e){}
	}
	
	public int splashesCount() { return 0; }
	
	public long splashDelay(int currentSplashNo) { return 0L; }

	public void prepareSplash(int currentSplashNo) {}

	public void drawSplash(Graphics g,int currentSplashNo) {}

	public void runLoopFinished(){
		Preferences.getInstance().flush();
		notifyDestroyed();
	}

	public void sceneDeactivated(Scene scene) {}
	public void sceneActivated(Scene scene) {}
	public boolean shouldCallGCOnSwitch(){return false;}
	/**
	 * Returns null if setSplash was never called.
	 */
	public Scene initialScene(){return _splash;}
	public void sizeChanged(int w,int h){
		int cw = ExtCanvas.width();
		int ch = ExtCanvas.height();

		// Only four exact switches are handled, between 240x320 and 800x352 and between 240x320
		// and 320x240. For example, a new 320x240 size while the canvas is 240x320 adjusts it to
		// 320x240, and any other pair is ignored.
		if(w==800 && cw==240 && h==352 && ch==320)
			ExtCanvas.adjustSize(800,352);
		else if(w==240 && cw==800 && h==320 && ch==352)
			ExtCanvas.adjustSize(240,320);
		else if(w==240 && cw==320 && h==320 && ch==240)
			ExtCanvas.adjustSize(240,320);
		else if(w==320 && cw==240 && h==240 && ch==320)
			ExtCanvas.adjustSize(320,240);
	}

	public final void fetchPak(String pak){
		// A bare name such as "3.pak" becomes "/3.pak", a resource path from the jar root.
		if(pak.charAt(0) != '/')
			pak = "/" + pak;
		
		try {
			PakDataInputStream.mountPak(pak);
		} catch (NullPointerException e) {}
		catch(IOException e){}
	}
	
	public void setSplash(Splash s){
		_splash = s;
	}
	
	public static XmlNode currentDom() {
		return _dom;
	}
}
