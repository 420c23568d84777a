package cards.rummy.menu;

import cards.ImageManager;
import cards.Main;
import cards.rummy.models.Game;
import cards.rummy.models.Room;
import cards.rummy.models.Rummy;
import cards.rummy.models.Table;
import cards.rummy.upload.OnlineDialog;

import com.zalvimex.io.Preferences;
import com.zalvimex.media.ExtSound;
import com.zalvimex.menu.EditItem;
import com.zalvimex.menu.Item;
import com.zalvimex.menu.Menu;
import com.zalvimex.menu.MenuFactory;
import com.zalvimex.menu.SubmenuItem;
import com.zalvimex.menu.SwitchItem;
import com.zalvimex.menu.TextItem;
import com.zalvimex.ui.ExtCanvas;
import com.zalvimex.ui.Scene;
import com.zalvimex.util.EditHelper;
import com.zalvimex.util.ExtFunctions;
import com.zalvimex.util.Locale;
import com.zalvimex.util.RunLoop;

import java.util.Vector;

import jo.mrd.midlet.InvalidJadException;
import jo.mrd.ui.Font;
import jo.mrd.ui.Graphics;
import jo.mrd.ui.Image;
import jo.mrd.util.Color;

/**
 *  MainMenu
 *
 */
public class MainMenu implements MenuConstants, Item.Listener, Menu.Listener, Scene
{

    /**
     *  The only instance of the application menu, accessed through the static instance method.
     *
     */
    protected static MainMenu _instance = null;

    protected Menu _rootMenu = null;

    protected Menu _currentMenu = null;

    protected boolean _selection = false;

    protected MenuViewer _menuViewer = null;

    protected MenuController _menuController = null;

    public static int tickCount = 0;

    public static int[] RGB_SELECTION = null;

    public static int ITEM_TEXT_W = ExtCanvas.width() * 7 / 8;

    public static int ITEM_TEXT_H = ExtCanvas.height() * 4 / 5;

    public static Image imageAboutMRD = null;

    protected Font fontNPlain, fontNBold, fontSPlain, FONT_GRAY_PLAIN;

    protected Menu _aboutMenu = null;
    protected Menu _helpMenu = null;

    private boolean callDeactivate = true;

    public static MainMenu instance()
    {
        if (_instance == null)
        {
            _instance = new MainMenu();
        }
        return _instance;
    }

    /**
     *  Constructor. Computes the selection gradient; the menu itself is filled when the activate
     *  method of the object is called.
     *
     */
    protected MainMenu()
    {
        // Seven gradient steps are computed once per instance. The result is stored in a static
        // field that the viewer can read.
        RGB_SELECTION = Color.getZigzagGradient(START_COLOR, END_COLOR, 7);
        
    }

    /***************************************************************************************************************
     *  Scene methods.
     ***************************************************************************************************************/

    public void showNotify()
    {
        _menuViewer.showNotify();
    }
    /**
     *  Loads the menu images and fonts, creates the menu objects and sets the action listener of the
     *  menu items. The menu is constructed properly when the activate method returns.
     *
     */
    public void activate()
    {
        ImageManager.loadMenuImages();
        fontNPlain = Font.getFont("/font.map", 0);
        fontNBold = Font.getFont("/font.map", 0);
        fontSPlain = Font.getFont("/command.map", 0);// SUBTITLE
        FONT_GRAY_PLAIN = Font.getFont("/font.map",Color.GRAY, 5);
        if (imageAboutMRD == null)
        {
            imageAboutMRD = Image.createImage("/mrd.png");
        }
        _fillMenu();
        _menuViewer.activate();
        // Runs after _fillMenu, which creates the root menu and viewer, and after the viewer has
        // been activated.
        _rootMenu.selectItemAt(0);
        _menuController.menuChanged(_selection);
        RunLoop.getInstance().setProgress(100);
        callDeactivate = true;
    }

    /**
     *  The amount of wait time to apply between consecutive calls of the tick method.
     *
     */
    public long tickDelay()
    {
        return 100;
    }

