package cards.rummy.models;

import com.zalvimex.io.Preferences;

import java.util.Vector;

import jo.mrd.engines.cards.models.cardlib.Card;

/**
 * Holds game variant specific data
 */
public class Rummy {
	/**
	 * Determines whether the game is played in partnership or as a standard
	 * game
	 */
	public static boolean USE_PARTNERSHIP = true;
	/**
	 * The minimum meld score, read from the "MELD" preference (51, 61 or 71)
	 */
	public static int MIN_SCORE = getMinMeld();

	/**
	 * Also sets isLocked; preference 3 gives the 51 minimum with the meld locked, and unknown
	 * values fall back to 51.
	 */
	private static final int getMinMeld() {
		switch (Preferences.getInstance().getInt("MELD", 0)) {
		case 0:
			isLocked = false;
			return 51;
		case 1:
			isLocked = false;
			return 61;
		case 2:
			isLocked = false;
			return 71;
		case 3:
			isLocked = true; // the MELD is locked
			return 51;

		default:
			isLocked = false;
			return 51;
		}

	}

	// no initializer: set by getMinMeld() during MIN_SCORE initialization
	public static boolean isLocked;
	public static boolean IS_SMART = false;	
	public static int TOTAL_ROUND;
	public static Card jokerReplacement = null;

	/**
	 * Calculate Play Score
	 * 
	 * @param hand
	 *            Hand
	 * @param round
	 *            int multiplier for the score
	 * @return int score for hand cards
	 */
	public static int calcScore(Hand hand, int round) {
		int score = 0;
		// No score is given until at least one round has been counted.
		if (Game.current._roundsCount == 0) {
			return score;
		}
		if (hand == null) {
			return score;
		}

		// Emptying the hand takes 30 off; an unmelded hand adds a flat 100 instead of card values.
		// For example, unmelded, empty, round 2 gives (-30 + 100) * 2 = 140.
		if (hand.allowedCards() != null && hand.allowedCards().size() == 0) {
			score = score - 30;
		}

		if (hand.isMelded() == false) {
			score = score + 100;
		} else {
			for (int i = 0; i < hand.allowedCards().size(); i++) {
				score = score
						+ scoreCard((Card) hand.allowedCards().elementAt(
								i));
			}
		}
		return score * round;
	}

	public static int scoreCard(Card card) {
		// The joker is matched on both suit and value against the current game's joker, so an
		// ordinary card of the same rank scores normally.
		if (card.value() == Game.current.joker().value()
				&& card.suit() == Game.current.joker().suit()) {
			return 15; // joker
		} else if (card.value() == 14
				|| card.value() == 1) {
			return 11; // ace
		} else if (card.value() >= 11) {
			return 10; // J,Q,K.
		}
		return card.value(); // 2,3,4,5,6,7,8,9,10
	}

