/*
 * Exercises Rummy's meld check, card and hand scoring, and finish test against one shared static
 * game. `newGame` and `setUp` rebuild that game before each test, so static state from earlier
 * tests does not carry over. `isMeld` is called with a vector of cards, a kind and a flag that
 * allows one joker. On success it may reorder that vector in place and set the static
 * `Rummy.jokerReplacement`, so tests assert on both the return value and the vector's text. The
 * helpers `c`, `v` and `s` build cards and vectors and render them as short text for whole-vector
 * comparisons.
 */
package cards.rummy.models;

import static org.junit.Assert.*;

import java.util.Vector;

import jo.mrd.engines.cards.models.cardlib.Card;

import org.junit.Before;
import org.junit.Test;

/**
 * Meld validation and scoring rules of Rummy. Suits: 0 s, 1 d, 2 c, 3 h; values 2..13, 14 the ace,
 * 1 the printed joker card. The indicator 5h makes the ace of hearts the joker.
 */
public class RummyRulesTest {

    /**
     * Argument order is suit first, then value, e.g. c(1, 5) is the five of diamonds.
     */
    static Card c(int suit, int value) {
        return Card.createCard(suit, value);
    }

    /**
     * A raw Vector is built because the Rummy methods take one; calling it with no cards gives an
     * empty vector, as the finish test does.
     */
    static Vector v(Card... cards) {
        Vector v = new Vector();
        for (Card card : cards) v.addElement(card);
        return v;
    }

