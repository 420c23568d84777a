package com.zalvimex.menu;

/** This is similar to SubmenuItem,
 * but this item has own subitems of type String.
 * It is available to switch between these subitems
 * using left and right arrow keys
 */

public class SwitchItem extends SubmenuItem {

    /** id of current option */
    private int _currentIndex = 0;
    /** total number of options */
    private int _numOptions = 0;
    /** text strings of options */
    private String[] _options = null;

    public SwitchItem(Item.Listener target, int id, String caption) {
        super(target, id, caption);
    }


    /**
     * Resizing creates a new, all-null option array; the current index is stored without a range
     * check.
     */
    public void setCasesNumber(int num_options, int current) {

        this._numOptions    = num_options;
        this._currentIndex  = current;
        this._options       = new String[_numOptions];

    }

    public void setOptions(String[] options) {

        // The current index is kept, unless it is beyond the new length; then it goes back to 0.
        setCasesNumber(options.length, this._currentIndex < options.length ? this._currentIndex : 0);

        for (int i = 0; i < this._numOptions; ++i) {
            this._options[i] = options[i];
        }
    }

    public void setOptionAt(String option, int index) {
        this._options[index] = option;
    }

    public void setCurrentIndex(int index) {
        // Out-of-range values are ignored silently.
        if (index < 0 || index >= this._numOptions) return;
        this._currentIndex = index;
    }

    /**
     * Options stop at the ends without wrapping, and the return value shows whether a move
     * happened.
     */
    public boolean nextOption() {
        if (this._currentIndex < this._numOptions - 1) {
            this._currentIndex++;
            notifyStateChanged();
            return true;
        }
        return false;
    }

    public boolean prevOption() {
        if (this._currentIndex > 0) {
            this._currentIndex--;
            notifyStateChanged();
            return true;
        }
        return false;
    }

    public int currentIndex() { return this._currentIndex; }

    public int optionsNumber() {    return this._numOptions; }

    /**
     * With no options set, this call throws.
     */
    public String currentOption() {    return this._options[this._currentIndex];  }

    public void proceedCommand(Command cmd) {
        // Next and previous are handled here; every other command, select included, goes through
        // the submenu behaviour.
        switch(cmd.id()) {
            case 6: // CMD_SWITCH_NEXT
                this.nextOption();
                break;
            case 7: // CMD_SWITCH_PREV
                this.prevOption();
                break;
            default:
                super.proceedCommand(cmd);
                break;
        }
    }
}
