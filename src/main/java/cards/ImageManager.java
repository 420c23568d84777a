/*
 * Loads and caches the game's images and sprites in static fields shared by the whole program.
 * loadProgressImages fills the menu background, title and icon assets that the loading screen
 * needs. loadMenuImages adds the command, arrow and about assets. loadGameImages loads the table,
 * meld, card and button graphics while reporting progress to RunLoop. Sprites come either from an
 * image plus a binary frame map, or from an image cut into a grid of equal frames. Most loads
 * check for null, so a missing resource usually leaves its field null instead of failing.
 */
package cards;

import com.zalvimex.io.FileLoader;
import com.zalvimex.ui.ExtCanvas;
import com.zalvimex.ui.Sprite;
import com.zalvimex.util.RunLoop;
import com.zalvimex.xml.XmlNode;

import java.io.IOException;

import jo.mrd.ui.Image;

public class ImageManager
{
    public static Image      imageMenuBG          = null;
    public static Image      imageMenuTitleEn     = null;
    public static Image      imageMenuTitleAr     = null;
    public static Image      imageMenuIcons      = null;
    
    public static Sprite     spriteMenuTitle     = null;
    public static Sprite     spriteMenuIcons     = null;
    
    public static Image      imageAboutMRD        = null;
    public static Image      imageGameBG          = null;
    public static Image      imageCup             = null;
    public static Image      imageDealerSlot      = null;
    public static Image      imageDealerHead      = null;
    public static Image      imgMeldSelect        = null;
    public static Image      imageQM              = null;
    public static Image      imageMeldSuits       = null;
    public static Image      imageBack            = null;
    public static Image      imageUndo            = null;

    public static Sprite     spriteArrows         = null;
    public static Sprite     spriteButtonMenu     = null;
    public static Sprite     spriteCommand        = null;
    public static Sprite     spriteMeldPointer    = null;
    public static Sprite     spriteBids           = null;
    public static Sprite     spriteDraw				  = null;
    public static Sprite     spriteCards          = null;
    public static Sprite[]   spriteMeldCards      = null;
    public static Sprite[]   spriteMeldSuits      = null;
    public static Sprite[]   spriteMeldValues     = null;

    public static int        cardWidth            = 0;
    public static int        cardHeight           = 0;
    public static int        cardSuitW            = 0;
    public static int        cardSuitH            = 0;
    public static final int[] JOKER_COLORS        = { 2, 3};

    /**
     * Only static members are used, so no instance is ever created.
     */
    private ImageManager()
    {
    }

    /**
     * Loads the frame map first, then the image. If either is null, the IOException message is the
     * image path when the image is missing, and otherwise the map path.
     */
    public static Sprite loadSprite(String src, String map) throws IOException
    {
        byte[] data = FileLoader.loadFile(map);
        Image img = Image.createImage(src);
        if (img == null || data == null)
            throw new IOException(img == null ? src : map);
        return new Sprite(img, data);
    }
    /**
     * Builds a sprite from a sprite XML element. It returns null for a null node, another element
     * name, a missing src attribute, or an image or map that fails to load.
     */
    public static Sprite loadSprite(XmlNode node)
    {
        if (node == null) {
            return null;
        }
        if (!node.getName().equals("sprite")) {
            return null;
        }
        if (node.getAttribute("src") == null) {
            return null;
        }
        Sprite ret = null;
        // A map attribute takes precedence: when it is present, rows and columns are ignored and
        // the frames come from the map data.
        if (node.getAttribute("map") != null) {
            Image img = Image.createImage(node.getAttribute("src"));
            byte[] map = FileLoader.loadFile(node.getAttribute("map"));
            if (img != null && map != null)
                ret = new Sprite(img, map);
        } else {
            // Grid sprite described by rows/columns, defaulting to a single frame
            Image img = Image.createImage(node.getAttribute("src"));
            int rows = 1, columns = 1;
            if (node.getAttribute("rows") != null) {
                // A non-numeric rows or columns value throws NumberFormatException out of this
                // method.
                rows = Integer.parseInt(node.getAttribute("rows"));
            }
            if (node.getAttribute("columns") != null) {
                columns = Integer.parseInt(node.getAttribute("columns"));
            }
            // The constructor takes columns before rows, so a 4-column, 2-row grid is new
            // Sprite(4, 2, img).
            if (img != null)
                ret = new Sprite(columns, rows, img);
        }

        return ret;
    }

