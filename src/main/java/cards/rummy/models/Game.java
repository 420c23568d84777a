/*
 * Runs a rummy game on its own thread: run() picks a first dealer, then plays Rummy.TOTAL_ROUND
 * rounds, each dealing 14 cards per hand and then cycling through draw, meld and discard stages
 * until some hand is empty, after which every hand is scored. At each stage a GameDrawer callback
 * is told what happened, and when it returns true the game thread blocks in pauseAndWait until
 * another thread calls resume(). Moves arrive from other threads through drawingChoice, makeMeld
 * and putCard while the game thread waits in Hand.waitForMove. interrupt() sets a flag that the
 * loops check so the game winds down early.
 */
package cards.rummy.models;

import com.zalvimex.util.ExtFunctions;

import java.util.Vector;

import jo.mrd.engines.cards.models.cardlib.Card;
import jo.mrd.engines.cards.models.cardlib.Deck;

public class Game implements Runnable {

    protected GameDrawer _drawer = null;

    public boolean _isHost = true;  // for online game

    protected Vector _playedCards;    // list cards were played, built when notify trick, release on end round
    protected Hand _dealer;          // dealer
    public Hand _active;           // active hand
    public Vector hands;
    /**
     * Indexed by hand ID, while hands keeps the same objects in the order they were created,
     * starting from dealerHID.
     */
    public Hand[] hidMap;          // hand ID map
    protected Vector _cardsOnTop;    // cards we got. sequential order
    protected Vector _handsSeq;      // hands, seirve cardsOnTop
    public Deck _deck;             // stock
    protected int _trickCircle;      // number round circle
    protected int _roundsCount;      // round count
    protected volatile boolean _paused;
    protected boolean _resumed;       // a resume() not yet taken by pauseAndWait
    protected volatile boolean _interrupted;
    protected boolean _newGame = true;
    public int _currentType = -1;

    /**
     * Must be set before a Game is built, because the constructor sizes every collection and the
     * ID loop from it.
     */
    public static int playerNo;

    protected boolean _firstHint = true;
    /**
     * Set by createLocalGame; run() and drawingChoice read the deck, pile and winner through this
     * reference rather than through this.
     */
    public static Game current = null;

    // GAME STATES
    public int gameState;
    public int meldState = 8;

    public Vector pile;
    public Card jokerPointer;
    /**
     * Passed to Rummy.calcScore when each hand is scored at round end.
     */
    public int finishType = 1;
    /**
     * Last card taken by drawingChoice; the drawing stage reports it to handDidMove, and it stays
     * null for a choice other than 6 or 7.
     */
    public Card drawingCard = null;


    public static Game createLocalGame() {
        current = new Game(0);
        return current;
    }

    /**
     * IDs wrap around, so with playerNo 4 and dealerHID 2 the hands are created as IDs 2, 3, 0, 1;
     * seen as a circle this is still 0, 1, 2, 3, so nextHandFor always moves from ID k to ID k+1
     * mod playerNo.
     */
    public Game(int dealerHID) {
        hands = new Vector(playerNo);
        _cardsOnTop = new Vector(playerNo);
        _handsSeq = new Vector(playerNo);
        _roundsCount = 0;

        int x = dealerHID;

        hidMap = new Hand[playerNo];

        for (int i = 0; i < playerNo; i++) {
            Hand newHand = new Hand(x);

            hands.addElement(newHand);
            hidMap[x] = newHand;

            x++;
            if (x == playerNo) {
                x = 0;
            }
        }

    }


    // --------------------------------------------------- ( Thread method )

    public void run() {
        _paused = false;
        // The value from ExtFunctions.nextInt(playerNo) is used as the hand ID of the first
        // dealer.
        initNewGame(ExtFunctions.nextInt(playerNo)); // change active player each new game
        if (_drawer != null && _drawer.gameDidStart()) {
            pauseAndWait();
        }

        gameLoop();

        // The winner handed to the callback is the hand with the lowest total score.
        if (_drawer != null && _drawer.gameDidEnd(current.getWinner())) {
            pauseAndWait();
        }
    }

