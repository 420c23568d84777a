package cards.rummy.menu;

import jo.mrd.ui.Font;
import jo.mrd.util.Point;
import jo.mrd.util.Variables;

/**
 *  Contains some constants using which the look and feel of the menu system is controlled.
 *
 */
public interface MenuConstants {
	/**
	 *  These constants decide about the look of the menu components. Most of them are read from
	 *  the variables file.
	 *
	 */

	public static Font		fontNBold		= Font.getFont(0, 0, 8);
	/**
	 * Row height follows the bold font, so changing that font changes the menu layout.
	 */
	public static int		MENU_ITEM_H		= fontNBold.getHeight();		//  Each row of menu items is so tall.
	/**
	 * These values are read from the variables file when the interface is initialised.
	 */
	public static Point		MARKER_MENU_ITEMS	= Variables.getPoint("MARKER_MENU_ITEMS");
	public static int		START_Y				= Variables.getInt("START_Y");
	public static int		ITEM_H_SPACE		= Variables.getInt("ITEM_H_SPACE");	//  Gap between rows of option items.
	public static int		START_COLOR 		= Variables.getColor("START_COLOR");
	public static int		END_COLOR			= Variables.getColor("END_COLOR");
}
