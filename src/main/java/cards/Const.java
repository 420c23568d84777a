/*
 * Holds a loading-bar height read from Variables for each instance, a colour value, and two static
 * item colours.
 */
package cards;

import jo.mrd.util.Variables;

public class Const
{
	public int   LOADING_BAR_H          = Variables.getInt("LOADING_BAR_H");
	public int   COLOR_2                = 1922674;

	/**
	 * Yellow light
	 */
	public static int RGB_ITEM        = 0xFFD400;
	/**
	 * Dark red
	 */
	public static int RGB_ITEM_HLITE  = 0xAF0000;

}