    public void gameLoop() {
        for (int i = 1; i <= Rummy.TOTAL_ROUND; i++) {
            startNewRound();

            // The flag is only checked between rounds here; the round stages check it themselves
            // to stop midway.
            if (this._interrupted) {
                break;
            }
        }
    }

    /**
     * Waits for the resume() that follows a callback returning true; one that came before this
     * call is kept in _resumed, so it is not lost. The wait returns on notifyAll from resume().
     */
    public synchronized void pauseAndWait() {
        // A resume() that arrived earlier has set _resumed, so no wait happens; the flag is then
        // cleared so it serves only one pause. An exception from wait() is swallowed, and the
        // thread carries on as if resumed.
        this._paused = !_resumed;
        if (_paused) {
            try {
                wait();
            } catch (Exception e) {
            }
        }
        _resumed = false;
    }

    // ------------------------------------------------------- ( GameDrawer )
    protected void notifyHandBecomeActive(Hand hand) {
        // Reports _active rather than the argument; every caller passes _active, so the two agree.
        if (this._drawer != null && _drawer.handBecomeActive(_active)) {
            pauseAndWait();
        }
    }


    /*
     *	Restart the game if was paused
     */
    public synchronized void resume() {
        this._paused = false;
        this._resumed = true;
        notifyAll();
    }

    public synchronized void interrupt() {
        this._interrupted = true;
        // With no drawer, no later callback can return true, so the game thread cannot pause
        // again.
        this._drawer = null;

        // toggle the move flag so a pending move wait breaks immediately
        hidMap[0]._moveMade = !hidMap[0]._moveMade;
        if (_paused) {
            this.resume();
        }
    }

    public void initNewGame(int fromHID) {

        this._interrupted = false;
        // Makes the first _checkDealer keep this dealer instead of picking the highest-scoring
        // hand.
        this._newGame = true;

        _dealer = hidMap[fromHID];
        for (int i = 0; i < playerNo; i++) {
            hidMap[i].prepareToNewGame();
        }
    }

    // ------------------------------------------------ ( Round stages )
    public void startNewRound() {
        for (int i = 0; i < playerNo; i++) {
            hidMap[i].prepareToNextRound();
        }

        _firstHint = true;
        // Sized for a full 106-card deck; it is set to null once the round ends, so putCard must
        // only run inside a round.
        _playedCards = new Vector(106); // max
        _checkDealer();
        _startDeal();
        _startRound();

        // Scores are computed only after _startRound returns, including when an interrupt cut the
        // round short.
        for (int i = 0; i < hidMap.length; i++) {
            Hand hand = hidMap[i];
            hand.setScore(Rummy.calcScore(hand, finishType));
        }

        if (_drawer != null && _drawer.roundDidEnd()) {
            pauseAndWait();
        }

        _playedCards = null;
    }

    protected void _checkDealer() {
        if (this._newGame) {
            _active = nextHandFor(_dealer);
            this._newGame = false;
        } else {
            // After the first round the dealer is the hand with the highest total score, and play
            // starts with the hand after it.
            _dealer = getLoser();
            _active = nextHandFor(_dealer);
        }
    }


    protected void _startDeal() {
        gameState = 1;
        if (_isHost) {
            _deck = Deck.generateDeck(106);
            _deck.mixColor(150);
            _deck.mix(25);
            pile = new Vector(0, 1);
        }
        if (_drawer != null && _drawer.dealingDidStart(_dealer, false)) {
            pauseAndWait();
        }

        // Each pass gives one hand min(3, n) cards, and n drops only when the dealer is served, so
        // every hand is served once per circle. n goes 14, 11, 8, 5, 2, giving each hand 3+3+3+3+2
        // = 14 cards; after the last circle _active is again the hand after the dealer.
        int n = 14;
        while (n > 0) {
            if (_interrupted) {
                return;
            }

            int toHand = (n > 3) ? 3 : n;

            Vector cards = _deck.takeCards(toHand);

            if (_drawer != null && _drawer.willDealTo(_active, toHand, null)) {
                pauseAndWait();
            }

            _active.addCards(cards);

            if (_drawer != null && _drawer.didDealTo(_active)) {
                pauseAndWait();
            }

            if (_active == _dealer) {
                n -= 3;
            }
            _active = nextHandFor(_active);
        }

        // The joker pointer is taken from the stock only after every hand has its cards.
        setJoker(_deck);
    }

    
    
