/*
 * Tests rummy Game rules directly on model objects, each starting from a fresh game built by
 * RummyRulesTest.newGame. Stocks are built from a generated deck that is emptied and refilled with
 * chosen cards, so the draw order is exact. Some tests change static state such as Game.playerNo,
 * Game.current and Rummy.MIN_SCORE. The helpers c, s and v from RummyRulesTest make cards, turn
 * cards into strings like "7d", and wrap cards in Vectors.
 */
package cards.rummy.models;

import static cards.rummy.models.RummyRulesTest.c;
import static cards.rummy.models.RummyRulesTest.s;
import static cards.rummy.models.RummyRulesTest.v;
import static org.junit.Assert.*;

import java.util.Vector;

import jo.mrd.engines.cards.models.cardlib.Card;
import jo.mrd.engines.cards.models.cardlib.Deck;

import org.junit.Before;
import org.junit.Test;

/** Game-level rules: the deck, the joker indicator, refilling the stock, the result, AI melding. */
public class GameTest {

    private Game game;

    @Before
    public void setUp() {
        game = RummyRulesTest.newGame();
    }

    /** A stock holding exactly the given cards, index 0 being the next card drawn. */
    private static Deck stock(Card... cards) {
        // The generated size does not matter because every card is removed; only the Deck object
        // and its card vector are reused.
        Deck deck = Deck.generateDeck(52);
        deck.cards().removeAllElements();
        for (Card card : cards) deck.cards().addElement(card);
        return deck;
    }

    @Test
    public void deckOf106HoldsEachCardAndThePrintedJokerOncePerColour() {
        Deck deck = Deck.generateDeck(106);
        assertEquals(106, deck.size());
        // Each suit gets 14 slots at suit*14+value. The checks expect the printed joker at index
        // 1, which is suit 0 value 1, and values 2 to 14 once per suit: 1 + 52 = 53 cards per
        // colour, and 106 for two colours.
        int[][] count = new int[2][4 * 14 + 1];
        for (int i = 0; i < deck.size(); i++) {
            Card card = deck.getCardAt(i);
            assertTrue("colour " + card.color(), card.color() == 0 || card.color() == 1);
            count[card.color()][card.suit() * 14 + card.value()]++;
        }
        for (int colour = 0; colour < 2; colour++) {
            assertEquals("printed joker, colour " + colour, 1, count[colour][1]);
            for (int suit = 0; suit < 4; suit++)
                for (int value = 2; value <= 14; value++)
                    assertEquals(s(c(suit, value)) + " colour " + colour, 1,
                            count[colour][suit * 14 + value]);
        }
    }

    @Test
    public void setJokerPutsPrintedJokersBackIntoTheStockAndDrawsAgain() {
        // Two distinct joker objects on top. Both must be drawn past and returned before 7d can
        // become the pointer.
        Card x1 = c(0, 1), x2 = c(0, 1);
        Deck deck = stock(x1, x2, c(1, 7), c(0, 8), c(2, 9));
        game.setJoker(deck);
        assertEquals("7d", s(game.jokerPointer()));
        assertEquals("Ad", s(game.joker()));
        // Five cards minus the pointer leaves four, so the jokers went back into the stock rather
        // than being discarded.
        assertEquals(4, deck.size());
        assertTrue(deck.cards().contains(x1) && deck.cards().contains(x2));
        // The returned jokers are not on top: 8s, the card that followed 7d, is drawn next.
        assertEquals("not drawn next", "8s", s(deck.getCardAt(0)));
    }

    /*
     * SUSPECTED FAULT (Game.fillStock, Game.java:480-482): the pile is inserted at index 0, which
     * is the top of the stock (Deck.takeNextCard draws index 0), so discards are drawn before the
     * stock cards left; the comment promises the pile goes beneath the existing stock.
     */
    @Test
    public void fillStockPutsThePileUnderTheStockInOrder() {
        Card a = c(1, 2), b = c(1, 3), p1 = c(2, 4), p2 = c(2, 5), p3 = c(2, 6);
        game._deck = stock(a, b);
        game.pile = v(p1, p2, p3);
        game.fillStock();
        assertTrue(game.pile.isEmpty());
        assertEquals(5, game.stock().size());
        // s lists the cards from index 0, the card takeNextCard hands out first.
        assertEquals("2d 3d 4c 5c 6c", s(game.stock().cards()));
        assertSame(a, game.stock().takeNextCard());
    }

    /** A resume that comes before the game thread waits is kept; the next pause waits again. */
    @Test
    public void resumeBeforeThePauseIsNotLost() throws Exception {
        // Called while no thread waits. The test expects the resume to be remembered so the later
        // pauseAndWait returns at once.
        game.resume();
        Thread t = new Thread(game::pauseAndWait);
        t.setDaemon(true);
        t.start();
        // join with a timeout returns either way; isAlive then tells whether the thread is still
        // blocked.
        t.join(2000);
        assertFalse("the early resume frees it", t.isAlive());
        // The early resume was used up by one wait, so this second wait must still be blocked
        // after 300 ms.
        t = new Thread(game::pauseAndWait);
        t.setDaemon(true);
        t.start();
        t.join(300);
        assertTrue("waits for the next resume", t.isAlive());
        game.resume();
        t.join(2000);
        assertFalse(t.isAlive());
    }

    private Game fourPlayers(int... totalsById) {
        Game.playerNo = 4;
        Game four = new Game(2); // seats hold ids 2, 3, 0, 1
        Game.current = four;
        // totalsById[i] goes to hidMap[i], the hand whose id is i, whatever seat it sits in.
        for (int id = 0; id < 4; id++) four.hidMap[id]._totalScore = totalsById[id];
        return four;
    }