    /**
     *  Called periodically to let the menu viewer animate.
     *
     */
    public void tick()
    {
        _menuViewer.tick();
    }

    /**
     *  Calls the menu viewer to display the menu contents.
     *
     */
    public void paint(Graphics g)
    {
        g.fillRect(0, 0, ExtCanvas.width(), ExtCanvas.height(), 255, 0);
        _menuViewer.paint(g, _selection);
    }

    /**
     *  Recalculates the size of the text area of the menu items.
     *
     */
    public void sizeChanged(int w, int h)
    {
        // Text area is 7/8 of the width and 4/5 of the height. For example, a 240x320 screen gives
        // 210x256.
        ITEM_TEXT_W = w * 7 / 8;
        ITEM_TEXT_H = h * 4 / 5;
    }

    /***************************************************************************************************************
     *  Methods managing event handling (the usual overriding).
     ***************************************************************************************************************/

    /**
     *  Called when keys are pressed. Lets the menu controller act on keypress and then the menu viewer
     *  to show feedback of the action.
     *
     */
    public void keyPressed(int keyCode)
    {
        if (_menuController != null)
        {
            _menuController.keyPressed(keyCode);
        } //  Will deliver events to current item if it is not null.
        if (_menuViewer != null)
        {
            _menuViewer.keyPressed(keyCode);
        } //  Will show feedback of the applied action.
    }

    /**
     *  Called when key is released. Not used.
     */
    public void keyReleased(int keyCode)
    {

    }

    /**
     *  Called when a key is pressed and held. Passes the event to the menu viewer.
     *
     */
    public void keyRepeated(int keyCode)
    {
        if (_menuViewer != null)
        {
            _menuViewer.keyPressed(keyCode);
        } //  Will show feedback of the applied action.
    }

    /**
     *  Called when pointer is dragged. Passes the event to the menu controller.
     *
     */
    public void pointerDragged(int x, int y)
    {
        if (_menuController != null)
        {
            _menuController.pointerDragged(x, y);
        }
    }

    /**
     *  Called when pointer is pressed. Passes the event to the menu controller to decide how to react.
     *
     */
    public void pointerPressed(int x, int y)
    {
        if (_menuController != null)
        {
            _menuController.pointerPressed(x, y);
        }
        // Assumes the root menu and its current submenu exist. The menu must have been activated.
        System.err.println("main menu :"+_rootMenu.getID());
        System.err.println("submenu:"+_rootMenu.currentSubmenu().getID());
    }

    /**
     *  Called when the pointer is released. Passes the event to the menu controller.
     *
     */
    public void pointerReleased(int x, int y)
    {
        if (_menuController != null)
        {
            _menuController.pointerReleased(x, y);
        }
    }

    /**
     *  Called when this screen is no longer the target of keyboard events.
     *
     */
    public void deactivate()
    {
        // Only when the flag is set are the menus, viewer, controller and fonts released. After
        // that, showNotify, hideNotify and pointerPressed would fail until activate rebuilds them.
        if (callDeactivate)
        {
            imageAboutMRD = null;
            _rootMenu = null;
            _menuController = null;
            _menuViewer = null;
            fontNPlain = null;
            fontNBold = null;
            fontSPlain = null;
            FONT_GRAY_PLAIN = null;
            _aboutMenu = null;
            _helpMenu = null;
        }
    }

    /**
     *  Called when this scene is hidden.
     *
     */
    public void hideNotify()
    {
        _menuViewer.hideNotify();
    }