    protected void _startRound() {
        _trickCircle = 0;    // init

        // Each pass of the inner loop is one hand's turn: draw, then meld, then discard, with
        // _startTricking moving _active to the next hand. The round ends as soon as any hand has
        // no cards.
        do {
            for (int i = 0; i < playerNo; i++) {
                if (_interrupted) {
                    return;
                }
                // When fewer than 5 cards are left, the discard pile is moved under the stock.
                if (_deck.size() < 5) {
                    fillStock();
                }
                // When Rummy.isLocked is set, the minimum opening score is kept one above the best
                // meld total so far, for example 52 when the highest total is 51.
                if (Rummy.isLocked && getMaxMeld() > 0) {
                    Rummy.MIN_SCORE = getMaxMeld() + 1;
                }

                _startDrawing();
                // The melding stage runs only from the second circle on, and never for the hand
                // with ID 0.
                if (_trickCircle >= 1 && active() != hidMap[0]) {
                    _startMelding();
                }
                _startTricking();

                if (!_hasHandsCards()) {
                    break;
                }

            }
            _trickCircle++;
 
            if (_firstHint) {
                _firstHint = false;
            }
        } while (_hasHandsCards());

        _roundsCount++;
    }
    
    

    // --------------------------------------------------------- ( Game states )
    public void _startDrawing() {
    	gameState = 2;

        if (this._drawer != null && _drawer.drawingDidStart()) {
            pauseAndWait();
        }

        // The stage number passed to the hand matches gameState: 2 for drawing, 3 for melding, 5
        // for discarding.
        _active.prepareForMove(2);

        if (this._drawer != null && _drawer.handBecomeActive(_active)) {
            pauseAndWait();
        }

        // Blocks until the hand's move has been made, which for drawing is done through
        // drawingChoice.
        _active.waitForMove(2);

        if (_drawer != null && _drawer.handDidMove(_active, drawingCard)) {
            pauseAndWait();
        }
    }

    public void _startMelding() {
    	gameState = 3;

        if (_drawer != null && _drawer.meldingDidStart()) {
            pauseAndWait();
        }

        _active.prepareForMove(3);

        notifyHandBecomeActive(_active);

        _active.waitForMove(3);

        boolean isContinuous = true;
        // handDidMove is called again after each pause for as long as the drawer returns true, so
        // several melds can be shown one after another; it stops at the first false or when there
        // is no drawer.
        while (isContinuous) {
            if (_drawer != null && _drawer.handDidMove(_active, null)) {
                pauseAndWait();
            } else {
                isContinuous = false;
            }
        }

    }

    
    protected void _startTricking() {
        // Left midway: the human's next move would never come.
        if (_interrupted) {
            return;
        }
        gameState = 5;

        if (this._drawer != null && _drawer.trickingDidStart()) {
            pauseAndWait();
        }

        _active.prepareForMove(5);

        notifyHandBecomeActive(_active);

        _active.waitForMove(5);

        if (_active.allCards().size() == 0) {
        }

        if (_interrupted) {
            return;
        }

        // The last entry is the card putCard added this turn; a null entry is removed from the
        // list but is still reported to the drawer.
        Card lastPlay = (Card) _cardsOnTop.lastElement();
        if (lastPlay == null) {
            _cardsOnTop.removeElementAt(_cardsOnTop.size() - 1);
        }

        if (_drawer != null && _drawer.handDidMove(_active, lastPlay)) {
            pauseAndWait();
        }
        
        _active = nextHandFor(_active);
    }
    
    
    
    
    /**
     * Returns false as soon as one hand is empty, which is the round-ending condition.
     */
    protected boolean _hasHandsCards() {
        for (int i = 0; i < hidMap.length; i++) {
            if (hidMap[i].allCards().size() == 0) {
                return false;
            }
        }
        return true;
    }

