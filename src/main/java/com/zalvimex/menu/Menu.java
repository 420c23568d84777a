package com.zalvimex.menu;

import java.util.Vector;

/**
 *
 * This class is the main menu object,
 * providing information about
 * a tree of menu items.
 */

public class Menu {

    /**
     * The soft command array is static, so every menu instance shares and overwrites the same
     * three slots.
     */
    public static Command[] softCommand = new Command[3];

    /** Counts number of softkeys*/
    private static int SOFT_KEYS_NUM = softCommand.length;

    private String id;
    private String caption;

    public  Vector items;        // vector of submenus
    private Menu _activeSubmenu;    // submenu that's currently selected
    private Menu _parentMenu;       // link to a parent menu

    private int _selectedIndex;  // selection index

    private Listener _menuListener; // listener (most probably it's a GUI object)

    private boolean _loopNavigation = false;


    /** Methods of a menu listener interface */

    public interface Listener {
        void menuChanged(Menu newMenu);
        void menuSelectionChanged(Menu activeMenu);
        void softCommandChanged(int button_index);
    }

    /** Constructors of a menu object */

    public Menu(Listener listener) {
        items = new Vector();
        _activeSubmenu = null;
        _parentMenu = null;
        _selectedIndex = -1;
        _menuListener = listener;
    }


    /* Getter and setter for ID */

    public String getID()
    {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }


    /** Methods for working with the local tree of items */

    public Item findItem(String caption) { // searches an item recursively on the first level
        Item result = null;
        int i = 0;
        // The search is depth-first: a match in an item's submenu is returned before later items
        // on this level are checked.
        while(i < items.size()) {
            Item item_i = (Item)items.elementAt(i);
            // caption must be non-null, or this call throws.
            if (caption.equals(item_i.captionKey())) {
                result = item_i;
                break;
            } else {
                // Checking whether item i has a submenu (then search in it)
                if ((item_i instanceof SubmenuItem) && (((SubmenuItem)item_i).menu() != null)) {
                    result = ((SubmenuItem)item_i).menu().findItem(caption);
                }
                if (result != null) {
                    return result;
                }
            }
            i++;
        }
        return result;
    }

    public void setNavigationLooped(boolean looped) {
        _loopNavigation = looped;
    }

    public void addItem(Item item) {
        items.addElement(item);
        item.setParent(this);
    }

    public void addSubmenu(Item.Listener target, int id, String caption,
    Menu submenu) {
        SubmenuItem item = new SubmenuItem(target, id, caption);
        item.setMenu(submenu);
        this.addItem(item);
    }


    public final void removeAllItems() {
        _activeSubmenu = null;
        items.removeAllElements();
        _selectedIndex = -1;
    }


    public void setParentMenu(Menu parent) {
        _parentMenu = parent;
    }


    public Menu parent() {
        return _parentMenu;
    }


    /** Methods and structures for selecting an active menu item */

    public void selectItemAt(int index) {
        _activeSubmenu = null;
        _selectedIndex = index;
        onSelectionChanged();
    }


    private Command[] getCommands()
    {
        // Collect the commands of the current menu item
        Command[] cmd = null;
        // A selected item may return null, as TextItem does; that case becomes an all-null array.
        if (_selectedIndex >= 0 && items.size() > 0) {
            cmd = ((Item)items.elementAt(_selectedIndex)).availableCommands(SOFT_KEYS_NUM);
        }
        if (cmd == null) cmd = new Command[SOFT_KEYS_NUM];

        // Fix back
        // NOTE: it isn't the 3rd but the 2nd softkey
        if (parent() != null &&
            cmd[1] == null)
            cmd[1] = new Command(1); // CMD_BACK

        return cmd;
    }

