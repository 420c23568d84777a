package com.zalvimex.menu;

import com.zalvimex.util.EditHelper;

import java.util.Hashtable;

/**
 *
 * This class describes editable
 * item. It is used as text box, or number entering.
 */
public class EditItem extends SubmenuItem implements EditHelper.EditableItem {

    String value         = null;
    String prevValue     = null;
    public EditHelper helper = null;
    public int caretPos = 0;

    public boolean inEdit     = false;
    boolean canChangeInput  = false;

    /** Text input modes */
    int inputMode  = 1;
    int maxChars   = 12;

    /**
     * Each edit item holds its own command objects, and Menu compares them by key when it decides
     * whether a soft key changed.
     */
    Command editStart  = new Command(3); // CMD_EDIT_START
    Command editSave   = new Command(4); // CMD_EDIT_SAVE
    Command editCancel = new Command(5); // CMD_EDIT_CANCEL
    Command editClear  = new Command(8); // CMD_EDIT_CLEAR

    public EditItem(Item.Listener target, int tag, String caption) {
        super(target, tag, caption);
        value = "";

        helper = new EditHelper(this);
    }

    public void setString(String str) { value = str; }

    /**
     * The character is always appended at the end of the value; caretPos is not read here.
     */
    public void insertCharAtCaret(char ch) {
        value = new StringBuffer(value).append(ch).toString();
    }

    /**
     * This replaces the last character; on an empty value it does nothing instead of inserting.
     */
    public void setCharAtCaret(char ch) {
        if (value.length() == 0) return;
        StringBuffer buf = new StringBuffer(value);
        buf.deleteCharAt(buf.length()-1);
        value = buf.append(ch).toString();
        setString(value);
    }

    /**
     * This removes the last character and does nothing when the value is empty.
     */
    void deleteCharAtCaret() {
        if (value.length() == 0) return;
        StringBuffer buf = new StringBuffer(value);
        buf.deleteCharAt(buf.length()-1);
        setString(buf.toString());
    }

    // interface methods

    public String text() { return value; }

    public int inputMode() { return inputMode; }
    public void setInputMode(int inputMode) { this.inputMode = inputMode; }

    public int maxChars() { return maxChars; }
    public void setMaxChars(int maxChars) { this.maxChars = maxChars; }

    /**
     * Entering edit mode is refused when the target does not validate this item; leaving edit mode
     * is always allowed. The listener is notified only on a real change.
     */
    public void setInEdit(boolean inEdit) {
        if (inEdit == this.inEdit) return;
        // check aviability of edit mode (via target)
        if (inEdit) {
            if (!_target.validateMenuItem(this)) return;
        }
        this.inEdit = inEdit;
        notifyStateChanged();
    }

    // overrided functions of Item
    public Command[] availableCommands(int max_num) {
        // The array has max_num slots and unused ones stay null, so max_num must be at least 3 or
        // writing slot 2 throws.
        Command[] list = new Command[max_num];
        if (!inEdit) {
            list[2] = editStart;
        } else {
            // put softcommands according to available screen height
            if (max_num > 2) {
                // With three or more slots, cancel goes to slot 0 and save to slot 2; with fewer,
                // only save is shown, and slot 1 always holds clear.
                list[0] = editCancel;
                list[2] = editSave;
            } else {
                list[0] = editSave;
            }
            list[1] = editClear;
        }

        return list;
    }

    public void proceedCommand(Command cmd) {
        // The base call runs first, so a select command still sends the action here.
        super.proceedCommand(cmd);
        switch(cmd.id()) {
            case 3: // CMD_EDIT_START
                prevValue = value;
                setInEdit(true);
                break;
            // Cancel restores the saved value and then falls through to the save case to leave
            // edit mode.
            case 5: // CMD_EDIT_CANCEL
                value = prevValue;
            case 4: // CMD_EDIT_SAVE
                setInEdit(false);
                break;
            case 8: // CMD_EDIT_CLEAR
                // This case falls through into default, which only breaks.
                if (inEdit) deleteCharAtCaret();
            default:
                break;
        }
    }

    public boolean canChangeInputMode() { return canChangeInput; }
    public boolean isInEdit()           { return inEdit; }

    // hashTable implementation for key assignement
    public Hashtable getCustomKeymap() { return null; }

}
