package cards.rummy.models;

import static cards.rummy.models.RummyRulesTest.c;
import static cards.rummy.models.RummyRulesTest.s;
import static cards.rummy.models.RummyRulesTest.v;
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import jo.mrd.engines.cards.models.cardlib.Card;

import cards.rummy.views.GameDrawerAdapter;

import org.junit.Before;
import org.junit.Test;

/**
 * The human's melding moves on a Hand: choosing cards (meld state 8), adding them to a meld on
 * the table (state 9), undo, retrieve and arranging the hand. Hand 0 ("me") is the active hand.
 */
public class HandTest {

    private Game game;
    private Hand me;
    private Hand other;

    @Before
    public void setUp() throws Exception {
        game = RummyRulesTest.newGame();
        // Each test starts with empty pile and played-card lists.
        game.pile = new Vector();
        game._playedCards = new Vector();
        me = game.hidMap[0];
        other = game.hidMap[1];
        game._active = me;
        game.meldState = 8;
        // The view's target fields are static and outlive a test, so every test resets them.
        target(0, 0);
    }

    /** The meld the view points at: GameDrawerAdapter's private static _playerId and _meldId. */
    private static void target(int playerId, int meldId) throws Exception {
        for (String[] f : new String[][] {{"_playerId", "" + playerId}, {"_meldId", "" + meldId}}) {
            // The fields are private, so reflection is used to set them.
            Field field = GameDrawerAdapter.class.getDeclaredField(f[0]);
            field.setAccessible(true);
            field.setInt(null, Integer.parseInt(f[1]));
        }
    }

    private boolean choose(int... positions) {
        boolean placed = false;
        // Only the last call's result is returned. Choosing the same position a second time is
        // what lays the selection.
        for (int p : positions) placed = me.meldingCards(p);
        return placed;
    }

    /** Chooses the card at handPos, then drops it at slot of the target meld (state 9). */
    private boolean addTo(int meldId, int slot, int handPos) {
        game.meldState = 8;
        choose(handPos);
        game.meldState = 9;
        // Each meld is offset by 13 per id, so meld 0 slot 3 is 16 and meld 1 slot 3 is 29.
        return me.meldingCards((meldId + 1) * 13 + slot);
    }

    private static String sorted(Vector cards) {
        Vector copy = new Vector();
        for (int i = 0; i < cards.size(); i++) copy.addElement(cards.elementAt(i));
        // Undone cards come back in no asserted order, so they are compared after sorting with
        // hand 0's ordering.
        com.zalvimex.util.ExtFunctions.bubbleSort(copy, Game.current.hidMap[0]);
        return s(copy);
    }

    private void deal(Card... cards) {
        // c(suit, value) uses suit 0 s, 1 d, 2 c, 3 h. For example, c(1, 10) is Td and c(2, 4) is
        // 4c.
        me.addCards(v(cards));
    }

    /** Other hand's table: meld 0 = 5c 6c 7c, meld 1 = 9s 9d 9h. */
    private void othersTable() {
        other._realMelds.addElement(new Meld(v(c(2, 5), c(2, 6), c(2, 7)), 0));
        other._realMelds.addElement(new Meld(v(c(0, 9), c(1, 9), c(3, 9)), 0));
    }

    @Test
    public void cardChosenOnceIsKeptAndChosenAgainLaysTheSelectionAsAMeld() {
        deal(c(0, 3), c(1, 10), c(1, 11), c(1, 12), c(1, 13), c(2, 4), c(3, 9));
        assertEquals("3s Td Jd Qd Kd 4c 9h", s(me.allCards()));

        // Three distinct picks only build the selection. Picking position 3 again lays Td Jd Qd,
        // worth 10 each, so 30.
        assertFalse(choose(1, 2, 3));
        assertEquals("[1, 2, 3]", me.humanCardsIdSelection.toString());
        assertEquals("nothing leaves the hand yet", 7, me.allCards().size());

        assertTrue(me.meldingCards(3));
        assertEquals("3s Kd 4c 9h", s(me.allCards()));
        assertEquals(1, me.getMeldsSize());
        assertEquals("Td Jd Qd", s(me.getMeldAt(0).getMeldAsVector()));
        assertEquals(30, me.getTotalMeldValue());
        assertFalse("30 is under MIN_SCORE", me.isMelded());
        assertTrue(me.humanCardsIdSelection.isEmpty());
    }

