package com.zalvimex.menu;

import com.zalvimex.xml.XmlNode;

public class MenuFactory {

    /**
     * Recursive building of the root menu and submenus on each
     * @param   root_node     root node of xml tree
     * @param   menuListener  listener that implements the Menu.Listener interface
     * @param   itemListener  listener that implements the Item.Listener interface
     * */
    public static Menu buildMenu(XmlNode root_node, Menu.Listener menuListener , Item.Listener itemListener) {
        // The result is null unless the node is named "menu", compared without regard to case.
        Menu root = null;

        /** If root_node tag name equals "menu" then create a root menu with properties
         * received from xml
         * */
        if(root_node != null && root_node.getName().toLowerCase().equals("menu")) {
            root = new Menu(menuListener);
            if(root_node.getAttribute("id") != null) root.setID(root_node.getAttribute("id"));
            if(root_node.getAttribute("caption") != null) root.setCaptionKey(root_node.getAttribute("caption"));

        } else {
            return root;
        }

        XmlNode root_child_node[] = null;

        // Only child nodes tagged "item" become entries; other children are used only as submenu
        // sources.
        if ( root_node.isLeaf() == false  &&  root_node.childrenCount() > 0 )
        {
            /** Get child tags of root tag */

            root_child_node = root_node.getChildByTag( "item" );

            /** Go through the child tag of the root tag */
            for ( int i = 0; i < root_child_node.length; ++i )
            {
                XmlNode itemNode = root_child_node[i];

                /** Get attributes of itemNode */
                String caption =  itemNode.getAttribute( "caption" );
                // A missing action gives tag -1; an action that is not a number makes parseInt
                // throw, and the whole build fails.
                int action     = -1;
                String cmd     = itemNode.getAttribute( "cmd" );

                /** Try to get action and parse it */
                if(itemNode.getAttribute("action") != null) {
                    action = Integer.parseInt(itemNode.getAttribute("action"));
                }

                /** If itemNode has no attribute type or it equals "item" */
                if(itemNode.getAttribute("type") == null || itemNode.getAttribute("type").equals("item")) {

                    /** Create a new item obtained attributes*/
                    Item newItem = new Item(itemListener, action, caption);

                    /** Set select command caption */
                    if(cmd != null) newItem.setSelectCommandCaption(cmd);

                    /** Add new item to the root menu */
                    root.addItem(newItem);
                } else if(itemNode.getAttribute("type").equals("submenu")) {
                /** Else if itemNode has got attribute type and it equals "submenu" */

                    /** Get new root_node */
                    XmlNode root_node_temp = root_node.getChildById(itemNode.getAttribute("menu"));

                    // The submenu node is looked up by the item's "menu" attribute among the
                    // root's children. When it is not found, an empty menu with the same listener
                    // is used.
                    Menu newMenu;
                    if(root_node_temp != null)
                        /** Build submenu from root_node_temp recursively */
                        newMenu = buildMenu(root_node_temp, menuListener, itemListener);
                    else
                        newMenu = new Menu(menuListener);

                    /** Create a SubmenuItem based on the root menu */
                    SubmenuItem submenuItem = new SubmenuItem(itemListener, action, caption);

                    /** Set new menu to the submenuItem */
                    submenuItem.setMenu(newMenu);

                    /** Add the submenuItem to the root menu */
                    root.addItem(submenuItem);

                } else if(itemNode.getAttribute("type").equals("edititem")) {
                    // The value defaults to an empty string, so text() never returns null for
                    // built edit items.
                    EditItem newEditItem = new EditItem(itemListener ,action, caption);
                    String value = "";
                    if(itemNode.getAttribute("value") != null) {
                        value = itemNode.getAttribute("value");
                    }
                    newEditItem.setString(value);
                    root.addItem(newEditItem);

                } else if(itemNode.getAttribute("type").equals("switchitem")
                            || itemNode.getAttribute("type").equals("slotitem")) {
                    // reserved
                }

            }
        }


        return root;
    }
}