    public Hand nextHandFor(Hand current) {

        // A hand not in the vector gives -1, which moves on to index 0, the first hand created.
        int tempIndex = hands.indexOf(current);
        if (tempIndex < hands.size() - 1) {
            tempIndex++;
        } else {
            tempIndex = 0;
        }

        return (Hand) hands.elementAt(tempIndex);
    }
    
   
    
    
    public Hand active() {
        return this._active;
    }

    public int gameType() {
        return _currentType;
    }

    public Card pile() {
        return null;
    }


    /*
    *	Return trick circle count
    *
    *	@return int, begin from zero
    */
    public int trickCircle() {
        return _trickCircle;
    }

    /*
    *	round count
    *
    *	@return int, begin from zero
    */
    public int roundsCount() {
        return _roundsCount;
    }

    /*
    *	Return cards we got in current trick
    *
    *	@return	Vector, contain ordered Cards
    */
    public Vector cardsOnTop() {
        return this._cardsOnTop;
    }

    /*
    *	Current played cards (playStart -> roundEnded)
    *
    *	@return Vector
    */
    public Vector playedCards() {
        return _playedCards;
    }


    /**
     * Pile cards are put after the last stock card from the top card down, so the pile keeps its
     * order beneath the existing stock.
     */
    public void fillStock() {
    	
        // bottom stays fixed, so each insert pushes the earlier ones down. With 3 stock cards and
        // pile [a, b, c], c goes in at 3, then b at 3 and then a at 3, leaving the stock ending in
        // a, b, c.
        int bottom = this._deck.cards().size();
        for (int i = pile.size() - 1; i >= 0; i--) {
            this._deck.cards().insertElementAt(pile.elementAt(i), bottom);
        }
        pile.removeAllElements();
    }

    public void setJoker(Deck stock) {
        this.jokerPointer = stock.takeNextCard();

        // A value-1 pointer is put back at the second-to-last position of the stock, and the next
        // card is tried instead.
        while (jokerPointer.value() == 1) {
            stock.cards().insertElementAt(jokerPointer, stock.cards().size() - 1);
            jokerPointer = stock.takeNextCard();
        }

    }
    
    public Card jokerPointer() {
        return this.jokerPointer;
    }

    public Card joker() {
        // For a pointer whose value is not 14, the arguments are the pointer's suit and 14; for a
        // value-14 pointer they are 0 and 1.
        return Card.createCard(
                (jokerPointer.value() != 14) ? jokerPointer.suit() : 0,
                (jokerPointer.value() != 14) ? 14 : 1);
    }

    public boolean isJoker(Card card) {
        // A null card is never a joker; a card matches only if both its value and its suit equal
        // those of joker().
        if (card == null || card.value() != joker().value()
                || card.suit() != joker().suit()) {
            return false;
        }
        return true;
    }

    /**
     * A monkey is value 1 with suit 0. Unlike isJoker, this dereferences the card without a null
     * check.
     */
    public boolean isMonkey(Card card) {
        if (card.value() != 1 || card.suit() != 0) {
            return false;
        }

        return true;
    }

    protected int getMaxMeld() {
        int maxMeld = 0;

        for (int i = 0; i < hidMap.length; i++) {
            Hand hand = hidMap[i];
            // Each hand's getTotalMeldValue is compared, and the largest value is kept, starting
            // from 0.
            maxMeld = maxMeld > hand.getTotalMeldValue() ? maxMeld : hand.getTotalMeldValue();
        }

        return maxMeld;
    }
    