    /**
     * Main.drawProgress calls this on every redraw of the loading screen. Each asset is therefore
     * created only while its field is still null, and later calls do almost nothing.
     */
    public static void loadProgressImages()
    {
        if (imageMenuBG == null)
            imageMenuBG = Image.createImage("/menu.png");
        if (imageMenuTitleEn == null)
            imageMenuTitleEn = Image.createImage("/menu_title_en.png");
        if (imageMenuTitleAr == null)
            imageMenuTitleAr = Image.createImage("/menu_title_ar.png");
        if (imageMenuIcons == null)
            imageMenuIcons = Image.createImage("/menu_icon.png");
        if(spriteMenuIcons == null){
        	// Frames are squares as wide as the image is tall, so a 120x40 strip yields three
        	// 40x40 icons. If the icon image failed to load, getHeight throws NullPointerException
        	// here.
        	spriteMenuIcons = new Sprite(imageMenuIcons, imageMenuIcons.getHeight(), imageMenuIcons.getHeight());
        }
        if(spriteMenuTitle == null){

            // A missing title resource only prints the stack trace and leaves the field null, so
            // the next call tries again.
            try {
				spriteMenuTitle = ImageManager.loadSprite("/menu_title.png", "/menu_title.ebin");
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }

    /**
     * Repeats the loading-screen assets so they exist even if drawProgress never ran, then loads
     * the menu extras, moving the progress bar through 15, 25 and 40 percent.
     */
    public static void loadMenuImages()
    {
        if (imageMenuBG == null)
            imageMenuBG = Image.createImage("/menu.png");
        if (imageMenuTitleEn == null)
            imageMenuTitleEn = Image.createImage("/menu_title_en.png");
        if (imageMenuTitleAr == null)
            imageMenuTitleAr = Image.createImage("/menu_title_ar.png");
        if (imageMenuIcons == null)
            imageMenuIcons = Image.createImage("/menu_icon.png");
        if(spriteMenuIcons == null){
        	spriteMenuIcons = new Sprite(imageMenuIcons, imageMenuIcons.getHeight(), imageMenuIcons.getHeight());
        }
        if(spriteMenuTitle == null){

            try {
				spriteMenuTitle = ImageManager.loadSprite("/menu_title.png", "/menu_title.ebin");
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        
        Image image = null;
        byte[] data = null;
        // The command sprite is rebuilt on every call, and if its image or map is missing, the
        // previous sprite is kept.
        image = Image.createImage("/command.png");//default command image
        data = FileLoader.loadFile("/command.ebin");
        if(image != null && data != null)
          spriteCommand = new Sprite(image, data);
            
        
         
        RunLoop.getInstance().setProgress(15);
          // Reads the arrows definition from the defs element of Main.currentDom(). If loadSprite
          // rejects that node, spriteArrows is overwritten with null.
          spriteArrows = ImageManager.loadSprite(Main.currentDom().getChildById("defs").getChildById("arrows"));
          
        RunLoop.getInstance().setProgress(25);
        
        if (imageAboutMRD == null)
            imageAboutMRD = Image.createImage("/mrd.png");
        RunLoop.getInstance().setProgress(40);
        RunLoop.getInstance().setProgress(40);
    }

    /**
     * Most fields here have no null guard, so every call replaces them; only spriteCards and
     * spriteDraw are loaded just once. Progress is reported from 0 to 65 percent.
     */
    public static void loadGameImages()
    {
        Image image = null;
        byte[] data = null;
        RunLoop.getInstance().setProgress(0);
        image = Image.createImage("/btn_menu.png");
        // The button image holds three frames side by side, each a third of its width.
        if (image != null)
        	spriteButtonMenu = new Sprite(image, image.getWidth() / 3, image.getHeight());
        
        RunLoop.getInstance().setProgress(10);
        
        imageBack = Image.createImage("/back.png");
        imageUndo = Image.createImage("/undo.png");
        
        // The background is requested at the canvas width and height.
        imageGameBG = Image.createImage("/game_bg.png",  ExtCanvas.width(), ExtCanvas.height());

        imageQM = Image.createImage("/qm.png");
        RunLoop.getInstance().setProgress(15);
        imgMeldSelect = Image.createImage("/meld_select.png");
        RunLoop.getInstance().setProgress(20);
        imageDealerSlot = Image.createImage("/mhslot.png");
        RunLoop.getInstance().setProgress(25);
        System.err.println("---------");
        System.err.println("---------");
        // Even slots use a two-column, one-row image and odd slots a one-column, two-row image.
        // Slots 0 and 2 therefore load the same file, as do slots 1 and 3, and a missing file
        // leaves that slot null.
        spriteMeldCards = new Sprite[4];
        for(int i = 0; i < 4; i++){
        	
        	if(i%2==0)
            image = Image.createImage("/mild_card02" +".png");
        	else
        	image = Image.createImage("/mild_card13" +".png");
        	
            if (image != null){
            	if(i%2==0)
                    spriteMeldCards[i] = new Sprite(2, 1, image);
            else
                spriteMeldCards[i]= new Sprite(1, 2, image);
            }
        }
        RunLoop.getInstance().setProgress(35);
        spriteMeldSuits = new Sprite[4];
        for (int i = 0; i < 4; i++) {
            image = Image.createImage("/mild" + i + "_suite.png");
            
            if (image != null){
                // Each suit image is cut into four frames stacked vertically, each full width and
                // a quarter high.
                spriteMeldSuits[i] = new Sprite(image, image.getWidth(), image.getHeight()/4);
            }
        }
        RunLoop.getInstance().setProgress(45);
        spriteMeldValues = new Sprite[4];
        for (int i = 0; i < 4; i++) {
            image = Image.createImage("/mild" + i + "_no.png");
            
            if (image != null){
                // Value images form a 2 by 14 grid, so a 60x280 image gives 30x20 frames.
                spriteMeldValues[i]= new Sprite(image, image.getWidth()/2, image.getHeight()/14);
            }
        }
        RunLoop.getInstance().setProgress(50);
        if(spriteCards == null)
            try {
                spriteCards = ImageManager.loadSprite("/cards.png", "/cards.ebin");
            } catch (IOException e) {
                e.printStackTrace();
            }
        RunLoop.getInstance().setProgress(55);
        if(spriteDraw == null){
            image = Image.createImage("/draw.png");
            if(image != null){
            	spriteDraw = new Sprite(image, image.getWidth()/2, image.getHeight());
            }
        }
        RunLoop.getInstance().setProgress(60);
        image = Image.createImage("/meld_pointer.png");
        data = FileLoader.loadFile("/meld_pointer.ebin");
        if(image != null && data != null)
        	spriteMeldPointer = new Sprite(image, data);
        
        // Command and arrow sprites are reloaded exactly as in loadMenuImages, replacing whatever
        // that method set.
        image = Image.createImage("/command.png");//default command image
        data = FileLoader.loadFile("/command.ebin");
        if(image != null && data != null)
          spriteCommand = new Sprite(image, data);
        
          spriteArrows = ImageManager.loadSprite(Main.currentDom().getChildById("defs").getChildById("arrows"));
        
          RunLoop.getInstance().setProgress(65);
     }
}
