package com.zalvimex.menu;

/**
 *
 * This class represents the tree-like items,
 * performing an unlimited nesting.
 */

public class SubmenuItem extends Item {

    private Menu _submenu; // submenu of this item

    public SubmenuItem(Item.Listener target, int id, String caption) {
        super(target, id, caption);
    }

    public Menu menu() { return _submenu; }

    public void setMenu(Menu subMenu) { _submenu = subMenu; }

    /* Overrides the basic method sendAction from the component class */

    public void sendAction() {
        // The action reaches the target before the submenu opens. The parent link is set at
        // opening time, so the submenu's Back leads to the menu that opened it.
        super.sendAction();
        if (_parent != null && _submenu != null) {
            _submenu.setParentMenu(_parent);
            _parent.activateSubmenu(_submenu);
        }
    }
}