    /*
     * SUSPECTED FAULT (Hand.meldingCards, Hand.java:360-369): jokerPos is the joker's index in the
     * selection, not in the meld, so choosing the joker first makes it stand for the card below the
     * run (4d, laid as Ah 5d 7d) although Rummy.isMeld put it in the gap (6d).
     */
    @Test
    public void jokerFillsTheGapWhateverOrderTheCardsAreChosenIn() {
        // The second order picks the joker, at position 3, first and ends by repeating position 2
        // to lay.
        for (int[] order : new int[][] {{1, 2, 3, 3}, {3, 1, 2, 2}}) {
            me.prepareToNextRound();
            deal(c(0, 2), c(1, 5), c(1, 7), c(3, 14));                // 2s 5d 7d Ah(joker)
            assertTrue(choose(order));
            String chosen = "chosen " + java.util.Arrays.toString(order);
            assertEquals(chosen, "5d Ah 7d", s(me.getMeldAt(0).getMeldAsVector()));
            assertEquals(chosen, "6d", s(me.getMeldAt(0).getJokerReplacement()));
        }
    }

    /** Nothing lies below an ace at the front, so a joker chosen first goes after the run. */
    @Test
    public void jokerChosenFirstBeforeAnAceStandsAfterTheRun() {
        deal(c(0, 9), c(1, 2), c(1, 14), c(3, 14));                  // 9s 2d Ad Ah(joker)
        // The joker is picked first, and repeating position 2 lays the meld.
        assertTrue(choose(3, 1, 2, 2));
        assertEquals("3d", s(me.getMeldAt(0).getJokerReplacement()));
    }

    @Test
    public void invalidSelectionIsDroppedAndNothingIsLaid() {
        deal(c(0, 3), c(1, 10), c(1, 11), c(1, 12), c(1, 13), c(2, 4), c(3, 9));
        // 3s 4c 9h is no meld. The repeated pick tries to lay it, and the selection is cleared.
        assertFalse(choose(0, 5, 6, 6));
        assertTrue(me.humanCardsIdSelection.isEmpty());
        assertEquals(7, me.allCards().size());
        assertEquals(0, me.getMeldsSize());
        assertFalse("nothing to undo", me.undoMeld());
    }

    @Test
    public void choosingEveryCardInTheHandIsRefused() {
        deal(c(1, 5), c(1, 6), c(1, 7));
        // The third pick would take the whole hand. It is refused and the selection cleared, so
        // the next pick starts over.
        assertFalse(choose(0, 1, 2));
        assertTrue(me.humanCardsIdSelection.isEmpty());
        assertFalse(me.meldingCards(2));
        assertEquals("a fresh selection starts", "[2]", me.humanCardsIdSelection.toString());
        assertEquals(3, me.allCards().size());
        assertEquals(0, me.getMeldsSize());
    }

    @Test
    public void setMeldToTableOpensTheHandExactlyWhenMinScoreIsReached() {
        deal(c(0, 2), c(1, 10), c(1, 11), c(1, 12), c(2, 6), c(2, 7), c(2, 8));
        // Td Jd Qd gives 30. Adding 6c 7c 8c (21) brings the total to 51, the point where the hand
        // opens.
        me.setMeldToTable(new Meld(v(c(1, 10), c(1, 11), c(1, 12)), 0));
        assertEquals(30, me.getTotalMeldValue());
        assertFalse(me.isMelded());
        me.setMeldToTable(new Meld(v(c(2, 6), c(2, 7), c(2, 8)), 0));
        assertEquals(51, me.getTotalMeldValue());
        assertTrue(me.isMelded());
        assertEquals("2s", s(me.allCards()));
        assertEquals(2, me.getMeldsSize());
    }

