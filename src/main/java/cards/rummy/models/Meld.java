package cards.rummy.models;

import com.zalvimex.util.ExtFunctions;

import java.util.Vector;

import jo.mrd.engines.cards.models.cardlib.Card;

public class Meld {

	private Vector cards;
	private Card jokerReplacement = null; //the card represent with the joker

	private Card monkeyReplacement = null;
	/**
	 * Captured once when the class loads, so Game.current must already exist; bubbleSort re-reads
	 * it because the game's joker can change.
	 */
	private static Card joker = Game.current.joker();
	private boolean isJokerFound = false; //true if the joker found in this meld
	private int _meldType = 0;
	private int _handID = 0;
	private int _meldID = 0;

	public Meld() {
		cards = new Vector();
		_meldType = -1;
	}

	/**
	 * The cards vector is taken by reference rather than copied, so later edits show through to
	 * the caller's vector and the reverse.
	 */
	public Meld(Object cardsObject) {
		cards = (Vector) cardsObject;
		_meldType = 0;
		_handID = -1;
		_meldID = -1;
	}

	public Meld(Object cardsObject, int meldType) {
		cards = (Vector) cardsObject;
		_meldType = meldType;
		_handID = -1;
		_meldID = -1;
	}

	public void setType(int type) {
		_meldType = type;
	}

	public int getType() {
		return _meldType;
	}

	public void setHandID(int handId) {
		// Type 0 melds never keep a hand or meld id; the getters return -1 for them.
		if (_meldType == 0) {
			return;
		}
		_handID = handId;
	}

	public int getHandID() {
		if (_meldType == 0) {
			return -1;
		}
		return _handID;
	}

	public void setMeldID(int meldId) {
		if (_meldType == 0) {
			return;
		}
		_meldID = meldId;
	}

	public void setJokerReplacement(Card card) {
		if (card == null) {
			return;
		}

		isJokerFound = true;
		// A fresh card is stored, so later changes to the caller's card do not reach this meld.
		jokerReplacement = Card.createCard(card.suit(), card.value());
	}

	public int getMeldID() {
		if (_meldType == 0) {
			return -1;
		}
		return _meldID;
	}

	public boolean isJokerFound() {
		return isJokerFound;
	}

	public Card getJokerReplacement() {
		return jokerReplacement;
	}

	public void addCard(Object card) {
		cards.addElement(card);
	}

	public void insertCardAt(Object card, int index) {
		cards.insertElementAt(card, index);
	}

	public Card getCardAt(int index) {
		return (Card) cards.elementAt(index);
	}

	/**
	 * Only the first card matching the joker's suit and value is removed; the flag is cleared even
	 * when none is found.
	 */
	public void removeJoker() {
		isJokerFound = false;
		for (int i = 0; i < cards.size(); i++) {
			Card card = (Card) cards.elementAt(i);
			if (Game.current.isJoker(card)) {
				cards.removeElementAt(i);
				break;
			}
		}
	}

	public void removeCardAt(int index) {
		cards.removeElementAt(index);
	}

	public void removeCard(Card card) {
		cards.removeElement(card);
	}

	public int getSize() {
		return cards.size();
	}

	public Vector getMeldAsVector() {
		return cards;
	}

	/**
	 * Sorts the meld with the given comparator, then puts the joker where
	 * its replacement card belongs and moves aces to the low or high end of
	 * the run.
	 * @param comparator
	 *            ExtFunctions.SortComparator
	 */
	public void bubbleSort(ExtFunctions.SortComparator comparator) {
		joker = Game.current.joker();

		if (cards == null) {
			return;
		}

		if (cards.size() < 2) {
			return;
		}

		ExtFunctions.bubbleSort(cards, comparator);

		// The joker is pulled out and reinserted in front of the first card whose value exceeds
		// the replacement's, or appended at the end if none does.
		if (this.isJokerFound && this.jokerReplacement != null) {

			for (int i = 0; i < cards.size(); i++) {

				Card card = (Card) cards.elementAt(i);

				if (Game.current.isJoker(card)) {
					cards.removeElement(card);
					cards.trimToSize();
					break;
				}

			}

			for (int i = 0; i < cards.size(); i++) {

				if (((Card) cards.elementAt(i)).value() > jokerReplacement.value()) {
					cards.insertElementAt(joker, i);
					break;
				}
				if (i == cards.size() - 1) {
					cards.addElement(joker);
					break;
				}
			}
		}

		// an ace in front of a run ending with a king or queen goes to the end
		if ((cards != null && cards.size() != 0)
				&& (((Card) cards.elementAt(0)).value() == 1
						&& (((Card) cards.elementAt(cards.size() - 1)).value() == 13 || ((Card) cards
								.elementAt(cards.size() - 2)).value() == 12))) {
			Card card = Card.createCard(((Card) cards.elementAt(0)).suit(),
					((Card) cards.elementAt(0)).value());
			cards.removeElementAt(0);
			cards.addElement(card);
		}

		// flag ends as 1 only if every card passes the value test, and aceIndex holds the last ace
		// seen.
		int flag = 1;
		int aceIndex = -1; // index of the last card with value of 1
		for (int index = 0; index < cards.size(); index++) {
			if (((Card) cards.elementAt(index)).value() != 14
					|| ((Card) cards.elementAt(index)).value() != 1) {
				flag = 0;
			}

			if (((Card) cards.elementAt(index)).value() == 1) {
				aceIndex = index;
			}
		}

		if (flag != 0 && aceIndex != -1) {
			Card card = (Card) cards.elementAt(aceIndex);
			cards.removeElementAt(aceIndex);
			for (int index = 0; index < cards.size(); index++) {
				if (((Card) cards.elementAt(index)).suit() >= joker.suit()) {
					cards.insertElementAt(card, index);
				}
			}
		}

		// a high ace at the end of a run starting with 2 or 3 goes to the front
		if (((Card) cards.elementAt(cards.size() - 1)).value() == 14
				&& ((Card) cards.elementAt(cards.size() - 1)).suit() != Game.current.joker().suit()
				&& (((Card) cards.elementAt(0)).value() == 2 || ((Card) cards.elementAt(1)).value() == 3)) {
			Card card = Card.createCard(
					((Card) cards.elementAt(cards.size() - 1)).suit(),
					((Card) cards.elementAt(cards.size() - 1)).value());
			cards.removeElementAt(cards.size() - 1);
			cards.insertElementAt(card, 0);
		}
	}

	public String toString() {
		String result = "[ ";
		for (int i = 0; i < cards.size() && cards != null; i++) {
			Card card = (Card) cards.elementAt(i);
			if (card == null) {
				break;
			}
			result += card.toString();
		}
		result += " ]";
		return result;
	}

}
