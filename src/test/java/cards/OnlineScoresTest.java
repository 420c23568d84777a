/*
 * Plays the online-score feature end to end through the running MIDlet, with a score server
 * process launched locally on a fixed port. The static helpers are shared with other test classes:
 * startServer launches the process and polls with listening until the port answers, get sends the
 * test's own HTTP queries to that server, and mainMenu with openOnlineScores drives keys until the
 * dialog is the scene. The server Process is static state that stopServer clears after each test,
 * so every test that calls startServer gets a fresh server and a free port. Results are checked
 * through the preferences' in-memory Hashtable and through the server's own replies.
 */
package cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;

/**
 * Online scores, from the menu as a user runs it, against the stand-in stubs/ScoreServer.java
 * on the JAD's GAME_URL (http://127.0.0.1:8090/score). Every test starts and ends on the main menu.
 */
public class OnlineScoresTest {
    /**
     * One port is shared by startServer, listening and get, so all three always target the same
     * server.
     */
    static final int PORT = 8090;
    static final String DIALOG = "cards.rummy.upload.OnlineDialog";
    static Process server;

    /** Starts the stand-in as a user would (java stubs/ScoreServer.java 8090) and waits for its port. */
    static void startServer() {
        // Failing here keeps a process left over from an earlier run from being taken for the new
        // one.
        assertFalse("port " + PORT + " is free before the stand-in starts", listening());
        try {
            // Runs the JVM found under java.home on the single-file source, passing the port as
            // its only argument; output and errors are appended to one log file.
            server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "stubs/ScoreServer.java", String.valueOf(PORT))
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/score-server.log"))).start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The wait also ends if the process dies, so a failed launch fails on the next assert
        // instead of after the full 30 s.
        Host.waitFor(() -> listening() || !server.isAlive(), 30000);
        assertTrue("the stand-in runs", server.isAlive());
    }

    @After
    public void stopServer() throws InterruptedException {
        // The null check is needed because some tests never start a server; waitFor blocks until
        // the process has exited, so the next test's port check sees a closed port.
        if (server != null) {
            server.destroy();
            server.waitFor();
            server = null;
        }
    }

