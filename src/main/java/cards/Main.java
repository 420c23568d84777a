/*
 * Application entry adapter that shows a splash, draws the loading screen while resources load,
 * and switches between the main menu and the running game. The constructor registers the singleton
 * and the splash images. drawProgress paints the bar, loadingFinished drops its images, and
 * nextScene hands control to the main menu.
 */
package cards;

import cards.rummy.menu.MainMenu;
import cards.rummy.models.Game;
import cards.rummy.views.GameDrawerAdapter;

import com.zalvimex.ui.ExtCanvas;
import com.zalvimex.ui.Scene;
import com.zalvimex.ui.Sprite;
import com.zalvimex.util.RunLoop;

import jo.mrd.adapter.MainAdapter;
import jo.mrd.adapter.splash.FadeSplash;
import jo.mrd.ui.Graphics;
import jo.mrd.ui.Image;

public class Main extends MainAdapter
{
    /**
     * Set by the constructor, and null until a Main has been created.
     */
    protected static Main _instance       = null;
	GameDrawerAdapter _gd;
	
    public static Main instance(){
    	return _instance;
    }
    
    public void loadingFinished()
    {
        _spriteLoading = null;
        _imageLoadingYear = null;
    }

    int                  y                = 0;
    protected Sprite     _spriteLoading;
    protected Image      _imageLoadingYear;

    public void drawProgress(Graphics g, int percent)
    {
        int barWidth = ExtCanvas.width() >> 1;
        int barHeight = 6;
        int xBar = (ExtCanvas.width() - barWidth) >> 1;
        int yBar = (ExtCanvas.height() - barHeight) >> 1;
        // Example: on a 240x320 canvas the bar is 120 wide at x 60 and y 157, and at 50 percent
        // the inner fill is 116*50/100 = 58 pixels.
        int innerBarWidth = (barWidth - 4) * percent / 100;

        ImageManager.loadProgressImages();
        g.drawImage(ImageManager.imageMenuBG, ExtCanvas.width() >> 1, ExtCanvas.height() >> 1, Graphics.HCENTER | Graphics.VCENTER);
        g.fillRect(0, 0, ExtCanvas.width(), ExtCanvas.height(), 192, 0x00012416);
        g.setColor(0x00FFFFFF);
        g.fillRect(xBar, yBar, barWidth, barHeight);
        g.setColor(0x00023646);
        g.fillRect(xBar + 2, yBar + 1, barWidth - 4, barHeight - 2);
        g.setColor(0x00067699);
        g.fillRect(xBar + 2, yBar + 1, innerBarWidth, barHeight - 2);
        // The year image is loaded lazily and retried while it stays null; loadingFinished clears
        // it again.
        if (_imageLoadingYear == null) {
            _imageLoadingYear = Image.createImage("/pryear.png");
        }
        if (_imageLoadingYear != null) {
            g.drawImage(_imageLoadingYear, ExtCanvas.halfWidth(), yBar + 12, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public Scene nextScene()
    {
        return MainMenu.instance();
    }
    
	public void startPlaying() {
		System.err.println("Start Playing /start thread/setCurrent/!!!!!!!!!!");
		// The drawer is attached to the game before the game thread starts, and then it becomes
		// the current scene.
		_gd = new GameDrawerAdapter();
		Game.current.setDrawer(_gd);
		new Thread(Game.current).start();
        RunLoop.getInstance().setCurrent(_gd);
   }

   public void showMainMenu() {
       RunLoop.getInstance().setCurrent(MainMenu.instance());
    }
   
    public Main()
    {
        super("Game");
        System.err.println("Main()");
        _instance = this;
        FadeSplash.instance().setSplash(new String[] { "/menu.png", "/splash.png" });
        setSplash(FadeSplash.instance());
    }
    
}
