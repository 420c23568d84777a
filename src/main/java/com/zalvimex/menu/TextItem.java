/*
 * A menu item holding an ordered list of lines of any object type; it offers no soft commands and
 * ignores every command it receives.
 */
package com.zalvimex.menu;

import java.util.Vector;

/**
 * This class describes a text item
 */
public class TextItem extends Item {

    private String[] _value;
    private Vector lines = null;
    private int current = -1;


    public TextItem(Item.Listener target, int id, String caption)
    {
        super(target, id, caption);
        lines = new Vector();
        current = 0;
    }

    /**
     * Returning null makes the menu use an empty command array, with Back added when the menu has
     * a parent.
     */
    public Command[] availableCommands(int max_num) {
        return null;
    }

    public void proceedCommand(Command cmd) {}

    public String toString() {
        return "com.zalvimex.menu.TextItem(" + this.caption() + ")";
    }

    public void addLine(Object entry) {
        lines.addElement(entry);
    }

    public Object getLine(int index) {
        return lines.elementAt(index);
    }

    public int count() {
        return lines.size();
    }

    public String[] text() { return _value; }

}
