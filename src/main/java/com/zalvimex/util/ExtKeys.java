package com.zalvimex.util;

import javax.microedition.lcdui.Canvas;

/**
 * Turns device key codes into the ids the scenes switch on: -1 up, -2 down, -3 left, -4 right,
 * -5 fire, -6 left soft, -7 right soft, -8 clear.
 */
public final class ExtKeys
{
    /**
     * The canvas whose game actions decide the direction and fire keys; set by RunLoop.init.
     */
    public static Canvas keyHelper = null;

    /**
     * Order matters: index i becomes id -1 - i, so UP gives -1 and FIRE gives -5.
     */
    private static final int[] ACTIONS = { Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE };

    private ExtKeys()
    {
    }

    /**
     * Soft and clear keys keep their codes; any other key is read by its game action. A key with
     * no game action is returned unchanged.
     */
    public static int parseGameKey(int keyCode)
    {
        // Soft and clear keys are returned before getGameAction is asked about them.
        if (keyCode == -6 || keyCode == -7 || keyCode == -8)
            return keyCode;
        // Stays 0, which matches no action, when keyHelper is unset or the code is unknown. The
        // key is then returned as is.
        int action = 0;
        try
        {
            action = keyHelper.getGameAction(keyCode);
        }
        catch (Exception e)
        {
        }
        for (int i = 0; i < ACTIONS.length; i++)
        {
            if (action == ACTIONS[i])
                return -1 - i;
        }
        return keyCode;
    }

    /**
     * Like parseGameKey, but the keypad digits, '#' and '*' stay as they are, for text entry.
     */
    public static int parseGeneralKey(int keyCode)
    {
        if ((keyCode >= '0' && keyCode <= '9') || keyCode == '#' || keyCode == '*')
            return keyCode;
        return parseGameKey(keyCode);
    }

    /**
     * A key code that parses back to the given id.
     */
    public static int deparseGeneralKey(int id)
    {
        // Only the five action ids map back. The others are already codes that parseGameKey
        // returns unchanged.
        if (id <= -1 && id >= -5)
        {
            try
            {
                return keyHelper.getKeyCode(ACTIONS[-1 - id]);
            }
            catch (Exception e)
            {
            }
        }
        return id;
    }
}
