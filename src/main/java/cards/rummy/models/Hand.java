/*
 * Holds one seat's cards in sorted order and runs its turns. prepareForMove works out the options
 * for a move type, and waitForMove hands their count to the player. It then waits until a drawing,
 * discard or meld sets _moveMade, while genericMove sends the chosen variation to drawing,
 * melding, arranging or discarding. Melding builds candidate melds from selected card positions
 * and checks them with Rummy.isMeld. Each placed meld is logged on _stackMeld so that undoMeld can
 * reverse it, last first. _realMelds holds this hand's own table melds, and _unRealMelds holds
 * cards it added to other hands' melds, which are reached through Game.current.hidMap.
 */
package cards.rummy.models;

import cards.rummy.views.GameDrawerAdapter;

import com.zalvimex.util.ExtFunctions;

import java.util.Vector;

import jo.mrd.engines.cards.models.cardlib.Card;

/**
 * Holds one seat's cards, its table melds and its scores. compare() orders cards with Card.compare
 * so that addCards and the meld sorts can use ExtFunctions.bubbleSort.
 */
public class Hand implements ExtFunctions.SortComparator {
    /**
     * Receives doMove in waitForMove; when null, no one is told about the move.
     */
    public Player player;
    protected int _id;
    protected Vector _cards;   // contains all cards that a player have
    protected Vector _trickedCards;    // contains past trick's cards
    /**
     * Volatile because waitForMove polls it; drawingChoice, moveWithCard, makeMeld and
     * moveMade(true) set it to end the wait.
     */
    protected volatile boolean _moveMade;
    /**
     * Set to null by _calculateMoveVariants for any move type other than 3 and 5.
     */
    protected Vector _availCards; // contains cards that can be made in the current turn.
    public int _recentMoveType;
    /**
     * prepareToNextRound resets this to four true entries.
     */
    protected boolean[] _publicPlayerSuits = null;

    protected Vector _availableTypes = null;

    /**
     * Refilled by allowedDrawing when move type 2 is prepared.
     */
    public Vector _availableDrawing = null;
    /**
     * Refilled by allowedMelding when move type 3 is prepared.
     */
    public Vector _availableMelding = null;

    protected int _totalScore;
    /**
     * Sum of the card scores in this round's real melds; once it reaches Rummy.MIN_SCORE,
     * _isMelded turns true, which adds option 9 in allowedMelding and lets setMeldToCards free a
     * joker for this hand.
     */
    protected int _totalMeldValue;
    public Vector _realMelds;
    public Vector _unRealMelds;

    protected boolean _isMelded = false;
    /**
     * Copy of _isMelded taken at each discard, so setMeldToTable signals a finish only when the
     * hand had not melded before its last discard.
     */
    protected boolean _wasMelded = false;
    protected boolean _mustMeld = false;
    /**
     * The card that undoDrawing puts back on Game.current.pile.
     */
    public Card pileLastElement = null;

    protected boolean isArrangSelectCard = false;
    /**
     * The last variation passed to drawingChoice, or -1 before any.
     */
    public int drawingChoice = -1;

    public int realMeldNo = 0;
    public int unRealMeldNo = 0;
    public int meldNo = 0;
    /**
     * Positions into _cards picked in meld state 8, stored as Integer and read back by parsing
     * toString(); cleared whenever a meld is tried.
     */
    public Vector humanCardsIdSelection = new Vector();
    /**
     * Undo log, read from its end by undoMeld: 'R' for an own meld, 'U' for an addition, and for a
     * freed joker a hex value digit, a suit digit and 'J' that setMeldToCards pushes.
     */
    private String _stackMeld = new String();

    /**
     * Running total after each round, indexed by Game.current.roundsCount(); the extra slot lets
     * index TOTAL_ROUND fit.
     */
    private int[] _scores;

    /**
     * Index within the selection of the last joker met in meldingCards, or -1 when none was
     * selected.
     */
    public int jokerPos = -1;

