package com.zalvimex.menu;

/**
 *
 * This class describes all aviable universal
 * commands, that can interpreted
 * by devices menu and menu items.
 */
public class Command {
    /**
     * Command ids index this array, so an id must lie in 0..8; the id-based switch statements
     * elsewhere depend on this order.
     */
    public final static String[] keys = {"CMD_SELECT", "CMD_BACK", "CMD_EXIT",
                                 "CMD_EDIT_START", "CMD_EDIT_SAVE", "CMD_EDIT_CANCEL",
                                 "CMD_SWITCH_NEXT", "CMD_SWITCH_PREV", "CMD_EDIT_CLEAR"};

    private int _id;
    private String _key;

    public Command(int id) {
        _id = id;
        // The key starts as the array entry for the id and can later be replaced by setKey, while
        // the id stays fixed.
        _key = keys[id];
    }

    public int id() { return _id; }
    public String key() { return _key; }
    public void setKey(String key)  { _key = key; }

    public String toString() {
        return "com.zalvimex.menu.Command(" + _key + ")";
    }

}