    @Test
    public void undoMeldReturnsTheLastLaidMeldAndClosesTheHandUnderMinScore() {
        deal(c(0, 2), c(1, 10), c(1, 11), c(1, 12), c(2, 6), c(2, 7), c(2, 8));
        // After the first lay the hand is 2s 6c 7c 8c, so positions 1, 2, 3 now pick the clubs.
        assertTrue(choose(1, 2, 3, 3));
        assertTrue(choose(1, 2, 3, 3));
        assertTrue(me.isMelded());
        assertEquals("2s", s(me.allCards()));

        assertTrue(me.undoMeld());
        assertEquals("2s 6c 7c 8c", sorted(me.allCards()));
        assertEquals(30, me.getTotalMeldValue());
        assertFalse(me.isMelded());
        assertEquals(1, me.getMeldsSize());

        // The second undo returns Td Jd Qd and leaves nothing further to undo.
        assertTrue(me.undoMeld());
        assertEquals("2s Td Jd Qd 6c 7c 8c", sorted(me.allCards()));
        assertEquals(0, me.getTotalMeldValue());
        assertEquals(0, me.getMeldsSize());
        assertFalse(me.undoMeld());
    }

    @Test
    public void chosenCardIsAddedAtTheSlotOfTheTargetMeld() throws Exception {
        othersTable();
        deal(c(0, 2), c(1, 13), c(2, 4), c(2, 8), c(2, 9));
        assertEquals("2s Kd 4c 8c 9c", s(me.allCards()));
        target(1, 0);

        // The hand is 2s Kd 4c 8c 9c, so position 3 is 8c. Afterwards the state drops back to 8.
        assertTrue(addTo(0, 3, 3));        // 8c after 7c
        assertEquals("5c 6c 7c 8c", s(other.getMeldAt(0).getMeldAsVector()));
        assertEquals("2s Kd 4c 9c", s(me.allCards()));
        assertEquals(8, game.meldState);
        assertTrue(me.humanCardsIdSelection.isEmpty());

        // Position 2 is 4c. Slot 4 would put it after 8c, which breaks the run, so both the meld
        // and the hand are unchanged.
        assertFalse("4c after 8c", addTo(0, 4, 2));
        assertEquals("5c 6c 7c 8c", s(other.getMeldAt(0).getMeldAsVector()));
        assertEquals("2s Kd 4c 9c", s(me.allCards()));

        assertTrue("4c in front", addTo(0, 0, 2));
        assertEquals("4c 5c 6c 7c 8c", s(other.getMeldAt(0).getMeldAsVector()));
        assertEquals("2s Kd 9c", s(me.allCards()));

        target(1, 1);
        // In a set the card is placed in suit order (s d c h), not at slot 3.
        assertTrue("9c to the set, meld 1", addTo(1, 3, 2));
        assertEquals("9s 9d 9c 9h", s(other.getMeldAt(1).getMeldAsVector()));
        assertEquals("2s Kd", s(me.allCards()));
    }

    /** Opens me with Td Jd Qd Kd, then adds 8c to other's 5c 6c 7c. Hand left: 2s 4c. */
    private void openAndAdd() throws Exception {
        othersTable();
        deal(c(0, 2), c(1, 10), c(1, 11), c(1, 12), c(1, 13), c(2, 4), c(2, 8));
        // Td Jd Qd Kd is laid, worth 40. The hand is then 2s 4c 8c, so position 2 is 8c.
        assertTrue(choose(1, 2, 3, 4, 4));
        target(1, 0);
        assertTrue(addTo(0, 3, 2));
        assertEquals("2s 4c", s(me.allCards()));
        assertEquals("5c 6c 7c 8c", s(other.getMeldAt(0).getMeldAsVector()));
    }

    /** Guards the 'U' case of undoMeld: it used to fall into 'J' and throw on a plain addition. */
    @Test
    public void undoMeldTakesAnAdditionBackOffTheTargetMeld() throws Exception {
        openAndAdd();
        // The addition was the last action, so only it is taken back.
        assertTrue(me.undoMeld());
        assertEquals("2s 4c 8c", sorted(me.allCards()));
        assertEquals("5c 6c 7c", s(other.getMeldAt(0).getMeldAsVector()));
        assertEquals("the opening meld stays", 1, me.getMeldsSize());
    }