    /**
     * Until prepareToNextRound runs, _realMelds and _unRealMelds are null, so it must run before
     * any melding or undo.
     */
    public Hand(int id) {
        _scores = new int[Rummy.TOTAL_ROUND + 1];
        _id = id;
        _cards = new Vector(15);
        _trickedCards = new Vector(106);
        _availableDrawing = new Vector(2);
        _availableTypes = new Vector(2);
        _availableTypes.addElement(new Integer(0));
        _availableTypes.addElement(new Integer(1));
    }

    /**
     * Lets a Hand serve as the comparator for ExtFunctions.bubbleSort and Meld.bubbleSort, using
     * Card.compare order.
     */
    public int compare(Object c1, Object c2) {
        return Card.compare((Card) c1, (Card) c2);
    }

    /**
     * Clears only the scores; cards and melds are reset per round by prepareToNextRound.
     */
    public void prepareToNewGame() {
        _totalScore = 0;
        _scores = new int[Rummy.TOTAL_ROUND + 1];
    }

    public Vector allCards() {
        return _cards;
    }

    /**
     * Replaces the meld vectors with new ones and zeroes the meld counters; _stackMeld is left as
     * is and is cleared only by emptyStackMeld.
     */
    public void prepareToNextRound() {


        _totalMeldValue = 0;
        _isMelded = false;
        _cards.removeAllElements();
        _realMelds = new Vector();
        _unRealMelds = new Vector();
        realMeldNo = 0;
        unRealMeldNo = 0;
        _publicPlayerSuits = new boolean[4];
        for (int i = 0; i < _publicPlayerSuits.length; i++)
            _publicPlayerSuits[i] = true;

    }

    /**
     * Re-sorts the whole hand after appending, so any order made by arrangementCard is lost.
     */
    public void addCards(Vector cards) {
        for (int i = 0; i < cards.size(); i++) {
            _cards.addElement(cards.elementAt(i));
        }

        ExtFunctions.bubbleSort(_cards, this);

    }

    /**
     * Must come before moveVariants and genericMove for move types 3 and 5, which read _availCards
     * set here.
     */
    public void prepareForMove(int moveType) {
        _recentMoveType = moveType;
        _calculateMoveVariants(moveType);

    }

