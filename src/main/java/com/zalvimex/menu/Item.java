package com.zalvimex.menu;

/**
 *
 * This class is simpliest element of menu descriptions,
 * accepting all elementary events and
 * triggering effects according to them
 *
 */
public class Item {

    /**
     * Callers supply the caption text, enabled state, action handling and change notification
     * through this interface.
     */
    public interface Listener {
        String titleForMenuItem(Item item);
        boolean validateMenuItem(Item item);
        void processAction(Item item);
        void itemStateChanged(Item item);
    }

    /** Menu variables */

    protected Listener _target;         // menu listener
    private int _tag;            // tag  number
    private String _caption;            // item captionKey (might be a key of locale)
    protected Menu _parent;              // parent menu
    public Command selectCommand;

    public Item(Listener target, int id, String caption)
    {
        _target = target;
        selectCommand = new Command(0); // CMD_SELECT
        // An empty caption is kept as null.
        if ((caption == null) || caption.length() == 0) {
            _caption = null;
        } else {
            _caption = caption;
        }
        _tag = id;
    }

    public void setSelectCommandCaption(String caption) {
        selectCommand.setKey(caption);
    }

    public void setTag(int tag) {
        _tag = tag;
    }

    public void setParent(Menu menu) { // sets the menu where the item is contained
        _parent = menu;
    }


    public final String captionKey() {
        return _caption;
    }

    // Set key for direct access.
    public void setCaptionKey(String key) { _caption = key; }

    /**
     * caption() and isEnabled() call the target without a null check, so they need a non-null
     * target.
     */
    public final String caption() {
        return _target.titleForMenuItem(this);
    }

    public final int tag() {
        return _tag;
    }

    public final Menu parent() {
        return _parent;
    }

    public final boolean isEnabled() {
        return _target.validateMenuItem(this);
    }


    /* Sends events to target when an item is selected */


    public void sendAction() {
        if (_target != null) _target.processAction(this);
    }

    /**
     * After the target is told, the parent menu recomputes its soft keys, because a state change
     * can alter the item's commands.
     */
    public void notifyStateChanged() {
        if (_target != null) _target.itemStateChanged(this);
        if (_parent != null) _parent.checkCommandsChanged();
    }


    public Command[] availableCommands(int max_num) {
        // Only slot 0 is filled; the remaining slots stay null.
        Command[] list = new Command[max_num];
        list[0] = selectCommand;
        return list;
    }

    public void proceedCommand(Command cmd) {
        if (cmd.id() == 0) { // CMD_SELECT
            sendAction();
        }
    }
}