    /** Guards against the addition being recorded twice (its cards came back twice). */
    @Test
    public void retrieveMeldReturnsEverythingLaidThisTurnOnce() throws Exception {
        openAndAdd();
        // Retrieving takes back every meld and addition made this turn, even ones made before the
        // hand opened.
        me.retrieveMeld();
        assertEquals("2s Td Jd Qd Kd 4c 8c", sorted(me.allCards()));
        assertEquals("5c 6c 7c", s(other.getMeldAt(0).getMeldAsVector()));
        assertEquals(0, me.getMeldsSize());
        assertEquals(0, me.getTotalMeldValue());
        assertFalse(me.isMelded());
    }

    /*
     * SUSPECTED FAULT (Hand.setMeldToCards, Hand.java:732-734): when an addition frees the joker,
     * the joker's digits and 'J' go onto the TARGET hand's _stackMeld instead of fromHand's, so the
     * adder's undo keeps the joker and the table loses it, and the target's next undoMeld throws.
     */
    @Test
    public void undoingAnAdditionThatFreedTheJokerPutsTheJokerBack() throws Exception {
        // Td Jd Qd Kd is worth 40, so this MIN_SCORE opens the hand, and the addition is then
        // allowed.
        Rummy.MIN_SCORE = 40;
        Meld withJoker = new Meld(v(c(2, 5), c(3, 14), c(2, 7)), 0); // 5c Ah(joker) 7c
        withJoker.setJokerReplacement(c(2, 6));
        other._realMelds.addElement(withJoker);
        deal(c(0, 2), c(1, 10), c(1, 11), c(1, 12), c(1, 13), c(2, 4), c(2, 6));
        assertTrue(choose(1, 2, 3, 4, 4));
        assertTrue(me.isMelded());
        target(1, 0);
        // The hand is now 2s 4c 6c, and slot 1 is where the joker stands.
        assertTrue(addTo(0, 1, 2));                                  // 6c frees the joker
        assertEquals("2s 4c Ah", sorted(me.allCards()));
        assertEquals("5c 6c 7c", sorted(withJoker.getMeldAsVector()));

        assertTrue(me.undoMeld());
        assertEquals("2s 4c 6c", sorted(me.allCards()));
        assertEquals("5c 7c Ah", sorted(withJoker.getMeldAsVector()));
        assertEquals("6c", s(withJoker.getJokerReplacement()));
        assertFalse("the other hand laid nothing", other.undoMeld());
    }

    /** The next round's joker is freed, though no meld was sorted since it changed. */
    @Test
    public void additionFreesTheJokerOfTheCurrentRound() throws Exception {
        Rummy.MIN_SCORE = 40;
        deal(c(0, 2), c(1, 10), c(1, 11), c(1, 12), c(1, 13), c(2, 4), c(2, 6));
        assertTrue(choose(1, 2, 3, 4, 4));                           // sorted with the joker Ah
        // The joker changes after the opening meld was sorted.
        game.jokerPointer = c(0, 5);                                 // joker As
        Meld withJoker = new Meld(v(c(2, 5), c(0, 14), c(2, 7)), 0); // 5c As(joker) 7c
        withJoker.setJokerReplacement(c(2, 6));
        other._realMelds.addElement(withJoker);
        target(1, 0);
        assertTrue(addTo(0, 1, 2));                                  // 6c frees the joker
        assertEquals("2s As 4c", sorted(me.allCards()));
        assertEquals("5c 6c 7c", sorted(withJoker.getMeldAsVector()));
    }

    @Test
    public void arrangementCardSwapsInTheMiddleAndRotatesAtTheEnds() {
        deal(c(0, 2), c(0, 3), c(0, 4), c(0, 5));
        // Direction 0 moves a card left and 1 moves it right. At either end the card wraps to the
        // other end instead of swapping.
        me.arrangementCard(0, 0);
        assertEquals("left from the first", "3s 4s 5s 2s", s(me.allCards()));
        me.arrangementCard(3, 1);
        assertEquals("right from the last", "2s 3s 4s 5s", s(me.allCards()));
        me.arrangementCard(1, 1);
        assertEquals("2s 4s 3s 5s", s(me.allCards()));
        me.arrangementCard(3, 0);
        assertEquals("2s 4s 5s 3s", s(me.allCards()));
        // Position 4 lies outside the hand, so nothing moves.
        me.arrangementCard(4, 0);
        assertEquals("outside the hand", "2s 4s 5s 3s", s(me.allCards()));
    }
}
