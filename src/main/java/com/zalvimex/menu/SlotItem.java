/*
 * A submenu item that also carries a position number and a string value, read through final
 * getters.
 */
package com.zalvimex.menu;

public class  SlotItem extends SubmenuItem {

    private int _position;
    private String _value;

    public SlotItem(Item.Listener target, int id, String caption) {
        super(target, id, caption);
    }

    public final int position() { return _position; }
    public final String value()       { return _value; }
}