    /**
     * A listener is fired only for slots whose command went between null and non-null, or whose
     * key text changed; replacing a command with one that has the same key fires nothing.
     */
    void checkCommandsChanged()
    {
        Command[] cmd = getCommands();

        for (int i = 0; i < SOFT_KEYS_NUM; i++) {
            if (softCommand[i] == null && cmd[i] == null) {
                continue;
            }
            if (softCommand[i] == null && cmd[i] != null ||
                softCommand[i] != null && cmd[i] == null)
            {
                softCommand[i] = cmd[i];
                if (_menuListener != null)
                    _menuListener.softCommandChanged(i);
            } else if (!softCommand[i].key().equals(cmd[i].key())) {
                softCommand[i] = cmd[i];
                if (_menuListener != null)
                    _menuListener.softCommandChanged(i);
            }
        }
    }


    private void onSelectionChanged() {
        if (_menuListener != null) {
            _menuListener.menuSelectionChanged(this);
        }
        checkCommandsChanged();
    }


    private void selectItemInDir(int sign) {
        // find next enabled item in given direction
        int index = _selectedIndex;

        // This walks from the current index past disabled items and stops at the first enabled one
        // or when it leaves the range.
        while (true) {
            index += sign;
            if (index < 0) break;
            if (index >= items.size()) break;
            if (((Item)items.elementAt(index)).isEnabled()) break;
        }

        if (index >= 0 && index < items.size()) {
            _selectedIndex = index;
            onSelectionChanged();
        } else if (_loopNavigation) {
            if (index == -1) _selectedIndex = items.size() - 1;
            if (index == items.size()) _selectedIndex = 0;
            onSelectionChanged();
        }
    }


    public final void selectNextItem() {
        // Navigation is passed down to the deepest active submenu, so only the innermost level
        // moves.
        if (_activeSubmenu == null) {
            selectItemInDir(1);
        } else {
            _activeSubmenu.selectNextItem();
        }
    }


    public final void selectPrevItem() {
        if (_activeSubmenu == null) {
            selectItemInDir(-1);
        } else {
            _activeSubmenu.selectPrevItem();
        }
    }


    public final Item treeSelection() {
        if (_activeSubmenu == null) {
            if (items.size() > 0 && _selectedIndex >= 0)
                return (Item)items.elementAt(_selectedIndex);
            else
                return null;
        }
        return _activeSubmenu.treeSelection();
    }


    public final Menu currentSubmenu() {
        if (_activeSubmenu == null) {
            return this;
        }
        return _activeSubmenu.currentSubmenu();
    }


    public final int selectedIndex() { return _selectedIndex; }


    /** Methods for recognizing and passing events */

    public void activateSubmenu(Menu submenu) {
        // Activating a submenu calls the listener without a null check and selects index 0 whether
        // or not that item is enabled.
        _activeSubmenu = submenu;
        if (submenu != null) {
            _menuListener.menuChanged(submenu);
            submenu.selectItemAt(0);
        } else {
            onSelectionChanged();
        }
    }

    /**
     * The innermost active submenu handles Back first; that submenu then clears its parent's active
     * link, so the listener is told the submenu that is current afterwards.
     */
    public void goToParentMenu() {
        if (_activeSubmenu != null) {
            _activeSubmenu.goToParentMenu();
            if (_menuListener != null)
                _menuListener.menuChanged(currentSubmenu());
        } else  if (_parentMenu != null) {
            _parentMenu.activateSubmenu(null);
            if (_menuListener != null)
                _menuListener.menuChanged(_parentMenu);
        }
    }

    /**
     * Commands other than back go to the selected item, so they need a valid selected index.
     */
    public void proceedCommand(Command cmd)  {
        if (cmd == null) return;

        if (cmd.id() == 1) { // CMD_BACK
            goToParentMenu();
        } else {
            ((Item)items.elementAt(_selectedIndex)).proceedCommand(cmd);
        }
    }

    public void processSoftKeyCommand(int softkey) {
        proceedCommand(softCommand[softkey]);
    }

    public void setCaptionKey(String key) { this.caption = key; }

}