    /**
     *  Fills the menu with available items. Also the MenuController and the MenuViewer objects are created here.
     *
     */
    protected void _fillMenu()
    {
        // Builds the menu from the "main" child of the "menu" node in the current document. Items
        // referenced later by ID must exist there.
        _rootMenu = MenuFactory.buildMenu(Main.currentDom().getChildById("menu").getChildById("main"), this, this);
        _rootMenu.setNavigationLooped(true);
        System.err.println("Menu xml loaded");
        RunLoop.getInstance().setProgress(40);
        RunLoop.getInstance().setProgress(45);
        RunLoop.getInstance().setProgress(50);

        _setupOptionMenu(); //  Add the option items.
        // These casts require the ID_ABOUT and ID_HELP items in the document to be submenu items.
        _aboutMenu = ((SubmenuItem) _rootMenu.findItem("ID_ABOUT")).menu();
        _helpMenu = ((SubmenuItem) _rootMenu.findItem("ID_HELP")).menu();
        _fillTextualMenu(_aboutMenu, Locale.getLocalizedString("ABOUT"));
        RunLoop.getInstance().setProgress(75);
        _fillTextualMenu(_helpMenu, Locale.getLocalizedString("HELP"));
        RunLoop.getInstance().setProgress(85);

        // The controller and viewer are created last, over the finished tree, after the option,
        // about and help items are in place.
        _menuController = new MenuController(_rootMenu, this);
        _menuController.setSwitchItemAction(true);
        _menuViewer = new MenuViewer(_rootMenu);
        EditHelper.setUpperCase();
        RunLoop.getInstance().setProgress(95);
    }

    protected void _setupOptionMenu()
    {
        SubmenuItem itemMenu = (SubmenuItem) _rootMenu.findItem("ID_OPTIONS");
        RunLoop.getInstance().setProgress(55);
        String options[] = null; //  Temporary holder for switch item options.
        SwitchItem switchItem = new SwitchItem(this, 11, "ID_SOUND");
        // The initial index comes from the current sound state: 0 when enabled, 1 when disabled.
        switchItem.setCasesNumber(2, ExtSound.isEnabled() ? 0 : 1);
        options = new String[2];// index 0 is on, 1 is off
        options[0] = "ID_ON";
        options[1] = "ID_OFF";
        switchItem.setOptions(options);
        itemMenu.menu().addItem(switchItem);
        RunLoop.getInstance().setProgress(60);
        //  This switch item is for selecting the application's language.
        switchItem = new SwitchItem(this, 12, "ID_LANGUAGE");
        // The language switch starts on the index of the application's current locale and lists
        // every available locale by name.
        switchItem.setCasesNumber(Locale.availableLocaleNum(), Locale.localeIndex(Locale.appLocale()));
        for (int i = 0; i < Locale.availableLocaleNum(); i++)
        {
            switchItem.setOptionAt(Locale.localeNameAt(i), i);
        }
        itemMenu.menu().addItem(switchItem);
        RunLoop.getInstance().setProgress(65);
        switchItem = new SwitchItem(this, 13, "ID_MELD");
        switchItem.setCasesNumber(4, Preferences.getInstance().getInt("MELD", 0));
        options = new String[4];
        options[0] = "ID_MELD_51";
        options[1] = "ID_MELD_61";
        options[2] = "ID_MELD_71";
        options[3] = "ID_MELD_LOCK";
        switchItem.setOptions(options);
        itemMenu.menu().addItem(switchItem);
        switchItem = new SwitchItem(this, 14, "ID_ROUND");
        switchItem.setCasesNumber(4, Preferences.getInstance().getInt("ROUND", 3));
        options = new String[4];
        options[0] = "ID_ROUND_3";
        options[1] = "ID_ROUND_5";
        options[2] = "ID_ROUND_7";
        options[3] = "ID_ROUND_9";
        switchItem.setOptions(options);
        itemMenu.menu().addItem(switchItem);
        // Rounds derive from the stored switch index as index * 2 + 3, so index 0..3 gives 3, 5, 7
        // or 9 rounds. The default index 3 gives 9 rounds, matching the ID_ROUND_9 option at that
        // index.
        Rummy.TOTAL_ROUND = Preferences.getInstance().getInt("ROUND", 3) * 2 + 3;
        switchItem = new SwitchItem(this, 15, "ID_PLAYER_NO");
        // The player-count switch shows counts 2..4 at indices 0..2, so the stored count is
        // shifted down by 2. The default count 4 selects index 2.
        switchItem.setCasesNumber(3, Preferences.getInstance().getInt("PLAYER_NO", 4) - 2);
        options = new String[3];
        options[0] = "ID_PLAYER_2";
        options[1] = "ID_PLAYER_3";
        options[2] = "ID_PLAYER_4";
        switchItem.setOptions(options);
        itemMenu.menu().addItem(switchItem);
        // Game.playerNo holds the count itself, not the switch index, so it is read back
        // unshifted.
        Game.playerNo = Preferences.getInstance().getInt("PLAYER_NO", 4);
        EditItem editItem = null;
        // The name field accepts at most 6 characters. Its initial value is the stored PNAME, or
        // PLAYER1 when none is stored.
        editItem = new EditItem(this, 16, "ID_NAME");
        // The phone field is created with input mode 2 and at most 9 characters.
        editItem.setInputMode(0);
        editItem.setMaxChars(6);
        editItem.setString(Preferences.getInstance().getString("PNAME", "PLAYER1"));
        itemMenu.menu().addItem(editItem);
        editItem = new EditItem(this, 17, "ID_PHONE");
        editItem.setInputMode(2);
        editItem.setMaxChars(9);
        editItem.setString(Preferences.getInstance().getString("PPHONE", "123456789"));
        itemMenu.menu().addItem(editItem);
        RunLoop.getInstance().setProgress(70);
    }