    /** "5d 6d 7d" style text, so a whole vector is compared at once. */
    static String s(Vector v) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < v.size(); i++) {
            Card card = (Card) v.elementAt(i);
            if (b.length() > 0) b.append(' ');
            // The value indexes the first string and the suit the second, e.g. c(1, 5) gives '5'
            // and 'd', so "5d", and value 14 gives 'A'.
            b.append("?X23456789TJQKA".charAt(card.value())).append("sdch".charAt(card.suit()));
        }
        return b.toString();
    }

    static String s(Card card) {
        // A null card prints as "null", so an unset joker replacement fails with readable text.
        return card == null ? "null" : s(v(card));
    }

    /** A two-hand game made current, both hands ready for a round; the indicator 5h. */
    static Game newGame() {
        // These are statics, so they are rebuilt for each test to stop earlier tests from leaking
        // their settings.
        Game.playerNo = 2;
        Rummy.TOTAL_ROUND = 3;
        Rummy.MIN_SCORE = 51;
        Game.current = new Game(0);
        Game.current.jokerPointer = c(3, 5); // joker = Ah
        for (int i = 0; i < Game.playerNo; i++) Game.current.hidMap[i].prepareToNextRound();
        return Game.current;
    }

    @Before
    public void setUp() {
        newGame();
        // `isMeld` sets this static field, so clearing it lets `assertNull` below prove that this
        // call left it unset.
        Rummy.jokerReplacement = null;
    }

    @Test
    public void runOfThreeSameSuitIsAMeldAndLeftUntouched() {
        Vector run = v(c(1, 5), c(1, 6), c(1, 7));
        // The second argument is 0 for runs and 1 for sets, as these tests use it; false means no
        // joker may be added.
        assertTrue(Rummy.isMeld(run, 0, false));
        assertEquals("5d 6d 7d", s(run));
        assertNull(Rummy.jokerReplacement);
    }

    @Test
    public void runBrokenBySuitOrByGapIsRefused() {
        assertFalse("suit change", Rummy.isMeld(v(c(1, 5), c(2, 6), c(1, 7)), 0, false));
        assertFalse("gap, no joker", Rummy.isMeld(v(c(1, 5), c(1, 6), c(1, 8)), 0, false));
        // One joker closes only one gap, and 5, 7, 9 has two gaps, at 6 and 8.
        assertFalse("two gaps, one joker", Rummy.isMeld(v(c(1, 5), c(1, 7), c(1, 9)), 0, true));
        assertFalse("two cards, no joker", Rummy.isMeld(v(c(1, 5), c(1, 6)), 0, false));
    }

    @Test
    public void jokerFillsTheGapOfARun() {
        Vector run = v(c(1, 5), c(1, 7));
        assertTrue(Rummy.isMeld(run, 0, true));
        // The joker (Ah) goes into the gap, and `jokerReplacement` records the card it stands for.
        assertEquals("5d Ah 7d", s(run));
        assertEquals("6d", s(Rummy.jokerReplacement));
    }

    @Test
    public void unusedJokerGoesAfterTheLastCardOrBeforeTheFirstWhenTheRunEndsWithAnAce() {
        Vector run = v(c(1, 5), c(1, 6));
        assertTrue(Rummy.isMeld(run, 0, true));
        assertEquals("5d 6d Ah", s(run));
        assertEquals("7d", s(Rummy.jokerReplacement));

        Vector high = v(c(2, 13), c(2, 14));
        assertTrue(Rummy.isMeld(high, 0, true));
        // No card ranks above the ace, so the joker goes in front of Kc and stands for Qc.
        assertEquals("Ah Kc Ac", s(high));
        assertEquals("Qc", s(Rummy.jokerReplacement));
    }

    @Test
    public void aceCountsLowInFrontAndHighAfterTheKingButARunDoesNotWrap() {
        assertTrue("A-2-3", Rummy.isMeld(v(c(0, 14), c(0, 2), c(0, 3)), 0, false));
        assertTrue("Q-K-A", Rummy.isMeld(v(c(0, 12), c(0, 13), c(0, 14)), 0, false));
        assertFalse("K-A-2", Rummy.isMeld(v(c(0, 13), c(0, 14), c(0, 2)), 0, false));
    }

    @Test
    public void setsOfThreeOrFourOfOneValueInDifferentSuits() {
        assertTrue(Rummy.isMeld(v(c(0, 9), c(1, 9), c(2, 9)), 1, false));
        assertTrue(Rummy.isMeld(v(c(0, 9), c(1, 9), c(2, 9), c(3, 9)), 1, false));
        assertFalse("mixed values", Rummy.isMeld(v(c(0, 9), c(1, 9), c(2, 10)), 1, false));
        Vector withJoker = v(c(0, 9), c(1, 9));
        assertTrue(Rummy.isMeld(withJoker, 1, true));
        assertEquals("9s 9d Ah", s(withJoker));
    }

    @Test
    public void setWithTheSameSuitTwiceIsRefused() {
        assertFalse(Rummy.isMeld(v(c(0, 9), c(1, 9), c(0, 9)), 1, false));
        // A repeated suit fails even when a joker is allowed.
        assertFalse(Rummy.isMeld(v(c(2, 4), c(2, 4)), 1, true));
    }

    @Test
    public void setOfMoreThanFourCardsJokerIncludedIsRefused() {
        Vector four = v(c(0, 9), c(1, 9), c(2, 9), c(3, 9));
        // Four cards plus the joker make five, which is over the set limit, and the vector must
        // come back unchanged.
        assertFalse(Rummy.isMeld(four, 1, true));
        assertEquals("the refused set is not changed", 4, four.size());
        assertTrue(Rummy.isMeld(v(c(0, 9), c(1, 9), c(2, 9)), 1, true));
    }

    @Test
    public void scoreCardJokerFifteenAceElevenCourtsTenPipsFaceValue() {
        assertEquals(15, Rummy.scoreCard(c(3, 14)));  // the joker (Ah)
        assertEquals(11, Rummy.scoreCard(c(0, 14)));  // another ace
        assertEquals(11, Rummy.scoreCard(c(0, 1)));   // printed joker card, not the joker now
        assertEquals(10, Rummy.scoreCard(c(1, 11)));
        assertEquals(10, Rummy.scoreCard(c(1, 13)));
        assertEquals(10, Rummy.scoreCard(c(2, 10)));
        assertEquals(2, Rummy.scoreCard(c(2, 2)));
        assertEquals(7, Rummy.scoreCard(c(3, 7)));

        // With an ace as the indicator, the printed joker card (value 1) becomes the joker, and Ah
        // drops back to an ordinary ace.
        Game.current.jokerPointer = c(2, 14);         // an ace indicator: the printed card is the joker
        assertEquals(15, Rummy.scoreCard(c(0, 1)));
        assertEquals(11, Rummy.scoreCard(c(3, 14)));
    }

    /**
     * Reuses hand 0, resets it, then sets its cards and melded flag directly.
     */
    private Hand handHolding(boolean melded, Card... cards) {
        Hand hand = Game.current.hidMap[0];
        hand.prepareToNextRound();
        hand._availCards = v(cards);
        hand._isMelded = melded;
        return hand;
    }

    @Test
    public void calcScoreGivesNothingBeforeTheFirstCountedRound() {
        // With no counted round yet, the score is 0 whatever the cards or multiplier.
        Game.current._roundsCount = 0;
        assertEquals(0, Rummy.calcScore(handHolding(false, c(1, 13)), 2));
        assertEquals(0, Rummy.calcScore(handHolding(true, c(1, 13)), 1));
    }

    @Test
    public void calcScoreUnmeldedHandPaysAFlatHundredTimesTheMultiplier() {
        Game.current._roundsCount = 1;
        // The cards left do not count here: K + 5 + joker would be 30, yet the result is the flat
        // 100.
        assertEquals(100, Rummy.calcScore(handHolding(false, c(1, 13), c(0, 5), c(3, 14)), 1));
        assertEquals(200, Rummy.calcScore(handHolding(false, c(1, 2)), 2));
    }

    @Test
    public void calcScoreMeldedHandPaysTheCardsLeftAndAnEmptyHandEarnsThirty() {
        Game.current._roundsCount = 1;
        // K is 10, 5 is 5 and the joker Ah is 15, so 30 at multiplier 1.
        assertEquals(10 + 5 + 15, Rummy.calcScore(handHolding(true, c(1, 13), c(0, 5), c(3, 14)), 1));
        assertEquals(2 * (10 + 5), Rummy.calcScore(handHolding(true, c(1, 13), c(0, 5)), 2));
        // An empty melded hand earns 30, so -30 times the multiplier.
        assertEquals(-30, Rummy.calcScore(handHolding(true), 1));
        assertEquals(-60, Rummy.calcScore(handHolding(true), 2));
    }

    /**
     * Builds count cards of one suit with consecutive values starting at `from`, e.g. meld(0, 0,
     * 2, 5) is 2s through 6s.
     */
    private static Meld meld(int type, int suit, int from, int count) {
        Vector cards = new Vector();
        for (int i = 0; i < count; i++) cards.addElement(c(suit, from + i));
        return new Meld(cards, type);
    }

    @Test
    public void handFinishesWithFourteenCardsInRunMeldsOnly() {
        // The three run melds hold 5 + 5 + 4 = 14 cards.
        Vector melds = v();
        melds.addElement(meld(0, 0, 2, 5));
        melds.addElement(meld(0, 1, 2, 5));
        melds.addElement(meld(0, 2, 2, 4));
        assertTrue(Rummy.isHandFinish(melds));

        // A 3-card third meld leaves 5 + 5 + 3 = 13 cards.
        melds.setElementAt(meld(0, 2, 2, 3), 2);
        assertFalse("13 cards", Rummy.isHandFinish(melds));

        // Still 14 cards, but a meld of type 1 blocks the finish.
        melds.setElementAt(meld(1, 2, 2, 4), 2);
        assertFalse("a type 1 meld", Rummy.isHandFinish(melds));
    }
}