    /**
     * Clears the flag before telling the player, then loops on wait() until _moveMade is true;
     * exceptions from wait() are ignored and the flag is checked again.
     */
    public void waitForMove(int moveType) {
        _moveMade = false;

        try {
            if (player != null)
                player.doMove(moveType, moveVariants(moveType));

            do {
                System.err.print("");
                try {
                    wait();
                } catch (Exception e) {
                }
            } while (! _moveMade);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Type 3 also refills _availableMelding; type 2 leaves _availCards unchanged.
     */
    protected void _calculateMoveVariants(int moveType) {
        switch (moveType) {
            case 2:
                _availableDrawing = allowedDrawing();
                break;
            case 3:
                _availCards = Rummy.calcEnableMoves(Game.current
                        .cardsOnTop(), _cards, Game.current.gameType());
                _availableMelding = allowedMelding();
                break;
            case 5:
                _availCards = Rummy.calcEnableMoves(Game.current
                        .cardsOnTop(), _cards, Game.current.gameType());
                break;

            default:
                _availCards = null;
        }

    }

    public Vector allowedCards() {
        return (_availCards);
    }

    /**
     * Types 3, 4 and 5 report the size of _availCards; every other type, including 2, gives 0.
     */
    public int moveVariants(int moveType) {
        switch (moveType) {
            case 1:
                return (0);
            case 3:
                return (_availCards.size());
            case 4:
                return (_availCards.size());
            case 5:
                return (_availCards.size());
            default:

        }
        return (0);
    }

    /**
     * For a discard (type 5), the selections and the must-meld flag are reset and _isMelded is
     * copied into _wasMelded before the card leaves the hand.
     */
    public void genericMove(int moveType, int variation) {
        switch (moveType) {
            case 2:
                drawingChoice(variation);
                break;
            case 3:
                meldingCards(variation);
                break;
            case 4:
                isArrangSelectCard = !isArrangSelectCard;
                break;

            case 5:
                isArrangSelectCard = false;
                humanCardsIdSelection.removeAllElements();
                _wasMelded = _isMelded;
                _mustMeld = false;
                moveWithCard(variation);
                break;

            default:
        }
    }





    /**
     * cardId indexes allowedCards() to pick the card and _cards to remove it; the card is given to
     * Game.current before it is removed.
     */
    public void moveWithCard(int cardId) {
        Card c = (Card) allowedCards().elementAt(cardId);
        Game.current.putCard(c, this);
        _cards.removeElementAt(cardId);
        _moveMade = true;
    }

    /**
     * The melding result is dropped and 0 returned; an unhandled type gives -1.
     */
    public int evaluatedGenericMove(int moveType) {
        switch (moveType) {
            case 2:
                return (evaluatedDrawingMove());

            case 3:
                evaluatedMelding();
                return (0);

            case 5:
                return (evaluatedTrickingMove());


        }

        return (-1);
    }

    public int id() {
        return (_id);
    }

    public void destroyArrangementState() {
        isArrangSelectCard = false;
    }


    public void destroyMeldingState() {
        humanCardsIdSelection.removeAllElements();
    }

    public void drawingChoice(int choice) {
        drawingChoice = choice;
        Game.current.drawingChoice(choice);
        _moveMade = true;
    }

    public void moveMade(boolean move) {
        _moveMade = move;
    }

    public void makeMeld(Meld meld) {
        Game.current.makeMeld(meld);
        _moveMade = true;

    }

    /**
     * Works according to Game.current.meldState and returns true only when a meld went to
     * Game.current.makeMeld. _moveMade is always left false, so waitForMove keeps waiting after a
     * meld.
     */
    public boolean meldingCards(int cardPos) {

        boolean placed = false;
        int id = cardPos;
        Card joker = Game.current.joker();
        boolean hasJoker = false;
        boolean isFound = false;
        int jokerCount = 0;

        switch (Game.current.meldState) {
            case 8:
                // a card is added to the selection until an already selected card is chosen again
                for (int i = 0; i < humanCardsIdSelection.size(); i++) {
                    if (Integer.parseInt((humanCardsIdSelection.elementAt(i)
                            .toString())) == id) {
                        isFound = true;

                    }
                }

                if (!isFound) {
                    humanCardsIdSelection.addElement(new Integer(id));
                    // Selecting every card in the hand clears the selection and fails, so at least
                    // one card is always left to discard.
                    if (humanCardsIdSelection.size() == this._cards.size()) {
                        humanCardsIdSelection.removeAllElements();
                        return false;
                    }

                    break;

                }

                // Reached only when a selected position is picked again; the whole selection then
                // becomes the candidate meld.
                Meld meldSeq = new Meld();

                for (int i = 0; i < humanCardsIdSelection.size(); i++) {
                    int pos = Integer.parseInt(humanCardsIdSelection.elementAt(i)
                            .toString());

                    Card selectedCard = (Card) this._cards.elementAt(pos);

                    // Jokers are counted and kept out of meldSeq; more than one joker rejects the
                    // whole selection below.
                    if (selectedCard.value() == joker.value() && selectedCard.suit() == joker.suit()) {
                        hasJoker = true;
                        jokerCount++;
                        jokerPos = i;
                    } else {
                        meldSeq.addCard(selectedCard);
                    }

                }

                if (!hasJoker) {
                    jokerPos = -1;
                }


                // Cleared before validation, so a rejected meld starts again from an empty
                // selection.
                humanCardsIdSelection.removeAllElements();

                if (jokerCount > 1) {
                    return false;
                }
                meldSeq.bubbleSort(this);
                Vector humanVector = ExtFunctions.copyVector(meldSeq.getMeldAsVector());
                // isMeld is tried with 0 first and then with 1; in the second case any joker keeps
                // the Rummy.jokerReplacement that was given.
                if (Rummy.isMeld(humanVector, 0, hasJoker)) {
                    Meld m1 = new Meld(humanVector, 0);
                    if (hasJoker) {
                        // Only a joker at the end of the run can be moved to the front; one that
                        // fills a gap keeps the replacement isMeld gave it.
                        if (jokerPos == 0 && Game.current.isJoker(m1.getCardAt(m1.getSize() - 1))) {
                            // Nothing lies below an ace (14 or 1) at the front, so the joker
                            // keeps the replacement after the last card that isMeld gave it.
                            if (m1.getCardAt(0).value() == 14 || m1.getCardAt(0).value() == 1) {
                                m1.setJokerReplacement(Rummy.jokerReplacement);
                            } else {
                                // For example, if the first card is a 7 of suit s, the joker
                                // stands for the 6 of suit s.
                                m1.setJokerReplacement(Card.createCard(m1.getCardAt(0).suit(), m1.getCardAt(0).value() - 1));
                            }
                        } else {

                            m1.setJokerReplacement(Rummy.jokerReplacement);
                        }
                    }
                    m1.bubbleSort(this);


                    Game.current.makeMeld(m1);
                    // Pushing 'R' lets undoMeld take this meld back as the most recent own meld.
                    _stackMeld += 'R';
                    if (_mustMeld)
                        _mustMeld = false;
                    placed = true;

                    break;

                } else {
                    if (Rummy.isMeld(humanVector, 1, hasJoker)) {
                        Meld m1 = new Meld(humanVector, 0);
                        if (hasJoker) {
                            m1.setJokerReplacement(Rummy.jokerReplacement);
                        }
                        m1.bubbleSort(this);
                        Game.current.makeMeld(m1);
                        _stackMeld += 'R';
                        if (_mustMeld)
                            _mustMeld = false;
                        placed = true;
                        break;
                    }
                }

                break;
            // Adds the selected cards to another hand's meld, chosen through GameDrawerAdapter.
            // The insert position comes from id: with meldID 1 and id 29, insertPos is 29 − 26 =
            // 3.
            case 9:
                hasJoker = false;

                int playerID = GameDrawerAdapter.getPlayerId();
                int meldID = GameDrawerAdapter.getMeldId();
                int insertPos = id - ((meldID + 1) * 13);

                Meld tempMeld = new Meld();
                tempMeld.setHandID(playerID);
                tempMeld.setMeldID(meldID);

                // mainMeld is a copy used only to check the result; tempMeld holds just the added
                // cards, tagged with the target hand and meld ids for makeMeld and later undo.
                Meld mainMeld = new Meld(ExtFunctions.copyVector(Game.current.hidMap[playerID].getMeldAt(meldID).getMeldAsVector()));
                for (int i = 0; i < humanCardsIdSelection.size(); i++) {
                    int pos = Integer.parseInt(humanCardsIdSelection.elementAt(i)
                            .toString());

                    Card selectedCard = (Card) this._cards.elementAt(pos);

                    // A position at or past the end appends; later selected cards follow in order
                    // because insertPos grows.
                    if (insertPos >= mainMeld.getSize()) {
                        mainMeld.addCard(selectedCard);
                    } else {
                        mainMeld.insertCardAt(selectedCard, insertPos);
                    }
                    insertPos += 1;
                    tempMeld.addCard(selectedCard);
                }


                humanCardsIdSelection.removeAllElements();

                int index = -1;
                Vector vec = ExtFunctions.copyVector(mainMeld.getMeldAsVector());
                // Every joker is stripped from the copy, and hasJoker lets isMeld treat one as
                // filling a gap.
                while ((index = Card.findCard(vec, joker.value(), joker.suit())) != -1) {
                    vec.removeElementAt(index);
                    hasJoker = true;
                }
                if (Rummy.isMeld(vec, 0, hasJoker)) {
                    tempMeld.setType(1);
                    Game.current.makeMeld(tempMeld);
                    _stackMeld += 'U';
                    // After a successful addition the state returns to 8, so the next selection
                    // starts a new meld.
                    Game.current.meldState = 8;
                    placed = true;

                } else {
                    if (Rummy.isMeld(vec, 1, hasJoker)) {
                        tempMeld.setType(1);

                        Game.current.makeMeld(tempMeld);
                        _stackMeld += 'U';
                        Game.current.meldState = 8;
                        placed = true;
                    }
                }

                break;
            default:

                break;
        }

        _moveMade = false;
        return (placed);
    }

    /**
     * Puts every card from own melds and from additions back into _cards, unsorted, and removes
     * the added cards from the target melds. It neither clears _stackMeld nor touches scores.
     */
    public void retrieveMeld() {
        _totalMeldValue = 0;
        _isMelded = false;
        for (int i = 0; i < _realMelds.size(); i++) {
            Meld meld = (Meld) _realMelds.elementAt(i);
            for (int j = 0; j < meld.getSize(); j++) {
                _cards.addElement(meld.getCardAt(j));
            }
        }
        _realMelds.removeAllElements();

        for (int i = 0; i < _unRealMelds.size(); i++) {
            Meld meld = (Meld) _unRealMelds.elementAt(i);
            for (int j = 0; j < meld.getSize(); j++) {

                _cards.addElement(meld.getCardAt(j));

                Game.current.hidMap[meld.getHandID()].getMeldAt(meld.getMeldID()).removeCard(meld.getCardAt(j));

            }

        }
        _unRealMelds.removeAllElements();


    }


    /**
     * Expects pileLastElement to be set; removeElement takes out the first element of _cards equal
     * to it.
     */
    public void undoDrawing() {
        Game.current.pile.addElement(pileLastElement);
        _cards.removeElement(pileLastElement);
        _cards.trimToSize();
        _mustMeld = false;
        pileLastElement = null;
    }

    /**
     * Pops one marker from _stackMeld and reverses that step; returns false only when the log is
     * empty.
     */
    public boolean undoMeld() {
        if (_stackMeld.length() == 0) {
            return false;
        }
        int real_meld_id = -1;
        int unreal_meld_id = -1;
        Card c = null;
        Meld meld = null;
        Hand hand = null;
        char flag = _stackMeld.charAt(_stackMeld.length() - 1);

        _stackMeld = _stackMeld.substring(0, _stackMeld.length() - 1);
        _stackMeld.trim();
        switch (flag) {
            case 'U':
                // Returns the last addition's cards to this hand and removes them from the target
                // meld, found by the stored hand and meld ids.
                meld = (Meld) _unRealMelds.lastElement();
                hand = Game.current.hidMap[meld.getHandID()];
                for (int i = 0; i < meld.getSize(); i++) {
                    _cards.addElement(meld.getCardAt(i));
                    hand.getMeldAt(meld.getMeldID()).removeCard(meld.getCardAt(i));
                }

                _unRealMelds.removeElement(meld);
                // Only an addition that freed a joker carries on into 'J', whose marker and joker
                // data setMeldToCards pushed below this one.
                if (_stackMeld.length() == 0 || _stackMeld.charAt(_stackMeld.length() - 1) != 'J') {
                    break;
                }

            // Pops 'J', then the suit digit (radix 10), then the value digit (radix 16): "c2J"
            // gives value 12 and suit 2. It moves the first joker from the hand back into the meld
            // with that replacement.
            case 'J':
                _stackMeld = _stackMeld.substring(0, _stackMeld.length() - 1);
                _stackMeld.trim();
                int suit = Integer.parseInt(String.valueOf(_stackMeld.charAt(_stackMeld.length() - 1)));
                _stackMeld = _stackMeld.substring(0, _stackMeld.length() - 1);
                _stackMeld.trim();
                int value = Integer.parseInt(String.valueOf(_stackMeld.charAt(_stackMeld.length() - 1)), 16);
                _stackMeld = _stackMeld.substring(0, _stackMeld.length() - 1);
                Card card = null;
                for (int i = 0; i < _cards.size(); i++) {
                    card = (Card) _cards.elementAt(i);

                    if (Game.current.isJoker(card)) {
                        _cards.removeElementAt(i);
                        break;
                    }

                }
                hand.getMeldAt(meld.getMeldID()).addCard(Game.current.joker());
                hand.getMeldAt(meld.getMeldID()).setJokerReplacement(Card.createCard(suit, value));
                break;
            // Takes back the last own meld, subtracting 15 per joker, 11 per ace (14 or 1), 10 for
            // values 11 and up, and face value otherwise: a 7, an 8 and a joker subtract 30.
            case 'R':

                Meld m = (Meld) _realMelds.lastElement();
                for (int i = 0; i < m.getSize(); i++) {
                    _cards.addElement(m.getCardAt(i));
                    if (Game.current.isJoker(m.getCardAt(i))) {

                        _totalMeldValue -= 15;
                    } else {

                        if (m.getCardAt(i).value() == 14 || m.getCardAt(i).value() == 1) {

                            _totalMeldValue -= 11;

                        } else {

                            if (m.getCardAt(i).value() >= 11) {
                                _totalMeldValue -= 10;


                            } else {
                                _totalMeldValue -= m.getCardAt(i).value();

                            }
                        }
                    }
                }

                // _isMelded is cleared only if the lower total drops below MIN_SCORE.
                if (_totalMeldValue < Rummy.MIN_SCORE) {
                    _isMelded = false;
                }
                _realMelds.removeElement(_realMelds.lastElement());
                _realMelds.trimToSize();
                break;

        }

        return true;
    }


    /**
     * After this, melds already made can no longer be undone.
     */
    public void emptyStackMeld() {
        _stackMeld = "";
    }

    public int evaluatedDrawingMove() {
        return (AIHelper.instance().evaluateDrawing(this));
    }

    public Vector evaluatedMelding() {
        return (AIHelper.instance().evaluateMelding(this));
    }

    public int evaluatedTrickingMove() {
        return (AIHelper.instance().evaluateTricking(this));
    }

    /**
     * Option 6 needs at least 5 cards in the stock, and option 7 needs trickCircle ≥ 1 and at
     * least 3 cards in hand; the result may be empty.
     */
    public Vector allowedDrawing() {

        Vector variations = new Vector(0, 1);
        if (Game.current.stock().size() >= 5) {
            variations.addElement(new Integer(6));
        }
        if (Game.current.trickCircle() >= 1 && _cards.size() >= 3) {
            variations.addElement(new Integer(7));
        }
        return (variations);
    }

    /**
     * Gives options only in game state 3; option 9 is added only once the hand has melded.
     */
    public Vector allowedMelding() {
        Vector variations = new Vector(0, 1);
        switch (Game.current.gameState) {
            case 3:
                variations.addElement(new Integer(8));  // real meld
                if (_isMelded) {
                    variations.addElement(new Integer(9));
                }
                break;
        }

        return (variations);
    }


    /**
     * For each meld card, adds its Rummy.scoreCard value and removes the first hand card with the
     * same value and suit. _isMelded is only ever set here, never cleared.
     */
    public void setMeldToTable(Meld meld) {
        for (int i = 0; i < meld.getSize(); i++) {
            _totalMeldValue += Rummy.scoreCard(meld.getCardAt(i));

            for (int j = 0; j < _cards.size(); j++) {
                Card card = (Card) _cards.elementAt(j);
                if (meld.getCardAt(i).value() == card.value() && meld.getCardAt(i).suit() == card.suit()) {
                    _cards.removeElementAt(j);
                    break;
                }
            }
        }
        _cards.trimToSize();
        _realMelds.addElement(meld);

        if (_totalMeldValue >= Rummy.MIN_SCORE && !_isMelded) {
            _isMelded = true;
        }

        if (! _wasMelded && Rummy.isHandFinish(_realMelds)) {
            Game.current.finishType = 2;

        }

    }

    /**
     * Called on the target hand: removes fromMeld's cards from fromHand and adds them to meld
     * toMeld here. A card equal to the joker's replacement takes the joker back to fromHand only
     * if fromHand's meld value has reached MIN_SCORE; otherwise the joker stays and a message is
     * printed.
     */
    public void setMeldToCards(Hand fromHand, Meld fromMeld, int toMeld) {

        for (int k = 0; k < fromMeld.getSize(); k++) {          // removing selected cards...
            for (int i = 0; i < fromHand._cards.size(); i++) {
                Card c = (Card) fromHand._cards.elementAt(i);
                if (fromMeld.getCardAt(k).value() == c.value() && fromMeld.getCardAt(k).suit() == c.suit()) {
                    fromHand._cards.removeElementAt(i);
                    break;
                }
            }

        }

        Meld m = (Meld) _realMelds.elementAt(toMeld);
        for (int i = 0; i < fromMeld.getSize(); i++) {


            if (m.isJokerFound()) {

                if (m.getJokerReplacement().value() == fromMeld.getCardAt(i).value()

                        && m.getJokerReplacement().suit() == fromMeld.getCardAt(i).suit()) {

                    if (fromHand.getTotalMeldValue() >= Rummy.MIN_SCORE) {
                        fromHand._cards.addElement(Game.current.joker());


                        // Each part is pushed as one hex character, which undoMeld later reads
                        // back in reverse order.
                        fromHand._stackMeld += Integer.toHexString(m.getJokerReplacement().value());
                        fromHand._stackMeld += Integer.toHexString(m.getJokerReplacement().suit());
                        fromHand._stackMeld += 'J';

                        m.removeJoker();
                        m.addCard(fromMeld.getCardAt(i));
                    } else {
                        System.err.println("msg :: you must twafy nzolak 3ashan tfok el joker ya khasheeeeeeeeeem");
                    }

                } else {

                    m.addCard(fromMeld.getCardAt(i));
                }


            } else {
                m.addCard(fromMeld.getCardAt(i));

            }
        }

        fromHand._cards.trimToSize();
        // fromMeld is recorded in fromHand._unRealMelds so that retrieveMeld and undoMeld can take
        // those cards back.
        m.bubbleSort(this);
        fromHand._unRealMelds.addElement(fromMeld);

    }

    public Meld getMeldAt(int meldId) {
        return ((Meld) _realMelds.elementAt(meldId));
    }

    public int getMeldsSize() {
        return (_realMelds.size());
    }

    public int getTotalMeldValue() {
        return (_totalMeldValue);
    }

    public boolean isMelded() {
        return _isMelded;
    }

    /**
     * extraParam 0 moves the card left and 1 moves it right, swapping with its neighbour. At an
     * edge the hand rotates instead: moving the first card of [A,B,C] left gives [B,C,A].
     * Positions out of range are ignored.
     */
    public void arrangementCard(int variant, int extraParam) {
        if (variant < 0 || variant > _cards.size() - 1) {
            return;
        }
        switch (extraParam) {
            case 0:
                if (variant == 0) { // first card
                    shiftCard(variant, 0);
                } else {
                    swapCard(variant, variant - 1);
                }
                break;
            case 1:
                if (variant == (_cards.size() - 1)) {
                    shiftCard(variant, 1);
                } else {
                    swapCard(variant, variant + 1);
                }
            default:

        }
    }

    private void swapCard(int indx1, int indx2) {
        Object temp = _cards.elementAt(indx1);
        _cards.setElementAt(_cards.elementAt(indx2), indx1);
        _cards.setElementAt(temp, indx2);
    }

    /**
     * Rotates the whole hand by one place: type 0 sends the first card to the end, and type 1
     * sends the last card to the front.
     */
    private void shiftCard(int indx, int shiftType) {
        Object temp = _cards.elementAt(indx);
        switch (shiftType) {
            case 0:
                for (int i = 1; i < _cards.size(); i++) {
                    _cards.setElementAt(_cards.elementAt(i), i - 1);
                }
                _cards.setElementAt(temp, _cards.size() - 1);
                break;
            case 1:
                for (int i = (_cards.size() - 2); i >= 0; i--) {
                    _cards.setElementAt(_cards.elementAt(i), i + 1);
                }

                _cards.setElementAt(temp, 0);
                break;
        }
    }

    public boolean isArrangSelectCard() {
        return (isArrangSelectCard);
    }

    /**
     * Adds this round's score to the running total and stores the new total at the current round's
     * index.
     */
    public void setScore(int score) {
        _totalScore += score;
        _scores[Game.current.roundsCount()] = _totalScore;
    }

    /**
     * Rounds that setScore has not reached yet read 0 from the zero-filled array.
     */
    public int getScoreAtRoundOf(int roundNo) {
        if (roundNo < 1 && roundNo > Game.current.roundsCount()) {
            return (0);
        }
        return _scores[roundNo];
    }

    public int getTotalScore() {
        return _totalScore;
    }

    public boolean mustMeld() {
        return _mustMeld;
    }

    public String toString() {
        return "cardgames.models.trix" + "." + "Hand" + "(" + (player != null ? player.name : null) + ")";
    }
}