    protected void _fillTextualMenu(Menu menu, String text)
    {
        // A null text leaves the menu's current items unchanged. An empty wrap result removes them
        // and adds nothing.
        if (text == null)
        {
            return;
        }
        menu.removeAllItems();
        // The text is wrapped 72 pixels narrower than the item text area. All lines go into one
        // TextItem, so the menu holds a single item.
        Vector menuLines = ExtCanvas.stringToVectorForWidth(null, text, ITEM_TEXT_W - 72, fontNPlain);
        if (menuLines != null && menuLines.size() != 0)
        {
            TextItem textItem = new TextItem(this, Integer.MIN_VALUE, null);
            for (int i = 0; i < menuLines.size(); i++)
            {
                String line = (String) menuLines.elementAt(i);
                // Marker lines are replaced by an image instead of being shown as text. Both image
                // markers currently use the same image.
                if (line.equals("@@MRD@@"))
                {
                    textItem.addLine(imageAboutMRD);
                }
                else if (line.equals("@@OPERATOR@@"))
                {
                    textItem.addLine(imageAboutMRD);
                }
                else if (line.equals("@@URL@@"))
                {
                    line = ExtFunctions.replace("@@URL@@", "www.studio.example", line);
                    textItem.addLine(line);
                }
                else
                {
                    textItem.addLine(line);
                }
            }
            menu.addItem(textItem);
            return;
        }
    }

    /***************************************************************************************************************
     *  Item.Listener and Menu.Listener interface methods.
     ***************************************************************************************************************/