	/**
	 * A meld can be
	 * <ul>
	 * <li>3 or more cards of the same suit in sequence (a "run")</li>
	 * <li>3 or 4 of the same rank (a "same")</li></ul>
	 * 
	 * <p>
	 * a joker can replace one missing card, so 2 cards are enough when a
	 * joker is available; the joker is then inserted into the cards
	 * </p>
	 * 
	 * @param cards
	 *            Vector
	 * @param meldType
	 *            int 0 for a run, 1 for same rank
	 * @param hasJoker
	 *            boolean
	 * @return boolean
	 */
	public static boolean isMeld(final Vector cards, final int meldType,
			boolean hasJoker) {

		if (cards == null || cards.size() == 0) {
			return false;
		}
		// A joker can fill one gap, so two real cards are enough when one is available.
		int minAcceptCardsSize = 3;
		if (hasJoker) {
			minAcceptCardsSize = 2;
		}
		if (cards.size() < minAcceptCardsSize) {
			return false;
		}
		int lastValue = 0;
		// Cleared on each call, so after a failed check it holds no stale replacement from an
		// earlier meld.
		jokerReplacement = null;
		switch (meldType) {
		case 0: {
			// check the squence of cards is in same suite
			Card card = (Card) cards.elementAt(0);

			// a high ace as the first card counts as 1
			lastValue = card.value();
			if (lastValue == 14) {
				lastValue = 1;
			}
			// make the ace's suit=joker suit
			int lastSuit = card.value() == 1 ? Game.current
					.joker().suit() : card.suit();

			for (int i = 1; i < cards.size(); i++) {
				Card current = (Card) cards.elementAt(i);
				// make the ace's suit=joker suit
				int currentSuit = current.value() == 1 ? Game.current
						.joker().suit()
						: current.suit();
				if (currentSuit != lastSuit) {
					// the cards are not in same suit
					return false;
				}

				// make the ace's value = 14
				int value = current.value();
				if (value == 1) {
					value = 14;
				}
				if (value == lastValue + 1) {
					lastValue = value;
				} else {
					// Only one gap may be filled: hasJoker is cleared after the joker is inserted,
					// and a second gap fails the check. This changes the caller's vector.
					if (hasJoker) {
						lastValue++;
						jokerReplacement = Card.createCard(card.suit(),
								lastValue);
						// set joker in place of the missed card
						cards.insertElementAt(Game.current.joker(), i);
						// continue checking
						hasJoker = false;
					} else {
						return false;
					}
				}
			}

			// A joker not used for a gap still gets placed, at the front when the run ends on an
			// ace and otherwise at the end; e.g. 5,6 gives a replacement of 7.
			if (hasJoker) {
				if (((Card) cards.lastElement()).value() == 14
						|| ((Card) cards.lastElement()).value() == 1) {
					// the run ends with an ace, so the joker goes before the first card
					jokerReplacement = Card.createCard(card.suit(),
							((Card) cards.firstElement()).value() - 1);
					cards.insertElementAt(Game.current.joker(), 0);
				} else {
					// the joker extends the run after the last card
					jokerReplacement = Card.createCard(card.suit(),
							((Card) cards.lastElement()).value() + 1);
					cards.addElement(Game.current.joker());
				}
			}
			return true;
		}
		case 1: {
			// A set can hold at most four cards, the joker included.
			if ((cards.size() + (hasJoker == true ? 1 : 0)) > 4) {
				return false;
			}
			Card card = (Card) cards.elementAt(0);

			int lastSame = card.value() == 1 ? 14
					: card.value();

			for (int i = 1; i < cards.size(); i++) {
				Card current = (Card) cards.elementAt(i);
				int sameValue = current.value() == 1 ? 14
						: current.value();
				if (lastSame != sameValue) {
					return false;
				}
			}
			// the cards are in same kind ...
			// check that there are not duplicated cards inside the meld

			int suitsPlayed[] = new int[cards.size()];
			// Suits are compared so two cards of the same suit fail the check; aces are given the
			// joker's suit here too.
			suitsPlayed[0] = card.value() == 1 ? Game.current
					.joker().suit() : card.suit();

			for (int i = 1; i < cards.size(); i++) {
				Card current = (Card) cards.elementAt(i);
				int currentSuit = current.value() == 1 ? Game.current
						.joker().suit()
						: current.suit();
				for (int index = 0; index < i; index++) {
					if (currentSuit == suitsPlayed[index]) {
						return false;
					}
				}
				suitsPlayed[i] = currentSuit;
			}

			if (hasJoker) {
				// The replacement has suit -1 because any missing suit would do.
				jokerReplacement = Card.createCard(-1, card.value()); // they are the same
				cards.addElement(Game.current.joker());
			}

			return true;
		}
		default:
			return false;
		}
	}

	/**
	 * Check winning
	 * 
	 * @param melds
	 *            Vector
	 * @return boolean
	 */
	public static boolean isHandFinish(Vector melds) {
		int cardsInMeld = 0;
		for (int i = 0; i < melds.size(); i++) {
			Meld meld = (Meld) melds.elementAt(i);
			cardsInMeld = cardsInMeld + meld.getSize();
			// A winning hand may only contain type 0 melds, and together they must hold exactly 14
			// cards.
			if (meld.getType() == 1) {
				return false;
			}
		}
		if (cardsInMeld != 14) {
			return false;
		}
		return true;
	}

	/**
	 * Calculate the cards which can be used in initiate meld
	 * 
	 * @param melds
	 *            Vector
	 * @param enableMoves
	 *            Vector
	 * @param source
	 *            int
	 * @return Vector the given enableMoves
	 */
	public static Vector calcEnableMoves(Vector melds, Vector enableMoves,
			int source) {

		// Returns the given vector untouched; melds and source are not read.
		return enableMoves;
	}

}
