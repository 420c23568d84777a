/*
 * A score-upload dialog built on UploadScoreDialog, sending to the app's GAME_URL property under
 * the key "hand" at the given position. activate wraps the confirmation text to the dialog width,
 * adds a score line and prepares the connecting caption, so it must run before drawConfirmDialog
 * or drawConnectingDialog read those strings. drawDialog paints the framed box and a bottom strip,
 * and drawTextCommands places the two command labels on that strip. The player's phone and name
 * come from Preferences, and saveScoreTable writes a received table back as two parallel lists.
 */
package cards.rummy.upload;

import cards.Constant;
import cards.Main;

import com.zalvimex.io.Preferences;
import com.zalvimex.util.Locale;
import com.zalvimex.util.RunLoop;

import java.util.Vector;

import jo.mrd.engines.cards.online.UploadScoreDialog;
import jo.mrd.midlet.InvalidJadException;
import jo.mrd.ui.Graphics;

public class OnlineDialog extends UploadScoreDialog{
    /**
     * Value handed back by tickDelay.
     */
    private final long TICK_DELAY = 50;

    private Vector _strings = null;
    private String _waitingString = null;

    // This is the field to store and upload score from game
    public int uploadingScore = 0;

    public OnlineDialog(int position) throws InvalidJadException {
        super(Main.instance().getAppProperty("GAME_URL"), "hand", position);
    }

    public void activate() {
        Constant.sizeChanged(RunLoop.width(), RunLoop.height());
        _strings = RunLoop.stringToVectorForWidth(null, Locale.getLocalizedString("ONLINE_UPLOAD_CONFIRM"), Constant.MENU_DIALOG_W, Constant.fontSPlain);
        // The score line is appended after the wrapped text, so it always shows as the last row.
        _strings.addElement(Locale.getLocalizedString("ONLINE_SCORE") + ": " + this.uploadingScore());
        _waitingString = Locale.getLocalizedString("ONLINE_CONNECTING");
    }

    public long tickDelay(){
        return TICK_DELAY;
    }

    public void sizeChanged(int w, int h) {
        Constant.sizeChanged(w, h);
    }

    protected void drawDialog(Graphics g) {
        g.setColor(0x002000);
        // Right shift by one halves the leftover space, centring the box: a 240 wide screen and
        // 200 wide dialog give x = 20.
        g.fillRect((Constant.SCREEN_W - Constant.MENU_DIALOG_W) >> 1, (Constant.SCREEN_H - Constant.MENU_DIALOG_H) >> 1, Constant.MENU_DIALOG_W, Constant.MENU_DIALOG_H);
        g.setColor(0x00BF00);
        g.drawRect((Constant.SCREEN_W - Constant.MENU_DIALOG_W) >> 1, (Constant.SCREEN_H - Constant.MENU_DIALOG_H) >> 1, Constant.MENU_DIALOG_W, Constant.MENU_DIALOG_H);
        g.setColor(0xAC004000);
        // A 16 pixel strip along the bottom edge, where drawTextCommands puts its labels.
        g.fillRect(0, Constant.SCREEN_H - 16, Constant.SCREEN_W, 16);
    }

    protected void drawConfirmDialog(Graphics g) {
        g.setFont(Constant.fontSPlain);
        g.setColor(0xFFFFFF);
        // Centres the text block vertically: three lines in a font 12 high take 3 × 14 = 42
        // pixels, so on a 320 high screen the first line starts at (320 − 42) / 2 = 139.
        int y = (Constant.SCREEN_H - (Constant.fontSPlain.getHeight() + 2) * _strings.size())>>1;
        for(int i = 0; i < _strings.size(); i++){
            g.drawString((String)_strings.elementAt(i), Constant.SCREEN_W>>1, y, Graphics.TOP|Graphics.HCENTER);
            y += Constant.fontSPlain.getHeight() + 2;
        }

        drawTextCommands(g, "CMD_OK", "CMD_CLOSE");
    }

    protected void drawConnectingDialog(Graphics g) {
        String s = _waitingString;
        // x is measured with three dots already added, so the text keeps its place while the dots
        // grow.
        int x = (Constant.SCREEN_W-Constant.fontSPlain.stringWidth(s+"..."))>>1;
        // connectingCounter % 4 yields zero to three dots, and a counter of 6 shows two.
        for(int i = 0; i < connectingCounter%4; i++){
            s += '.';
        }
        g.setFont(Constant.fontSPlain);
        g.setColor(0xFFFFFF);
        g.drawString(s, x, (Constant.SCREEN_H - Constant.fontSPlain.getHeight())>>1, Graphics.TOP|Graphics.LEFT);

        drawTextCommands(g, "", "CMD_CLOSE");
    }

    public String accountPhone() {
        // No default is passed here, unlike the name lookup below, which falls back to an empty
        // string.
        return Preferences.getInstance().getString("PPHONE");
    }

    public String uploadingName(){
        return Preferences.getInstance().getString("PNAME", "");
    }

    public int  uploadingScore(){
        return this.uploadingScore;
    }

    /**
     * Entries with a null or empty name are skipped together with their score, so the lists stay
     * paired: names {"A", "", "B"} and scores {5, 7, 3} store ["A", "B"] and ["5", "3"]. score
     * must be at least as long as name.
     */
    public void saveScoreTable(String[] name, int[] score){
        Vector n = new Vector();
        Vector s = new Vector();
        for(int i = 0; i < name.length; i++){
            if(name[i] != null && !name[i].equals("")){
                n.addElement(name[i]);
                s.addElement(score[i]+"");
            }
        }

        Preferences.getInstance().putList(n, "NAME");
        Preferences.getInstance().putList(s, "SCORE");
    }

    /**
     * Null or empty keys draw nothing, so "" leaves a slot blank. The left label is anchored
     * bottom-left and the right label bottom-right, one pixel in from the edges.
     */
    public static void drawTextCommands(Graphics g, String s1, String s2) {
        RunLoop.getInstance().resetClip(g);
        g.setFont(Constant.fontSPlain);
        g.setColor(0xFFFFFF);
        if (s1 != null && !s1.equals(""))
            g.drawString(Locale.getLocalizedString(s1), 1, Constant.SCREEN_H - 1, Graphics.BOTTOM | Graphics.LEFT);
        if (s2 != null && !s2.equals(""))
            g.drawString(Locale.getLocalizedString(s2), Constant.SCREEN_W - 1, Constant.SCREEN_H - 1, Graphics.BOTTOM | Graphics.RIGHT);
    }    
}
