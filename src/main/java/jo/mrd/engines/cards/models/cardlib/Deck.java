/*
 * Builds a card deck from a value range and suit mask, keeping a play list plus a full list filled
 * at build time. Shuffling swaps positions in place, and dealing removes cards from the front,
 * returning null once empty.
 */
package jo.mrd.engines.cards.models.cardlib;

import com.zalvimex.util.ExtFunctions;

import java.util.Vector;

public class Deck {
    private Vector _cards = null;
    private Vector _allCards = null;// Used for recycling

    public static Deck generateDeck(int standardDeckSize) {
        // Every size uses all four suits (mask 15) and varies the lowest value: 52 = 13 values
        // (2..14) x 4, 36 = 9 x 4, 32 = 8 x 4, 56 = 14 x 4 including value 1.
        if (standardDeckSize == 52)
            return generateDeck(2, 14, 15);
        else if (standardDeckSize == 36)
            return generateDeck(6, 14, 15);
        else if (standardDeckSize == 32)
            return generateDeck(7, 14, 15);
        else if (standardDeckSize == 56)
            return generateDeck(1, 14, 15);
        else if (standardDeckSize == 106) {
            // Builds the 52 cards, adds one joker (suit 0, value 1) for 53, then joins two fresh
            // copies colored 0 and 1, giving 106 with color 0 in the first half.
            Deck deck = generateDeck(2, 14, 15);
            Card card = Card.createCard(0, 1);
            deck._allCards.addElement(card);
            Vector cardDeck1 = Card.copyCardVector(deck._allCards);
            Vector cardDeck2 = Card.copyCardVector(deck._allCards);
            deck._allCards.removeAllElements();
            for (int i = 0; i < cardDeck1.size(); ++i) {
                ((Card) cardDeck1.elementAt(i)).setColor(0);// First Deck for Blue
                ((Card) cardDeck2.elementAt(i)).setColor(1);// Second Deck for Red
            }
            deck._allCards = ExtFunctions.joinedVector(cardDeck1, cardDeck2);
            deck._cards = ExtFunctions.copyVector(deck._allCards);
            return deck;
        } else
            return null;
    }

    /**
     * Generate a new Deck of Cards (Assuming 56 card deck size)
     * 
     * @param valueMin
     *            lowest card value, at least 1
     * @param valueMax
     *            highest card value, at most 14 (inclusive values)
     * @param addSuitsFlag
     *            ORed suit flags (1, 2, 4, 8)
     * @return null if the value range is invalid, otherwise the new deck
     */
    public static Deck generateDeck(int valueMin, int valueMax, int addSuitsFlag) {
        // Only the bounds are checked; valueMin above valueMax or a zero mask gives an empty deck,
        // not null.
        if (valueMin < 1 || valueMax > 14)
            return null;
        return new Deck(valueMin, valueMax, addSuitsFlag);
    }

    private static void addCardRange(Vector v, int min, int max, int suit) {
        for (int i = min; i <= max; ++i)
            v.addElement(Card.createCard(suit, i));
    }

    private Deck(int min, int max, int addSuitsFlag) {
        _cards = new Vector(56);
        // Suits are added in the order 2, 1, 0, 3 for bits 4, 2, 1, 8, so with mask 15 an
        // unshuffled deck starts with suit 2.
        if ((addSuitsFlag & 4) > 0)
            Deck.addCardRange(_cards, min, max, 2);
        if ((addSuitsFlag & 2) > 0)
            Deck.addCardRange(_cards, min, max, 1);
        if ((addSuitsFlag & 1) > 0)
            Deck.addCardRange(_cards, min, max, 0);
        if ((addSuitsFlag & 8) > 0)
            Deck.addCardRange(_cards, min, max, 3);
        _cards.trimToSize();
        _allCards = ExtFunctions.copyVector(_cards);
    }

    public void mix(int times) {
        int size = size();
        for (int i = 0; i < times; ++i) {
            int indexA = ExtFunctions.nextInt(size);
            int indexB = ExtFunctions.nextInt(size);
            Object temp = _cards.elementAt(indexA);
            _cards.setElementAt(_cards.elementAt(indexB), indexA);
            _cards.setElementAt(temp, indexB);
        }
    }

    // Swap cards 1/2 size
    public void mixColor(int times) {
        int size = size();
        for (int i = 0; i < times; ++i) {
            int indexA = ExtFunctions.nextInt(size);
            int indexB = 0;
            // Pairs each position with the one half the size away: in the 106-card deck index 10
            // swaps with 63, which before other shuffling holds the same card in the other color.
            if (indexA >= (_cards.size() >> 1))
                indexB = indexA - (_cards.size() >> 1);
            else
                indexB = indexA + (_cards.size() >> 1);
            Object temp = _cards.elementAt(indexA);
            _cards.setElementAt(_cards.elementAt(indexB), indexA);
            _cards.setElementAt(temp, indexB);
        }
    }

    public Vector cards() {
        return _cards;
    }

    public int size() {
        return _cards.size();
    }

    public Card getCardAt(int index) {
        if (_cards.size() > 0 && _cards.size() > index)
            return (Card) _cards.elementAt(index);
        else
            return null;
    }

    public Card takeNextCard() {
        if (_cards.size() > 0) {
            Card card = (Card) _cards.elementAt(0);
            _cards.removeElementAt(0);
            return card;
        }
        return null;
    }

    /**
     * The result always has number entries; past the end of the deck the rest are null from
     * takeNextCard.
     */
    public Vector takeCards(int number) {
        Vector cards = new Vector(number);
        for (int i = 0; i < number; ++i)
            cards.addElement(takeNextCard());
        return cards;
    }

    public String toString() {
        String str = "Deck: ";
        for (int i = 0; i < _cards.size(); ++i)
            str += _cards.elementAt(i).toString();
        return str;
    }
}