    public Vector getPile(){
        return this.pile;
    }

    public Deck stock() {
        return _deck;
    }

    /**
     * The lowest total score wins; on a tie the hand with the lower ID is kept, because only a
     * strictly smaller score replaces it.
     */
    public Hand getWinner() {
        int index = 0;
        int score = hidMap[0].getTotalScore();
        for (int i = 1; i < hidMap.length; i++) {
            int temp = hidMap[i].getTotalScore();
            if (temp < score) {
                score = temp;
                index = i;
            }
        }
        return hidMap[index];
    }

    /**
     * The highest total score is picked; on a tie the lower ID is kept. _checkDealer uses this to
     * choose the next dealer.
     */
    public Hand getLoser() {
        int index = 0;
        int score = hidMap[0].getTotalScore();
        for (int i = 1; i < hidMap.length; i++) {
            int temp = hidMap[i].getTotalScore();
            if (temp > score) {
                score = temp;
                index = i;
            }
        }
        return hidMap[index];
    }

    public void setDrawer(GameDrawer drawer) {
        this._drawer = drawer;
    }
    
    public synchronized void drawingChoice(int choice){
        drawingCard = null;
        
        switch(choice){
            case 6:
                    // Choice 6 takes the next stock card.
                    drawingCard = current._deck.takeNextCard();
                    _active.allCards().addElement(drawingCard);
                    break;
                    
            case 7:
                    // Choice 7 takes the top card of the discard pile, makes the hand meld this
                    // turn and records the taken card in pileLastElement.
                    drawingCard = (Card)pile.lastElement();
                    current.pile.removeElementAt(pile.size() - 1);
                    _active.allCards().addElement(drawingCard);
                    _active._mustMeld = true;
                    _active.pileLastElement = drawingCard;
                    break;
        }
    }
    
    public synchronized void makeMeld(Meld meld){
        if (meld == null){
            return;
        }

        // Type 0 lays a new meld from the active hand on the table; any other type adds to the
        // meld meld.getMeldID() of the hand with ID meld.getHandID().
        if (meld.getType() == 0){
           _active.setMeldToTable(meld);        
        } else{
           hidMap[meld.getHandID()].setMeldToCards(_active, meld, meld.getMeldID());            
        }
    }

    public synchronized void putCard(Card card, Hand hand) {
                        // pauseAndWait's wait() gives up this object's lock, so resume() can still
                        // get in while putCard holds it.
                        if (_drawer != null && _drawer.handWillMove(hand, card)) {
            			pauseAndWait();
                        }

			// The card is recorded in four places: the pile for later draws and refills,
			// _cardsOnTop for _startTricking to report, _handsSeq with the hand that played it at
			// the same position, and _playedCards for the round.
			pile.addElement(card);
			_cardsOnTop.addElement(card);
			_handsSeq.addElement(hand);
			_playedCards.addElement(card);
                        
	}    

    // -------------------------------------------------------- ( Drawer intf )

    // Methods thats are callback,most in round scope
    public interface GameDrawer {

        /**
         * Each callback returns true to make the game thread pause until resume() is called.
         */
        boolean gameDidStart();

        /**
         * The only caller here passes false for new_deal.
         */
        boolean dealingDidStart(Hand fromHand, boolean new_deal);

        boolean trickingDidStart();

        /**
         * The dealing loop passes the number of cards about to be added and a null card.
         */
        boolean willDealTo(Hand hand, int cnt, Card card);

        boolean didDealTo(Hand hand);

        boolean handBecomeActive(Hand hand);

        boolean handWillMove(Hand hand, Card card);

        boolean handDidMove(Hand hand, Card card);

        boolean roundDidEnd();

        /**
         * run() passes the winning hand as data.
         */
        boolean gameDidEnd(Object data);

        boolean drawingDidStart();

        boolean meldingDidStart();
    }
}
