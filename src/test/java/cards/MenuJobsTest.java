package cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Objects;
import java.util.Vector;
import java.util.function.Supplier;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Jobs 2-5 and 8 (splash, main menu, options, help/about, exit), driven by keys as a user does.
 * Each test starts a fresh MIDlet; Host.restart keeps the record store.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
    static final String CONSTANTS = "cards.rummy.menu.MenuConstants";
    static final String MENU = "com.zalvimex.menu.Menu", PREFS = "com.zalvimex.io.Preferences", TEXT = "com.zalvimex.menu.TextItem";

    /** A fresh MIDlet waiting on the splash's sound question; returns the splash. */
    static Object splash() {
        if (Host.midlet == null) Host.start();
        else Host.restart();
        // The wait below compares by identity, so this must be the same instance the run loop
        // shows.
        Object splash = Host.call("jo.mrd.adapter.splash.FadeSplash", null, "instance");
        Host.waitFor(() -> Host.scene() == splash, 20000);
        return splash;
    }

    static Object mainMenu() {
        // Reads the field rather than calling instance(), so the test thread never creates the
        // menu itself.
        return Host.staticField("cards.rummy.menu.MainMenu", "_instance");
    }

    /** Waits for the run loop to work on the main menu (by class: MainMenu.instance() is lazy, not thread-safe). */
    static Object awaitMenu() {
        Host.waitFor(() -> Host.isScene("cards.rummy.menu.MainMenu"), 20000);
        // The class check alone could pass on another MainMenu; this pins the shown scene to the
        // instance in _instance.
        assertSame(mainMenu(), Host.scene());
        return Host.field(mainMenu(), "_rootMenu");
    }

    /** Answers the splash with the given key, skips the fades with right soft; returns the root menu. */
    static Object menu(int answer) {
        splash();
        Host.keys(answer, Host.SOFT_RIGHT);
        return awaitMenu();
    }

    /** Keys are dispatched on the emulator's event thread: waits up to 3 s, then asserts. */
    static void is(String what, Object expected, Supplier<Object> actual) {
        try {
            Host.waitFor(() -> Objects.equals(expected, actual.get()), 3000);
        } catch (AssertionError e) {
            // Re-reads the value after a timeout, so the failure message names what was checked
            // and shows the value it has now.
            assertEquals(what, expected, actual.get());
        }
    }

    static Object pref(String key) {
        return Host.call(PREFS, Host.call(PREFS, null, "getInstance"), "getString", key);
    }

    static Object current(Object root) {
        return Host.call(MENU, root, "currentSubmenu");
    }

    static Object selected(Object menu) {
        return Host.call(MENU, menu, "selectedIndex");
    }

    static Object submenu(Object root, String caption) {
        return Host.call("com.zalvimex.menu.SubmenuItem", Host.call(MENU, root, "findItem", caption), "menu");
    }

    static Object item(Object menu, int i) {
        // Row order of the options menu: 0 Online, 1 sound, 2 language, 3 meld, 4 rounds, 5
        // players, 6 name, 7 phone.
        return ((Vector<?>) Host.field(menu, "items")).get(i);
    }

    static Object soundOn() {
        return Host.call("com.zalvimex.media.ExtSound", null, "isEnabled");
    }

    /** Splash: "yes" turns sound on and the fades open the menu; "no" turns it off and right soft skips. */
    @Test
    public void a_splashAsksSoundThenOpensTheMenu() {
        splash();
        Host.key(Host.FIRE);
        is("yes stored", "1", () -> pref("EXTSOUND"));
        assertEquals(true, soundOn());
        awaitMenu(); // the logo and splash images fade by themselves

        Object splash = splash();
        Host.key(Host.SOFT_RIGHT);
        is("no stored", "0", () -> pref("EXTSOUND"));
        assertEquals(false, soundOn());
        // After "no" the logo is still fading, so the second right soft is what skips it.
        assertSame("fading the logo", splash, Host.scene());
        long t = System.currentTimeMillis();
        Host.key(Host.SOFT_RIGHT);
        awaitMenu();
        // The limit is well under the ~7 s of fades, so passing shows the fades were skipped.
        assertTrue("skipped, not faded (the fades take ~7 s)", System.currentTimeMillis() - t < 3000);
    }

    /** Main menu: five items; up/down loop; fire, left soft and right select; Back returns to the root. */
    @Test
    public void b_mainMenuNavigatesAndOpensSubmenus() {
        Object root = menu(Host.SOFT_RIGHT);
        String[] captions = {"ID_PLAY", "ID_OPTIONS", "ID_HELP", "ID_ABOUT", "ID_EXIT"};
        assertEquals(captions.length, ((Vector<?>) Host.field(root, "items")).size());
        for (int i = 0; i < captions.length; i++)
            assertEquals(captions[i], Host.call("com.zalvimex.menu.Item", item(root, i), "captionKey"));
        assertEquals(0, selected(root));
        Host.keys(Host.UP);
        // There are five items, so up from 0 wraps to 4 and down from 4 wraps back to 0.
        is("up loops to the last item", 4, () -> selected(root));
        Host.keys(Host.DOWN);
        is("down loops to the first item", 0, () -> selected(root));
        Host.keys(Host.DOWN);
        is("down", 1, () -> selected(root));
        Object options = submenu(root, "ID_OPTIONS");
        // Each pass opens Options and goes Back. The root keeps index 1 selected, so the next key
        // opens Options again.
        for (int select : new int[] {Host.FIRE, Host.SOFT_LEFT, Host.RIGHT}) {
            Host.keys(select);
            is("key " + select + " opens Options", options, () -> current(root));
            Host.keys(Host.SOFT_RIGHT);
            is("Back returns to the root", root, () -> current(root));
            assertEquals(1, selected(root));
        }
        assertSame(mainMenu(), Host.scene());
    }

    static Object index(Object options, int i) {
        return Host.call("com.zalvimex.menu.SwitchItem", item(options, i), "currentIndex");
    }

    static Object text(Object options, int i) {
        return Host.call("com.zalvimex.menu.EditItem", item(options, i), "text");
    }

    /** A tap on the middle of the options row i. */
    static void tapRow(int i) {
        Object row = ((Object[]) Host.staticField("cards.rummy.menu.MenuViewer", "recOptions"))[i];
        // Taps at x 320 and the row's vertical middle: y 100 with height 40 gives 120, using
        // integer division.
        Host.tap(320, (Integer) Host.field(row, "y") + (Integer) Host.field(row, "height") / 2);
    }

    /** Options: every option changed by keys or taps is stored at once and read back at the next start. */
    @Test
    public void c_optionsAreKeptAcrossARestart() {
        // The right soft answer stores sound off, so turning sound on in step 1 is a real change.
        Object first = menu(Host.SOFT_RIGHT); // sound off
        Host.keys(Host.DOWN, Host.FIRE);
        is("Options open", submenu(first, "ID_OPTIONS"), () -> current(first));
        // The finally below stops the server, because this class has no @After. The next
        // startServer asserts that the port is free.
        OnlineScoresTest.startServer(); // a tap on the Online row loads the scores, then a new menu shows
        Object root;
        try {
            // Removing NAME means the check below can only pass if this tap loaded a table.
            OnlineScoresTest.store().remove("NAME");
            tapRow(0);
            Host.waitFor(() -> Host.isScene(OnlineScoresTest.DIALOG), 5000);
            root = awaitMenu();
        } finally {
            OnlineScoresTest.server.destroy();
        }
        // The load brings up a new menu, so root and options are fetched again. References from
        // before the load are stale.
        assertNotSame(first, root);
        assertNotNull("the table reached the record store", OnlineScoresTest.store().get("NAME"));
        // The new menu starts on Play, so down and fire open Options again.
        Host.keys(Host.DOWN, Host.FIRE);
        Object options = submenu(root, "ID_OPTIONS");
        is("Options open", options, () -> current(root));
        // switch items: left/right from any start end on the same index
        Host.keys(Host.DOWN, Host.LEFT); // 1 sound: on
        is("sound", true, MenuJobsTest::soundOn);
        // Index 1 of the language switch is stored as "ar".
        Host.keys(Host.DOWN, Host.RIGHT); // 2 language: the second locale
        is("language", "ar", () -> pref("LOCALE"));
        Host.keys(Host.DOWN, Host.LEFT, Host.LEFT, Host.LEFT, Host.RIGHT, Host.RIGHT); // 3 meld: 71
        is("meld", "2", () -> pref("MELD"));
        Host.keys(Host.DOWN, Host.LEFT, Host.LEFT, Host.LEFT, Host.RIGHT); // 4 rounds: 5
        is("rounds", "1", () -> pref("ROUND"));
        // The rounds option also sets the static round count at once: index 1, stored "1", gives 5
        // rounds.
        assertEquals(5, Host.staticField("cards.rummy.models.Rummy", "TOTAL_ROUND"));
        Host.keys(Host.DOWN, Host.LEFT, Host.LEFT); // 5 players: 2
        is("players", "2", () -> pref("PLAYER_NO"));
        tapRow(6); // 6 name: a tap edits; clear, multi-tap "BOB", save
        is("name in edit", true, () -> Host.field(item(options, 6), "inEdit"));
        for (int i = 0; i < 7; i++) Host.keys(Host.SOFT_RIGHT);
        // Multi-tap: 2 twice gives B, 6 three times gives O, 2 twice gives B. Changing keys
        // commits each letter, so no pause is needed.
        Host.keys('2', '2', '6', '6', '6', '2', '2', Host.FIRE);
        is("name", "BOB", () -> pref("PNAME"));
        Host.keys(Host.DOWN, Host.FIRE); // 7 phone: clear, "0791", save
        for (int i = 0; i < 9; i++) Host.keys(Host.SOFT_RIGHT);
        Host.keys('0', '7', '9', '1', Host.FIRE);
        is("phone", "0791", () -> pref("PPHONE"));
        Host.tap(320, 358); // a tap on the centre soft key starts editing, like fire
        is("phone in edit", true, () -> Host.field(item(options, 7), "inEdit"));
        // Fire ends the edit started by the tap, so the restart does not find the field still in
        // edit mode.
        Host.keys(Host.FIRE);

        // There is no Exit before this restart, so every value must have been stored when it was
        // changed.
        splash(); // the game exits its own way and starts again
        assertEquals("sound read back before the splash asks", true, soundOn());
        assertEquals("Arabic is right-to-left", true, Host.call("com.zalvimex.util.Locale", null, "isRightToLeft"));
        // Fire answers yes, which keeps sound on. Right soft skips the fades.
        Host.keys(Host.FIRE, Host.SOFT_RIGHT);
        Object opts = submenu(awaitMenu(), "ID_OPTIONS");
        // Indices of switch rows 1 to 5 after the keys above: sound 0, language 1, meld 2, rounds
        // 1, players 0. Row 0 is not a switch item, so its entry is unused.
        int[] expected = {-1, 0, 1, 2, 1, 0};
        for (int i = 1; i <= 5; i++)
            assertEquals("switch item " + i, expected[i], index(opts, i));
        assertEquals(5, Host.staticField("cards.rummy.models.Rummy", "TOTAL_ROUND"));
        // Players index 0 gives two players.
        assertEquals(2, Host.staticField("cards.rummy.models.Game", "playerNo"));
        assertEquals("BOB", text(opts, 6));
        assertEquals("0791", text(opts, 7));
    }

    static Object textItem(Object root) {
        return Host.call(MENU, current(root), "treeSelection");
    }

    static Object viewer(String field) {
        return Host.field(Host.field(mainMenu(), "_menuViewer"), field);
    }

    /** Help and About open a text panel (grow), scroll, close (shrink) and go Back. */
    @Test
    public void d_helpAndAboutShowScrollingText() {
        Object root = menu(Host.SOFT_RIGHT);
        Host.keys(Host.DOWN, Host.DOWN, Host.FIRE); // Help
        is("Help open", submenu(root, "ID_HELP"), () -> current(root));
        is("grow opens the panel", true, () -> viewer("_thereIsMenu"));
        // Expected top: the y of MARKER_MENU_ITEMS plus one menu item height.
        int top = (Integer) Host.field(Host.staticField(CONSTANTS, "MARKER_MENU_ITEMS"), "y")
                + (Integer) Host.staticField(CONSTANTS, "MENU_ITEM_H");
        assertEquals("the text menu's row is laid from the top, in selection mode", top,
                ((int[]) Host.field(Host.field(mainMenu(), "_menuController"), "_posY1"))[0]);
        Object help = textItem(root);
        assertEquals(TEXT, help.getClass().getName());
        int lines = (Integer) Host.call(TEXT, help, "count");
        // More than 20 lines, so there is room to scroll down and back up.
        assertTrue("help wrapped into many lines: " + lines, lines > 20);
        Host.keys(Host.UP);
        is("up stops at the first line", 0, () -> viewer("_startLine"));
        Host.keys(Host.DOWN, Host.DOWN, Host.DOWN, Host.UP);
        is("down, down, down, up", 2, () -> viewer("_startLine"));
        // Three presses past the end: the start line is clamped to lines - 1 only when the panel
        // is drawn.
        for (int i = 0; i < lines + 3; i++) Host.key(Host.DOWN);
        is("clamped to the last line when drawn", lines - 1, () -> viewer("_startLine"));
        Host.keys(Host.SOFT_RIGHT);
        is("Back returns to the root", root, () -> current(root));
        assertEquals("shrink closes the panel", false, viewer("_thereIsMenu"));
        assertEquals(0, viewer("_startLine"));

        // From Help (index 2), down reaches About (3), and left soft opens it.
        Host.keys(Host.DOWN, Host.SOFT_LEFT); // About
        is("About open", submenu(root, "ID_ABOUT"), () -> current(root));
        is("grow", true, () -> viewer("_thereIsMenu"));
        assertTrue((Integer) Host.call(TEXT, textItem(root), "count") > 3);
        Host.keys(Host.DOWN);
        is("scrolls", 1, () -> viewer("_startLine"));
        Host.keys(Host.SOFT_RIGHT);
        is("Back", root, () -> current(root));
        assertEquals(false, viewer("_thereIsMenu"));

        // the other language rebuilds the help text
        Object first = Host.call(TEXT, help, "getLine", 0);
        // From About, up twice reaches Options, fire opens it, and down twice reaches Language
        // (row 2).
        Host.keys(Host.UP, Host.UP, Host.FIRE, Host.DOWN, Host.DOWN);
        is("on Language", 2, () -> selected(current(root)));
        // Moves to the other locale from either starting index, whichever locale earlier tests
        // left.
        Host.keys(Integer.valueOf(0).equals(index(current(root), 2)) ? Host.RIGHT : Host.LEFT);
        Host.keys(Host.SOFT_RIGHT, Host.DOWN, Host.FIRE);
        is("Help open", submenu(root, "ID_HELP"), () -> current(root));
        assertNotEquals(first, Host.call(TEXT, textItem(root), "getLine", 0));
    }

    /** The Exit item ends the MIDlet, its run loop and flushes the preferences. */
    @Test
    public void e_exitEndsTheMidlet() {
        Object root = menu(Host.SOFT_RIGHT);
        // putString takes the value first and the key second. This value exists only in memory
        // until it is flushed.
        Host.call(PREFS, Host.call(PREFS, null, "getInstance"), "putString", "kept", "EXIT_MARK"); // in memory only
        Host.keys(Host.UP);
        is("on Exit", 4, () -> selected(root));
        // Pressed through DisplayAccess without a release, because the MIDlet ends on the press.
        MIDletBridge.getMIDletAccess(Host.midlet).getDisplayAccess().keyPressed(Host.FIRE); // no release: it ends
        Host.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Host.midlet, 10000);
        assertFalse("cards.Main ended", Host.isMain(MIDletBridge.getCurrentMIDlet()));
        Thread loop = (Thread) Host.field(Host.staticField("com.zalvimex.util.RunLoop", "_instance"), "_mainThread");
        Host.waitFor(() -> !loop.isAlive(), 5000); // the run loop exited
        splash(); // the next start reads what exit flushed
        // Only the flush on exit could have stored this key, so reading it after a restart proves
        // the flush.
        assertEquals("kept", pref("EXIT_MARK"));
    }
}
