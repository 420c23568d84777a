/*
 * Runs a one-off splash scene, created lazily as a singleton. It first asks whether sound should
 * be on, then fades a logo in and out, then fades the splash images and the localized menu title,
 * and finally switches to the scene from the inherited next-scene callback. activate loads
 * resources and resets to the prompt, tick drives the fades every 50 ms, paint draws the current
 * state, and key or touch input answers the prompt or skips ahead.
 */
package jo.mrd.adapter.splash;

import com.zalvimex.media.ExtSound;
import com.zalvimex.menu.Command;
import com.zalvimex.menu.Menu;
import com.zalvimex.ui.ExtCanvas;
import com.zalvimex.util.ExtKeys;
import com.zalvimex.util.Locale;
import com.zalvimex.util.RunLoop;

import jo.mrd.ui.Font;
import jo.mrd.ui.Graphics;
import jo.mrd.ui.Image;
import jo.mrd.util.Color;
import jo.mrd.util.Utilities;

public class FadeSplash extends Splash {
    private static FadeSplash _instance = null;
    /**
     * Only 0, 1 and 4 are ever assigned; tick animates only 1 and 4, so state 0 stays until a key
     * arrives.
     */
    private byte _state; // 0: ask for sound, 1: logo, 4: splash images
    public static Image imageMenuTitleEn = null;
    public static Image imageMenuTitleAr = null;
    private boolean _isShowing = true;
    /**
     * Passed to paint's final black fill over states 1 and 4: 255 hides the picture completely and
     * 0 shows it fully.
     */
    private int _opacity = 255;
    // Fonts
    protected Font fontNPlain;
    protected Font fontNBold;
    protected Font fontSPlain;
    protected Font FONT_GRAY_PLAIN;

    public static FadeSplash instance() {
        if (_instance == null)
            _instance = new FadeSplash();
        return _instance;
    }

    private FadeSplash() {
    }

    private Image _imageMrd;
    private Image[] _imageSplash = null;
    private String[] _stringSplash = null;

    // Scene life cycle
    public void activate() {
        if (imageMenuTitleEn == null)
            imageMenuTitleEn = Image.createImage("/menu_title_en.png");
        if (imageMenuTitleAr == null)
            imageMenuTitleAr = Image.createImage("/menu_title_ar.png");
        fontNPlain = Font.getFont(0, 0, 16);
        fontNBold = Font.getFont(0, 1, 16);
        fontSPlain = Font.getFont("/command.map", 0);
        FONT_GRAY_PLAIN = Font.getFont("/font.map", Color.GRAY, 5);
        if (_imageMrd == null)
            _imageMrd = Image.createImage("/logo.png");
        // Create splash images
        if (_stringSplash != null) {
            // The paths come from setSplash, so it has to be called before activate for any splash
            // image to load; a null path leaves a null slot that paint skips.
            _imageSplash = new Image[_stringSplash.length];
            for (int i = 0; i < _stringSplash.length; ++i) {
                if (_stringSplash[i] != null)
                    _imageSplash[i] = Image.createImage(_stringSplash[i]);
            }
        }
        // States
        _state = 0;
        // Slots 0 and 1 back the left and right touch regions tested in pressItemAt; slot 0 is
        // cleared again when the user declines sound.
        Menu.softCommand[0] = new Command(0);
        Menu.softCommand[1] = new Command(1);
    }

    public long tickDelay() {
        return 50L;
    }

    public void tick() {
        switch (_state) {
        case 1:
        case 4:
            if (_isShowing) {
                // Each tick moves the opacity by 17, so 255 to 0 takes 15 ticks, about 750 ms at
                // the 50 ms delay; the sleep calls then add a 1500 ms pause with the picture fully
                // shown and a 500 ms pause once it is black again.
                if ((_opacity -= 17) <= 0) {
                    _opacity = 0;
                    Utilities.sleep(1500L);

                    _isShowing = false;
                }
            } else {
                if ((_opacity += 17) >= 255) {
                    Utilities.sleep(500L);

                    _isShowing = true;
                    _opacity = 255;
                    // Opacity and _isShowing are reset first, so state 4 starts from black and
                    // fades in the same way the logo did.
                    switch (_state) {
                    case 1:
                        // After logo
                        _state = 4;
                        break;
                    // The second fade cycle ends the splash, so setNextScene must have been called
                    // by now.
                    case 4:
                        // After splash images
                        RunLoop.getInstance().setCurrent(_next.nextScene());
                        break;
                    }
                }
            }
            break;
        }
    }