    @Test
    public void winnerHasTheLowestTotalAndATieKeepsTheLowerHandId() {
        // Ids 1 and 2 tie at 40 and 1 is expected; then ids 0 and 2 tie at -30 and 0 is expected,
        // so negative totals compete too.
        assertEquals(1, fourPlayers(120, 40, 40, 200).getWinner().id());
        assertEquals(0, fourPlayers(-30, 40, -30, 200).getWinner().id());
    }

    @Test
    public void loserHasTheHighestTotalAndATieKeepsTheLowerHandId() {
        // Id 3 alone has 200; then ids 0 and 3 tie at 200 and 0 is expected.
        assertEquals(3, fourPlayers(120, 40, 40, 200).getLoser().id());
        assertEquals(0, fourPlayers(200, 40, 90, 200).getLoser().id());
    }

    /**
     * Sums Rummy.scoreCard over every card of every proposed meld. It first checks that each meld
     * is new (type 0) and accepted by Rummy.isMeld, which gets a copy so the meld's own vector
     * stays as it is.
     */
    private static int total(Vector melds) {
        int total = 0;
        for (int i = 0; i < melds.size(); i++) {
            Meld meld = (Meld) melds.elementAt(i);
            assertEquals("a new meld", 0, meld.getType());
            assertTrue("a run: " + meld, Rummy.isMeld(new Vector(meld.getMeldAsVector()), 0, false));
            for (int k = 0; k < meld.getSize(); k++) total += Rummy.scoreCard(meld.getCardAt(k));
        }
        return total;
    }

    @Test
    public void unmeldedAiHandMeldsOnlyAtOrAboveMinScore() {
        Hand hand = game.hidMap[1];
        // runs 9d Td Jd Qd (39) and 9c Tc Jc (29): 68 in all
        hand.addCards(v(c(1, 9), c(1, 10), c(1, 11), c(1, 12), c(2, 9), c(2, 10), c(2, 11),
                c(0, 3), c(3, 5)));
        // One above the 68 on offer gives null, and exactly 68 is accepted, so the threshold is
        // inclusive.
        Rummy.MIN_SCORE = 69;
        assertNull(AIHelper.instance().evaluateMelding(hand));
        Rummy.MIN_SCORE = 68;
        Vector melds = AIHelper.instance().evaluateMelding(hand);
        assertNotNull(melds);
        assertEquals(2, melds.size());
        assertEquals(68, total(melds));
        // evaluateMelding only proposes melds; all nine cards stay in the hand.
        assertEquals("the hand is not changed", 9, hand.allCards().size());
    }

    @Test
    public void lowRunIsMeldedOnlyOnceTheHandIsOpen() {
        Hand hand = game.hidMap[1];
        hand.addCards(v(c(1, 2), c(1, 3), c(1, 4), c(0, 9), c(2, 13), c(3, 7), c(0, 5)));
        // A single low run does not open a closed hand. Once _isMelded is set, the same run is
        // proposed on its own.
        assertNull(AIHelper.instance().evaluateMelding(hand));
        hand._isMelded = true;
        Vector melds = AIHelper.instance().evaluateMelding(hand);
        assertNotNull(melds);
        assertEquals(1, melds.size());
        assertEquals("2d 3d 4d", s(((Meld) melds.elementAt(0)).getMeldAsVector()));
    }

    /** Two copies of 4c from the two decks do not make up for a missing 3c below 5c 6c 7c. */
    @Test
    public void aiAddsToATableMeldOnlyCardsItHolds() {
        Hand table = game.hidMap[0], hand = game.hidMap[1];
        table._realMelds.addElement(new Meld(v(c(2, 5), c(2, 6), c(2, 7)), 0));
        table._isMelded = true;
        // The hand holds two 4c but no 3c, so a proposal may use 4c at most twice.
        hand.addCards(v(c(2, 4), c(2, 4), c(0, 9), c(1, 13), c(3, 2)));
        hand._isMelded = true;
        Vector melds = AIHelper.instance().evaluateMelding(hand);
        // A working copy of the hand. Each matched card is removed, so no held card can account
        // for two meld cards.
        Vector left = new Vector(hand.allCards());
        for (int i = 0; i < melds.size(); i++) {
            Meld meld = (Meld) melds.elementAt(i);
            for (int k = 0; k < meld.getSize(); k++) {
                int at = Card.findCard(left, meld.getCardAt(k).value(), meld.getCardAt(k).suit());
                assertTrue("held: " + s(meld.getCardAt(k)), at != -1);
                left.removeElementAt(at);
            }
        }
    }

    /** An open computer hand whose only meld would use its last cards melds nothing and ends the turn. */
    @Test
    public void aiWithNothingWorthMeldingEndsItsMeldingTurn() {
        Hand hand = game.hidMap[1];
        // Linking through a Table gives the hand its AIPlayer, which doMove below needs.
        new Table().link(new AIPlayer("ai", -1), hand);
        hand.addCards(v(c(1, 5), c(1, 6), c(1, 7)));
        hand._isMelded = true;
        // An empty vector, not null as for a closed hand.
        assertEquals(0, AIHelper.instance().evaluateMelding(hand).size());
        // The call is expected to mark the move as made while all three cards stay in the hand.
        hand.player.doMove(3, 0);
        assertTrue("the move is made", hand._moveMade);
        assertEquals(3, hand.allCards().size());
    }
}