    /**
     * Any exception, such as a refused connection, counts as nothing listening; the socket is
     * closed at once.
     */
    static boolean listening() {
        try (Socket s = new Socket("127.0.0.1", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The test's own request to the stand-in; returns the body. */
    static String get(String query) {
        try {
            // The body is read one byte at a time until -1 and decoded as UTF-8; any failure is
            // rethrown unchecked, so callers need no throws clause.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/score?" + query).openConnection();
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (int b = in.read(); b != -1; b = in.read()) out.write(b);
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The main menu: right soft skips the splash (no sound), or closes what a failed test left open. */
    static Object mainMenu() {
        // The wait's condition has a side effect: on each poll, while another scene is current, it
        // presses right soft. This skips the splash without sound, or closes a dialog left open by
        // a failed test.
        Host.start();
        Object menu = Host.call("cards.rummy.menu.MainMenu", null, "instance");
        Host.waitFor(() -> {
            if (Host.scene() != null && Host.scene() != menu) Host.keys(Host.SOFT_RIGHT);
            return Host.scene() == menu;
        }, 40000);
        return menu;
    }

    /**
     * Returns the caption key of the item selected in the deepest open submenu, found through
     * treeSelection.
     */
    static String selected(Object menu) {
        Object root = Host.field(menu, "_rootMenu");
        return (String) Host.call("com.zalvimex.menu.Item", Host.call("com.zalvimex.menu.Menu", root, "treeSelection"), "captionKey");
    }

    /** Main menu: down to Options, fire; its first item Online scores, fire; the dialog shows. */
    static void openOnlineScores() {
        // Each key is sent only after the expected selection appears, because keys are handled on
        // another thread.
        Object menu = mainMenu();
        Host.waitFor(() -> "ID_PLAY".equals(selected(menu)), 5000);
        Host.key(Host.DOWN);
        Host.waitFor(() -> "ID_OPTIONS".equals(selected(menu)), 5000);
        Host.key(Host.FIRE);
        Host.waitFor(() -> "ID_ONLINE".equals(selected(menu)), 5000);
        Host.key(Host.FIRE);
        Host.waitFor(() -> Host.isScene(DIALOG), 5000);
    }

    /**
     * The Hashtable is read directly, so tests can clear entries before a load and read the stored
     * lists afterwards.
     */
    static Hashtable<?, ?> store() {
        return (Hashtable<?, ?>) Host.field(Host.call("com.zalvimex.io.Preferences", null, "getInstance"), "_mainStore");
    }

    @Test
    public void loadFillsTheRecordStoreLowestFirst() {
        startServer();
        // Three scores posted out of order (120, 45, 300) must come back sorted lowest first: BOB
        // 45, ANNA 120, CARL 300.
        assertTrue(get("a=21&gid=hand&un=ANNA&uph=111&sc=120").contains("<CODE>1</CODE>"));
        assertTrue(get("a=21&gid=hand&un=BOB&uph=222&sc=45").contains("<CODE>1</CODE>"));
        assertTrue(get("a=21&gid=hand&un=CARL&uph=333&sc=300").contains("<CODE>1</CODE>"));
        Object menu = mainMenu();
        // Clearing both keys means the assertions below see only what this load writes.
        store().remove("NAME");
        store().remove("SCORE");

        openOnlineScores();
        Host.waitFor(() -> Host.scene() == menu, 20000);
        assertEquals(Arrays.asList("BOB", "ANNA", "CARL"), store().get("NAME"));
        assertEquals(Arrays.asList("45", "120", "300"), store().get("SCORE"));
    }

    @Test
    public void withoutTheServerTheLoadGivesUpAndReturnsToTheMenu() {
        // With no server, the load must retry for more than 5 s, return to the same menu instance
        // and store no table.
        assertFalse("nothing listens on " + PORT, listening());
        Object menu = mainMenu();
        store().remove("NAME");

        long start = System.currentTimeMillis();
        openOnlineScores();
        Host.waitFor(() -> Host.scene() == menu, 25000);
        assertTrue("the retries take a while", System.currentTimeMillis() - start > 5000);
        assertNull("no score table stored", store().get("NAME"));
    }

    @Test
    public void afterAGameTheConfirmedScoreIsUploaded() {
        startServer();
        Object menu = mainMenu();
        // A total of one round makes the game end after its first round.
        Host.setStaticField("cards.rummy.models.Rummy", "TOTAL_ROUND", 1);
        Object prefs = Host.call("com.zalvimex.io.Preferences", null, "getInstance");
        // putString takes the value first and the key second, matching how pref lookups read these
        // keys.
        Host.call("com.zalvimex.io.Preferences", prefs, "putString", "TESTER", "PNAME");
        Host.call("com.zalvimex.io.Preferences", prefs, "putString", "555123", "PPHONE");

        Host.waitFor(() -> "ID_PLAY".equals(selected(menu)), 5000);
        PlayTest.seedDeal();
        Host.key(Host.FIRE); // Play
        Host.waitFor(() -> Host.isScene(PlayTest.VIEW), 20000);
        Object game = Host.staticField("cards.rummy.models.Game", "current");
        Object view = Host.scene();
        long end = System.currentTimeMillis() + 120000;
        // Drives the game until the upload dialog appears: it presses fire on the view's holds and
        // plays the human's turns with the same keys as PlayTest, under a two-minute limit.
        while (!Host.isScene(DIALOG)) {
            assertTrue("the game ends in time", System.currentTimeMillis() < end);
            int hold = (Integer) Host.field(view, "_hold");
            if ((hold == 2 || hold == 3) && (Integer) Host.field(view, "_holdTicks") < 0) {
                Host.key(Host.FIRE); // the round's scores, then the winner
                // Waiting until the hold starts ticking or changes keeps a second fire from
                // hitting the same hold.
                Host.waitFor(() -> (Integer) Host.field(view, "_holdTicks") >= 0 || (Integer) Host.field(view, "_hold") != hold, 5000);
            } else if (Host.scene() == view && PlayTest.moving(game)) {
                Host.key((Integer) Host.field(game, "gameState") == 2 ? Host.UP : '0');
            }
            Host.sleep(60);
        }
        int total = (Integer) Host.call("cards.rummy.models.Hand", PlayTest.human(game), "getTotalScore");
        Object dialog = Host.scene();
        assertEquals(total, Host.field(dialog, "uploadingScore"));
        // An empty table before the confirm shows the score is held back until the user agrees.
        assertFalse("nothing sent before the confirm", get("a=22&gid=hand&uph=1").contains("<PLAYER1>"));

        Host.key(Host.SOFT_LEFT);
        Host.waitFor(() -> Host.scene() == menu, 20000);
        String table = get("a=22&gid=hand&uph=1");
        // The table must hold exactly one entry: the configured name with the same total the
        // dialog showed.
        assertTrue(table, table.contains("<PLAYER1><NAME>TESTER</NAME><SCORE>" + total + "</SCORE></PLAYER1>"));
        assertFalse(table, table.contains("<PLAYER2>"));
    }

    /** The confirm screen as the game view opens it (no second game): Close goes to the menu, sends nothing. */
    @Test
    public void closeOnTheConfirmScreenSendsNothing() throws Exception {
        startServer();
        Object menu = mainMenu();
        // Builds the dialog without playing a game, with score 77 and the menu as its next screen,
        // and makes it current through the run loop.
        Object dialog = Host.cls(DIALOG).getConstructor(int.class).newInstance(1);
        Host.cls(DIALOG).getField("uploadingScore").setInt(dialog, 77);
        Host.call(DIALOG, dialog, "setNextScreen", menu);
        Host.call("com.zalvimex.util.RunLoop", Host.call("com.zalvimex.util.RunLoop", null, "getInstance"), "setCurrent", dialog);
        Host.waitFor(() -> Host.scene() == dialog, 5000);
        Host.sleep(500);

        Host.key(Host.SOFT_RIGHT);
        Host.waitFor(() -> Host.scene() == menu, 5000);
        Host.sleep(3500); // longer than the manager's spacing between requests
        String table = get("a=22&gid=hand&uph=1");
        assertFalse("Close sent a score: " + table, table.contains("<PLAYER1>"));
    }
}
