/*
 * Starts a local game from the menu with a seeded shuffle and plays the human's turns by key until
 * the view reports a scored round. startGame and the small readers human and moving are reused by
 * OnlineScoresTest. The play loop polls the game's fields every 60 ms and sends keys only while
 * the human player is moving. Once, it draws from the pile, checks that the discard is refused and
 * undoes the draw.
 */
package cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Playing a local game, from the menu as a user plays it, until a round is scored. */
public class PlayTest {
    static final String VIEW = "cards.rummy.views.GameDrawerAdapter";

    /** Splash without sound, skipped; then the main menu's first item, Play. */
    static Object startGame() {
        // The first right soft answers the sound question with no, and the second skips the fades.
        Host.start();
        Object splash = Host.call("jo.mrd.adapter.splash.FadeSplash", null, "instance");
        Host.waitFor(() -> Host.scene() == splash, 20000);
        Host.keys(Host.SOFT_RIGHT, Host.SOFT_RIGHT);
        Host.waitFor(() -> Host.isScene("cards.rummy.menu.MainMenu"), 20000);
        // Seeding comes before Fire, so the deal made on Play uses the fixed generator.
        seedDeal();
        Host.key(Host.FIRE);
        Host.waitFor(() -> Host.isScene(VIEW), 20000);
        return Host.staticField("cards.rummy.models.Game", "current");
    }

    /** A fixed shuffle whose first round a computer player ends within a few turns. */
    static void seedDeal() {
        // Replacing the shared generator makes every run shuffle the same way.
        Host.setStaticField("com.zalvimex.util.ExtFunctions", "_random", new java.util.Random(16));
    }

    static Object human(Object game) {
        // Slot 0 of hidMap is taken as the human's hand throughout both test classes.
        return ((Object[]) Host.field(game, "hidMap"))[0];
    }

    static boolean moving(Object game) {
        return (Boolean) Host.call("cards.rummy.models.LocalPlayer", Host.field(human(game), "player"), "isMoving");
    }

    @Test
    public void aRoundIsPlayedAndScored() {
        Object game = startGame();
        Object[] hands = (Object[]) Host.field(game, "hidMap");
        // The deal must give four hands with at least 14 cards each once the human can move.
        assertEquals(4, hands.length);
        Host.waitFor(() -> moving(game), 30000);
        for (Object hand : hands)
            assertTrue(((Vector<?>) Host.field(hand, "_cards")).size() >= 14);

        Object view = Host.scene();
        Vector<?> cards = (Vector<?>) Host.field(hands[0], "_cards");
        Vector<?> pile = (Vector<?>) Host.field(game, "pile");
        boolean pileTried = false;
        long end = System.currentTimeMillis() + 120000;
        // The loop ends when the view's _hold becomes 2, with a two-minute limit.
        while ((Integer) Host.field(view, "_hold") != 2) {
            assertTrue("a round ends in time", System.currentTimeMillis() < end);
            if (moving(game)) {
                int state = (Integer) Host.field(game, "gameState");
                // contains(7) autoboxes the number and checks whether the hand offers it among its
                // drawing choices.
                boolean pileOffered = ((Vector<?>) Host.field(hands[0], "_availableDrawing")).contains(7);
                if (state == 2 && pileOffered && !pileTried) {
                    // The pile's top card obliges a meld: the discard is refused until the draw is undone.
                    pileTried = true;
                    // The top card is captured before the draw, so the same object can be looked
                    // for after the undo.
                    Object top = pile.lastElement();
                    Host.key(Host.DOWN);
                    Host.waitFor(() -> (Integer) Host.field(game, "gameState") == 5 && moving(game), 5000);
                    assertTrue(cards.contains(top));
                    Host.key('0');
                    Host.sleep(300);
                    // Still 15 cards after '0' shows the discard was refused; the wait after '7'
                    // needs that card back on top of the pile and out of the hand.
                    assertEquals("no discard", 15, cards.size());
                    Host.key('7');
                    Host.waitFor(() -> pile.lastElement() == top && !cards.contains(top) && cards.size() == 15, 5000);
                }
                Host.key(state == 2 ? Host.UP : '0');
            }
            Host.sleep(60);
        }
        assertTrue("the pile was offered", pileTried);
        // Exactly one round must be counted, and the hands' summed scores must be positive.
        assertEquals(1, Host.call("cards.rummy.models.Game", game, "roundsCount"));
        int total = 0;
        for (Object hand : hands)
            total += (Integer) Host.call("cards.rummy.models.Hand", hand, "getTotalScore");
        assertTrue("the round was scored", total > 0);
    }
}
