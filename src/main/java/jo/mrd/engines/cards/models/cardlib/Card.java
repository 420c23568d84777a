package jo.mrd.engines.cards.models.cardlib;

import java.util.Vector;

public class Card {
	protected int _cardCode;// Card code ranges from [0-55]
	protected int _cardColor = 0;

	private Card(int suit, int val) {
		// Packs suit and value into 0..55: suit 2, value 5 gives 2*14+4 = 32; suit() = 32/14 = 2
		// and value() = 32%14+1 = 5.
		_cardCode = suit * 14 + val - 1;
	}

	/**
	 * 
	 * @param newSuit
	 *            Card suit (0 ~ 3)
	 * @param newValue
	 *            Card value (1 ~ 14, 1 being the joker)
	 * @return null if failed, otherwise Card with the requested values
	 */
	public static Card createCard(int newSuit, int newValue) {
		if (newSuit < 0 || newSuit > 3 || newValue < 1
				|| newValue > 14)
			return null;
		return new Card(newSuit, newValue);
	}

	/**
	 * Orders by code, so by suit first and then by value; a negative result means first is lower.
	 * Colour is ignored.
	 */
	public static int compare(Card first, Card second) {
		return first._cardCode - second._cardCode;
	}

	public int suit() {
		return _cardCode / 14;
	}

	public int value() {
		return _cardCode % 14 + 1;
	}

	public void setColor(int newColor) {
		_cardColor = newColor;
	}

	public int color() {
		return _cardColor;
	}

	public String toString() {
		// Suit index 0..3 maps to the letters s, d, c, h in that order.
		String suit = "sdch".substring(suit(), suit() + 1);
		String color = _cardColor == 0 ? "Blue" : "Red";
		String value;
		int intValue = value();
		if (intValue == 1)
			value = "Joker";
		else if (intValue <= 10)
			value = Integer.toString(intValue);
		else
			value = "JQKA".substring(intValue - 11, intValue - 11 + 1);
		return ("[" + value + "," + suit + "," + color + "]");
	}

	/**
	 * Prints the given card vector
	 * 
	 * @param src
	 *            The Vector<Card> holding cards to be printed
	 */
	public static void print(Vector src) {
		String strRes = "[ ";
		if (src != null && src.size() > 0) {
			for (int i = 0; i < src.size(); ++i)
				strRes += ((Card) src.elementAt(i)).toString();
		}
		strRes += " ]";
		System.out.println(strRes);
	}

	/**
	 * Copies the card elements into new card objects rather than copying the
	 * card-references From the src vector to dest
	 * 
	 * @param src
	 *            The source vector
	 */
	public static Vector copyCardVector(Vector src) {
		// Card colour is not copied: the new cards keep the default colour 0.
		Vector dest = new Vector(src.size());
		for (int i = 0; i < src.size(); ++i) {
			Card card = (Card) src.elementAt(i);
			dest.addElement(Card.createCard(card.suit(), card.value()));
		}
		return dest;
	}

	/**
	 * Returns the index of the first match, or -1 when there is none.
	 */
	public static int findCard(Vector src, int cardValue, int cardSuit) {
		int s = src.size();
		Card card = null;
		for (int i = 0; i < s; ++i) {
			card = (Card) src.elementAt(i);
			if (card.value() == cardValue && card.suit() == cardSuit)
				return i;
		}
		return -1;
	}

	// A suit or value of -1 matches any card
	public static Vector filterCards(Vector srcCards, int suit, int value) {
		Vector result = new Vector(srcCards.size());
		for (int i = 0; i < srcCards.size(); ++i) {
			Card card = (Card) srcCards.elementAt(i);
			if (card != null && (suit == -1 || suit == card.suit()) && (value == -1 || value == card.value())) {
				result.addElement(card);
			}
		}
		// The result shares the source's Card objects rather than copying them.
		result.trimToSize();
		return result;
	}
}