    /**
     *  Called by a menu item when it is selected and Enter is pressed or the menu item is tapped.
     *
     */
    public void processAction(Item item)
    {
        switch (item.tag())
        {
            case 0: // play
                startLocalGame1();
                break;
            case 5: // exit
                RunLoop.getInstance().exit();
                break;
            case 11: // sound
                // Index 0 is "on" and index 1 is "off", matching the order of the options set up
                // for this switch.
                ExtSound.setEnabled(((SwitchItem) item).currentIndex() == 0);
                if (MenuViewer._sndOverFull != null && ExtSound.isEnabled())
                {
                    MenuViewer._sndOverFull.play();
                }
                break;
            case 12: // language
                // A locale change rebuilds the about and help text and reloads the menu images,
                // because both depend on the current language.
                Locale.setCurrentLocale(((SwitchItem) item).currentIndex());
                _fillTextualMenu(_aboutMenu, Locale.getLocalizedString("ABOUT"));
                _fillTextualMenu(_helpMenu, Locale.getLocalizedString("HELP"));
                ImageManager.loadMenuImages();
                break;
            case 13: // meld
                // The stored MELD value is the switch index 0..3, not a point value.
                Preferences.getInstance().putInt(((SwitchItem) item).currentIndex(), "MELD");
                Preferences.getInstance().flush();
                break;
            case 14: // rounds
                Preferences.getInstance().putInt(((SwitchItem) item).currentIndex(), "ROUND");
                Preferences.getInstance().flush();
                // Kept in step with the stored index using the same index * 2 + 3 rule as at
                // setup, so index 1 gives 5 rounds.
                Rummy.TOTAL_ROUND = Preferences.getInstance().getInt("ROUND", 3) * 2 + 3;
                break;
            case 15: // number of players
                //  items start from 0, player counts from 2
                Preferences.getInstance().putInt(((SwitchItem) item).currentIndex() + 2, "PLAYER_NO");
                Preferences.getInstance().flush();
                Game.playerNo = Preferences.getInstance().getInt("PLAYER_NO", 4);
                break;
            case 16: // name
                // Reads the text of the item the controller is editing, so this relies on that
                // item being the name field when tag 16 fires.
                Preferences.getInstance().putString(_menuController._editedItem.text(), "PNAME");
                break;
            case 17: // phone
                Preferences.getInstance().putString(_menuController._editedItem.text(), "PPHONE");
                break;

            case 20: // online
                // Clearing this flag keeps deactivate from dropping the menus, fonts and viewer
                // while the dialog runs. The dialog is given this scene as its next screen and
                // returns here, and activate sets the flag again.
                callDeactivate = false;
                try
                {
                    OnlineDialog dialog = new OnlineDialog(0);
                    dialog.setState(1);
                    dialog.setPaintScreen(this);
                    dialog.setNextScreen(this);
                    RunLoop.getInstance().setCurrent(dialog);
                }
                catch (InvalidJadException e)
                {
                    e.printStackTrace();
                    callDeactivate = true;
                }
                break;
        }
    }

    /**
     *  Called by a menu item before drawing it, to request for the text to use for the item. Returns the
     *  localized caption, the caption key when no translation exists, or empty string without a caption key.
     *
     */
    public String titleForMenuItem(Item item)
    {
        if (item.captionKey() != null)
        {
            String msg = Locale.getLocalizedString(item.captionKey());
            if (msg == null || msg.equals(""))
            {
                msg = item.captionKey();
            }
            return msg;
        }
        return "";
    }

    public void itemStateChanged(Item item)
    {
    }

    /**
     *  Called by a menu item before drawing it, to request for availability of the menu item. This method
     *  just returns true and allows the item to be drawn. Disabled items are not supported.
     *
     */
    public boolean validateMenuItem(Item item)
    {
        return true;
    }

    /**
     *  Called by the menu structure when some other menu is the current now. Selection mode is on
     *  only for the about and help menus.
     *
     */
    public void menuChanged(Menu menu)
    {
        // Only the about and help menus hold text, so only they turn selection mode on. Every
        // other menu turns it off.
        if (menu == _aboutMenu || menu == _helpMenu)
        {
            _selection = true;
        }
        else
        {
            _selection = false;
        }
        // The controller is told the selection mode of the menu being entered.
        _menuController.menuChanged(_selection);
    }

    /**
     *  Called by menu structure to inform the menu listener that current item of the menu has been
     *  changed. Not used.
     *
     */
    public void menuSelectionChanged(Menu menu)
    {
    }

    public void softCommandChanged(int softCommand)
    {
        if (_menuViewer != null)
        {
            _menuViewer.softCommandChanged(softCommand);
        }
    }

    public void startLocalGame1()
    {
        Table.setRoom(new Room(Room.LOCAL_ROOM_ID, Locale.getLocalizedString("ID_PLAY_1"), 0));
        Table.instance().prepareToLocalGame();

        ExtSound.stopActiveSound();//   stop current music
        Main.instance().startPlaying();
    }

}
