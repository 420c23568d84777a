/*
 * Holds screen-based layout sizes, which stay zero until sizeChanged runs, and three fonts loaded
 * from map files when the class initializes.
 */
package cards;

import jo.mrd.ui.Font;

public class Constant
{
    public static int        SCREEN_W, SCREEN_H;
    public static int        MENU_DIALOG_W, MENU_DIALOG_H;
    public static int        LOADING_BAR_W;

    public static Font       fontNPlain = Font.getFont("/font.map", 0);
    public static Font       fontTPlain = Font.getFont("/font_text.map", 0);
    public static Font       fontSPlain = Font.getFont("/command.map", 0);
    
    
    public static void sizeChanged(int w, int h) {
        SCREEN_W = w;
        SCREEN_H = h;
        // Example: a 240x320 screen gives a 180x128 menu dialog and a 120-wide loading bar.
        MENU_DIALOG_W = SCREEN_W * 3 / 4;
        MENU_DIALOG_H = SCREEN_H * 2 / 5;
        LOADING_BAR_W = SCREEN_W >> 1;
     }
}