    public void paint(final Graphics ag) {
        int cw = ExtCanvas.width();
        int ch = ExtCanvas.height();
        int midX = cw >> 1;
        int midY = ch >> 1;
        switch (_state) {
        case 0:
            ag.fillRect(0, 0, cw, ch, 255, Color.BLACK);
            ag.setColor(Color.WHITE);
            ag.setFont(fontNBold);
            ag.drawString(Locale.getLocalizedString("ID_ASK_SOUND"), midX, midY, Graphics.TOP | Graphics.HCENTER);

            ag.setFont(fontNPlain);
            // Label positions depend on two exact screen sizes; on any other size Yes sits
            // bottom-left and No bottom-right, matching the left (-6) and right (-7) touch regions
            // in pressItemAt.
            if (cw == 800 && ch == 352)
                ag.drawString(Locale.getLocalizedString("CMD_YES"), cw, 0, Graphics.TOP | Graphics.RIGHT);
            else if (cw == 320 && ch == 240)
                ag.drawString(Locale.getLocalizedString("CMD_YES"), cw - 1, ch - 1, Graphics.BOTTOM | Graphics.RIGHT);
            else
                ag.drawString(Locale.getLocalizedString("CMD_YES"), 1, ch - 1, Graphics.BOTTOM | Graphics.LEFT);

            if (cw == 320 && ch == 240)
                ag.drawString(Locale.getLocalizedString("CMD_NO"), cw, 0, Graphics.TOP | Graphics.RIGHT);
            else
                ag.drawString(Locale.getLocalizedString("CMD_NO"), cw - 1, ch - 1, Graphics.BOTTOM | Graphics.RIGHT);

            break;
        case 1:
            ag.fillRect(0, 0, cw, ch, 255, Color.WHITE);
            ag.drawImage(_imageMrd, midX, midY, Graphics.HCENTER | Graphics.VCENTER);
            ag.fillRect(0, 0, cw, ch, _opacity, Color.BLACK);
            break;
        case 4:
            ag.fillRect(0, 0, cw, ch, 255, Color.WHITE);
            // All splash images share the same centre, so later entries cover earlier ones; the
            // title then goes at a quarter of the screen height, picked by text direction.
            for (int i = 0; i < _imageSplash.length; ++i)
                if (_imageSplash[i] != null)
                    ag.drawImage(_imageSplash[i], midX, midY, Graphics.HCENTER | Graphics.VCENTER);
            if (Locale.isRightToLeft())
                ag.drawImage(imageMenuTitleAr, ExtCanvas.halfWidth(), ExtCanvas.halfHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            else
                ag.drawImage(imageMenuTitleEn, ExtCanvas.halfWidth(), ExtCanvas.halfHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            ag.fillRect(0, 0, cw, ch, _opacity, Color.BLACK);
            break;
        }
    }

    // Scene handling

    public void sizeChanged(int w, int h) {
    }

    public void keyPressed(int keyCode) {
        switch (ExtKeys.parseGeneralKey(keyCode)) {
        // On the prompt this declines sound and removes the left soft command; in any later state
        // it skips the remaining fades and goes straight to the next scene.
        case -7:
            if (_state != 0) {
                RunLoop.getInstance().setCurrent(_next.nextScene());
                return;
            }
            ExtSound.setEnabled(false);
            _state = 1;
            Menu.softCommand[0] = null;
            break;
        // Both codes accept sound, but only while the prompt is showing.
        case -6:
        case -5:
            if (_state == 0) {
                ExtSound.setEnabled(true);
                _state = 1;
            }
            break;
        }
    }

    public void keyReleased(int keyCode) {
    }

    public void keyRepeated(int keyCode) {
    }

    public void pointerDragged(int x, int y) {
    }

    public void pointerPressed(int x, int y) {
        pressItemAt(x, y);
    }

    public void pointerReleased(int x, int y) {
    }

    /**
     * Only touches in a bottom strip as tall as the bold font count; the left label's width fires
     * -6, the right label's width fires -7, and a strip centred on slot 2's label fires -10,
     * checked in that order with the first hit winning.
     */
    private boolean pressItemAt(final int x, final int y) {
        if (y < scaledValue(ExtCanvas.height() - fontNBold.getHeight()))
            return false;
        if (Menu.softCommand[0] != null) {
            if (x <= fontNBold.stringWidth(Locale.getLocalizedString(Menu.softCommand[0].key()))) {
                keyPressed(ExtKeys.deparseGeneralKey(-6));
                return true;
            }
        }
        if (Menu.softCommand[1] != null) {
            if (x >= ExtCanvas.width() - fontNBold.stringWidth(Locale.getLocalizedString(Menu.softCommand[1].key()))) {
                keyPressed(ExtKeys.deparseGeneralKey(-7));
                return true;
            }
        }
        if (Menu.softCommand[2] != null) {
            if ((x >= ExtCanvas.halfWidth() - (fontNBold.stringWidth(Locale.getLocalizedString(Menu.softCommand[2].key())) >> 1))
                    && (x <= ExtCanvas.halfWidth() + (fontNBold.stringWidth(Locale.getLocalizedString(Menu.softCommand[2].key())) >> 1))) {
                keyPressed(ExtKeys.deparseGeneralKey(-10));
                return true;
            }
        }
        return false;
    }

    /**
     * Returns its input unchanged, so the touch strip height is in raw screen pixels.
     */
    public int scaledValue(final int value) {
        return value;
    }

    /**
     * Lets the next activate reload the logo, splash images and fonts; the static title images and
     * the paths from setSplash are kept.
     */
    public void deactivate() {
        _imageMrd = null;
        if (_imageSplash != null) {
            for (int i = 0; i < _imageSplash.length; ++i) {
                _imageSplash[i] = null;
            }
            _imageSplash = null;
        }
        fontNPlain = null;
        fontNBold = null;
        fontSPlain = null;
        FONT_GRAY_PLAIN = null;
    }

    public void setSplash(final String[] strings) {
        _stringSplash = strings;
    }

}
