/*
 * Paints the table from the shared Game model and turns the human's key presses into Hand and
 * LocalPlayer moves. Painting reads the model's vectors through snapshot copies, since the game
 * thread may change them at the same time. The GameDrawer callbacks set _hold and _holdTicks
 * through the synchronized hold and release. tick, on the run loop, counts the hold down and calls
 * Game.resume, and keyPressed can end a hold that waits for a key. The table meld pointer lives in
 * static fields that other classes read through getPlayerId and getMeldId, and the constructor
 * resets it for each new screen.
 */
package cards.rummy.views;

import cards.Constant;
import cards.ImageManager;
import cards.Main;
import cards.rummy.menu.MainMenu;
import cards.rummy.menu.MenuConstants;
import cards.rummy.models.Game;
import cards.rummy.models.Hand;
import cards.rummy.models.LocalPlayer;
import cards.rummy.models.Meld;
import cards.rummy.models.Rummy;
import cards.rummy.upload.OnlineDialog;

import com.zalvimex.ui.ExtCanvas;
import com.zalvimex.ui.Scene;
import com.zalvimex.util.ExtKeys;
import com.zalvimex.util.Locale;
import com.zalvimex.util.RunLoop;

import java.util.Vector;

import jo.mrd.engines.cards.models.cardlib.Card;
import jo.mrd.ui.Font;
import jo.mrd.ui.Graphics;
import jo.mrd.util.Color;
import jo.mrd.util.Point;

/**
 * The game screen: draws the table and takes the human's moves for seat 0. The GameDrawer
 * callbacks run on the game thread; one that returns true parks it in Game.pauseAndWait until
 * tick() resumes it, a few ticks later or, for the scores and the winner, after a key.
 */
public class GameDrawerAdapter implements Scene, Game.GameDrawer, DrawConstants
{
    /**
     * Bumped on every tick and kept to 16 bits; paint uses its low bits to blink the cursor frame
     * and bob the meld pointer.
     */
    public static int tickCount = 0;

    /**
     * The table meld the human adds cards to: hand id, meld index and the slot inside the meld.
     */
    private static int _playerId = 0;
    private static int _meldId = 0;
    private static int _slot = 0;

    // What the game thread is held for
    private static final int HOLD_NONE = 0;
    private static final int HOLD_MOVE = 1;
    private static final int HOLD_ROUND = 2;
    private static final int HOLD_WINNER = 3;

    /** Ticks a computer's discard stays on screen before play goes on. */
    private static final int MOVE_TICKS = 8;

    private final Game _game;
    /**
     * Which HOLD_ kind the game thread is parked for; it is read and written under this object's
     * lock by tick, keyPressed, hold and release.
     */
    private int _hold = HOLD_NONE;
    /** Ticks left before the held game thread is resumed; -1 waits for a key, 0 resumes. */
    private int _holdTicks = 0;
    /**
     * The hand passed to gameDidEnd, named in the winner alert.
     */
    private Hand _winner = null;

    /**
     * Index into the human's allCards vector; keyPressed clamps it back into the hand after each
     * move.
     */
    private int _cursor = 0;
    /**
     * A one-off notice that replaces the turn prompt in the status line; it is cleared by any key
     * that reaches the move handling.
     */
    private String _message = null;

    private Font _font;
    private Font _cardFont;

    public static int getPlayerId()
    {
        return _playerId;
    }

    public static int getMeldId()
    {
        return _meldId;
    }

    public GameDrawerAdapter()
    {
        _game = Game.current;
        DrawHelper.RGB_SELECTION = Color.getZigzagGradient(MenuConstants.START_COLOR, MenuConstants.END_COLOR, 7);
        // The pointer fields are static, so without this they would carry the last game's position
        // into a new one.
        _playerId = 0;
        _meldId = 0;
        _slot = 0;
    }

    private Hand human()
    {
        // Seat 0 is the human; humanPlayer relies on that hand's player being a LocalPlayer.
        return _game.hidMap[0];
    }

    private LocalPlayer humanPlayer()
    {
        return (LocalPlayer) human().player;
    }

    /***************************************************************************************************************
     *  Scene methods.
     ***************************************************************************************************************/

    public void activate()
    {
        ImageManager.loadGameImages();
        Constant.sizeChanged(ExtCanvas.width(), ExtCanvas.height());
        // General text uses the bitmap font from /font.map; card values and suits use a small bold
        // system font.
        _font = Font.getFont("/font.map", 0);
        _cardFont = Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, javax.microedition.lcdui.Font.STYLE_BOLD,
                javax.microedition.lcdui.Font.SIZE_SMALL);
    }

    public void showNotify()
    {
    }

    public long tickDelay()
    {
        return 100;
    }

    /**
     * Counts the hold down and resumes the game thread once it is over, once: Game keeps a resume
     * that comes before the thread waits, so a thread that was not yet waiting is still freed.
     */
    public void tick()
    {
        // Masked to 16 bits so it wraps to 0 after 65535 instead of going negative.
        tickCount = (tickCount + 1) & 0xffff;
        synchronized (this)
        {
            if (_hold == HOLD_NONE)
                return;
            // Example: handDidMove sets 8, so the eighth tick after it reaches 0 and resumes play,
            // about 800 ms at the 100 ms tick delay. A hold of -1 is never counted down, so only
            // keyPressed can bring it to 0.
            if (_holdTicks > 0)
                _holdTicks--;
            if (_holdTicks != 0)
                return;
            _game.resume();
            // The run loop is switched to the score dialog only after the game thread has been
            // resumed.
            if (_hold == HOLD_WINNER)
                showScoreUpload();
            _hold = HOLD_NONE;
        }
    }

    /**
     * Returns true so a GameDrawer callback can return this result directly and make the game
     * thread wait.
     */
    private synchronized boolean hold(int what, int ticks)
    {
        _hold = what;
        _holdTicks = ticks;
        return true;
    }

    /**
     * Returns false so the calling callback lets the game thread go on without waiting.
     */
    private synchronized boolean release()
    {
        _hold = HOLD_NONE;
        return false;
    }

    public void paint(Graphics g)
    {
        RunLoop.getInstance().resetClip(g);
        if (ImageManager.imageGameBG != null)
            g.drawImage(ImageManager.imageGameBG, 0, 0, Graphics.TOP | Graphics.LEFT);
        else
            g.fillRect(0, 0, ExtCanvas.width(), ExtCanvas.height(), 255, 0x0B5D2A);
        g.setFont(_font);

        drawDeck(g);
        for (int i = 0; i < _game.hidMap.length; i++)
            drawHandRow(g, i);
        drawHumanCards(g);
        drawStatus(g);
        // The left soft key is labelled for discarding only during the human's meld and discard
        // phase (gameState 5); the right one always offers leaving.
        OnlineDialog.drawTextCommands(g, humanPlayer().isMoving() && _game.gameState == 5 ? "ID_DISCARD" : "",
                "ID_LEAVE");

        // Both overlays show only while the hold still waits for a key (_holdTicks -1). Once a key
        // sets it to 0 they disappear, before the next tick resumes play.
        if (_holdTicks != 0 && _hold == HOLD_ROUND)
            drawResults(g);
        else if (_holdTicks != 0 && _hold == HOLD_WINNER)
            DrawHelper.drawAlertBody(g, text("ID_WINNER"), _winner.player.name);
    }

    private void drawDeck(Graphics g)
    {
        // MARKER_DECK holds the stock, pile and indicator positions in that order.
        Point stock = MARKER_DECK[0];
        if (_game._deck != null)
        {
            // Three offset card backs stand for the stock, with the number of cards left drawn
            // above them.
            for (int i = 0; i < 3; i++)
                ImageManager.spriteCards.drawFrame(g, stock.x + i * dX_DECK_CARDS, stock.y + i * dY_DECK_CARDS, 1);
            g.drawString(Integer.toString(_game._deck.size()), stock.x + 20, stock.y - 2, Graphics.BOTTOM | Graphics.HCENTER);
        }
        // Only the top of the pile, its last element, is drawn.
        Object[] pile = snapshot(_game.pile);
        if (pile.length > 0)
            drawCard(g, (Card) pile[pile.length - 1], MARKER_DECK[1].x, MARKER_DECK[1].y, false);
        if (_game.jokerPointer != null)
            drawCard(g, _game.jokerPointer, MARKER_DECK[2].x, MARKER_DECK[2].y, false);

        // In the human's draw phase, arrows mark the sources the hand offers: choice 6 is the
        // stock and 7 the pile, the same values keyPressed sends for up and down.
        if (_game.gameState == 2 && humanPlayer().isMoving())
        {
            Vector options = human()._availableDrawing;
            if (options.contains(new Integer(6)))
                ImageManager.spriteDraw.drawFrame(g, OFFS_STOCK_SELECT.x, OFFS_STOCK_SELECT.y, 0);
            if (options.contains(new Integer(7)))
                ImageManager.spriteDraw.drawFrame(g, OFFS_PILE_SELECT.x, OFFS_PILE_SELECT.y, 1);
        }
    }

    /**
     * One row a hand: marker when it is to move, name, cards left and total, then its melds.
     */
    private void drawHandRow(Graphics g, int hid)
    {
        Hand hand = _game.hidMap[hid];
        if (hand == _game.active())
            g.drawImage(ImageManager.imageQM, MARKER_HAND[hid].x, MARKER_HAND[hid].y, Graphics.TOP | Graphics.RIGHT);
        g.setFont(_font);
        g.drawString(hand.player.name, MARKER_NAMES[hid].x, MARKER_NAMES[hid].y, Graphics.TOP | Graphics.LEFT);
        // Only opponents get a card back beside their count, because the human's cards are drawn
        // face up below.
        if (hid != 0)
            ImageManager.spriteMeldCards[0].drawFrame(g, MARKER_PLAYER_CARDS[hid].x, MARKER_PLAYER_CARDS[hid].y, 1);
        g.drawString(hand.allCards().size() + " / " + hand.getTotalScore(), MARKER_PLAYER_CARDS[hid].x + 28,
                MARKER_PLAYER_CARDS[hid].y + 8, Graphics.TOP | Graphics.LEFT);

        int x = MARKER_MELD[hid].x;
        int y = MARKER_MELD[hid].y;
        Object[] melds = snapshot(hand._realMelds);
        boolean pointer = hid == _playerId && canAddToTable();
        for (int m = 0; m < melds.length; m++)
        {
            Object[] cards = snapshot(((Meld) melds[m]).getMeldAsVector());
            for (int c = 0; c < cards.length; c++)
            {
                drawMeldCard(g, (Card) cards[c], x + c * MARKER_TRIX_CARDS[hid].x, y);
            }
            // The pointer sits before the card at _slot, and its y shifts by 0 to 3 pixels with
            // the tick count.
            if (pointer && m == _meldId)
                ImageManager.spriteMeldPointer.drawFrame(g, x + _slot * MARKER_TRIX_CARDS[hid].x - 8,
                        y - 10 + (tickCount & 3), 0);
            // The next meld starts after this one's cards plus a 14-pixel gap; for example, a
            // 3-card meld with a 12-pixel step moves x on by 50.
            x += cards.length * MARKER_TRIX_CARDS[hid].x + 14;
        }
    }

    private void drawHumanCards(Graphics g)
    {
        Hand hand = human();
        Object[] cards = snapshot(hand.allCards());
        Vector chosen = hand.humanCardsIdSelection;
        Point p = humanPlayer().isMoving() ? MARKER_HMN_CARDS_ACTIVE : MARKER_HMN_CARDS_INACTIVE;
        for (int i = 0; i < cards.length; i++)
        {
            int x = p.x + i * dX_HMN_CARDS;
            // In arrangement mode the card under the cursor gets the selection image and is raised
            // like a card chosen for a meld.
            boolean picked = i == _cursor && hand.isArrangSelectCard();
            if (picked)
                g.drawImage(ImageManager.imgMeldSelect, x, p.y, Graphics.TOP | Graphics.LEFT);
            int y = p.y + (picked || chosen.contains(new Integer(i)) ? dY_HMN_CARDS : 0);
            drawCard(g, (Card) cards[i], x, y, i == _cursor);
        }
    }

    private void drawStatus(Graphics g)
    {
        String status;
        // A pending notice wins over the prompt; otherwise the prompt follows whose turn it is and
        // the phase.
        if (_message != null)
            status = _message;
        else if (!humanPlayer().isMoving())
            status = text("ID_WAIT");
        else if (_game.gameState == 2)
            status = text("ID_DRAW");
        else
            status = text("ID_MELD_DISCARD");
        g.setFont(_font);
        g.drawString(status, MARKER_SPEECH[0].x, MARKER_SPEECH[0].y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The totals after the round in a decorated panel: one row a hand with its name, the points of
     * this round and the total.
     */
    private void drawResults(Graphics g)
    {
        DrawHelper.drawDecorBody(g, MENU_X, MENU_Y, MENU_GAME_W, MENU_H, false, false);
        g.setFont(_font);
        int round = _game.roundsCount();
        g.drawString(text("ID_ROUND_NO") + " " + round + " / " + Rummy.TOTAL_ROUND, ExtCanvas.halfWidth(), MENU_Y + 10,
                Graphics.TOP | Graphics.HCENTER);
        // The column of round points reuses the ID_ROUND_NO text as its heading.
        g.drawString(text("ID_ROUND_NO"), RESULTS_X2, RESULTS_Y, Graphics.TOP | Graphics.LEFT);
        g.drawString(text("ID_TOTAL"), RESULTS_X3, RESULTS_Y, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < _game.hidMap.length; i++)
        {
            Hand hand = _game.hidMap[i];
            int y = RESULTS_Y + (i + 1) * RESULTS_H;
            // Round points are the total minus the score recorded for the round before. For
            // example, a total of 120 after 85 gives 35; in round 1 the whole total counts.
            int previous = round > 1 ? hand.getScoreAtRoundOf(round - 1) : 0;
            g.drawString(hand.player.name, RESULTS_X1, y, Graphics.TOP | Graphics.LEFT);
            g.drawString(Integer.toString(hand.getTotalScore() - previous), RESULTS_X2, y, Graphics.TOP | Graphics.LEFT);
            g.drawString(Integer.toString(hand.getTotalScore()), RESULTS_X3, y, Graphics.TOP | Graphics.LEFT);
        }
        g.drawString(text("CMD_OK"), ExtCanvas.halfWidth(), MENU_Y + MENU_H - 6, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * A card of the human's hand, the pile or the indicator: the face with its value and suit, a
     * frame for the cursor and a gold one for a joker.
     */
    private void drawCard(Graphics g, Card card, int x, int y, boolean current)
    {
        ImageManager.spriteCards.drawFrame(g, x, y, 0);
        drawLabel(g, card, x + OFFS_VALUES[0].x, y + OFFS_VALUES[0].y, x + OFFS_SUITS[0].x, y + OFFS_SUITS[0].y);
        // A joker gets a gold inner frame.
        if (_game.isJoker(card))
        {
            g.setColor(0xFFD700);
            g.drawRect(x + 1, y + 1, 37, 53);
        }
        // Bit 2 of tickCount flips every 4 ticks, so the cursor frame is on for 4 ticks and off
        // for 4.
        if (current && (tickCount & 4) == 0)
        {
            g.setColor(0xFFD400);
            g.drawRect(x, y, 39, 55);
            g.drawRect(x + 1, y + 1, 37, 53);
        }
    }

    private void drawMeldCard(Graphics g, Card card, int x, int y)
    {
        ImageManager.spriteMeldCards[0].drawFrame(g, x, y, 0);
        drawLabel(g, card, x + OFFS_VALUES[1].x, y + OFFS_VALUES[1].y, x + OFFS_SUITS[1].x, y + OFFS_SUITS[1].y);
    }

    private void drawLabel(Graphics g, Card card, int vx, int vy, int sx, int sy)
    {
        g.setFont(_cardFont);
        // Odd suits are drawn in red and even suits in black.
        g.setColor(card.suit() % 2 == 1 ? 0xC00000 : 0x000000);
        // Value 1 shows "*", 2 to 10 show their number, and 11 to 14 show one letter of JQKA; for
        // example, 12 gives substring(1, 2), which is Q.
        String value = card.value() == 1 ? "*" : card.value() <= 10 ? Integer.toString(card.value())
                : "JQKA".substring(card.value() - 11, card.value() - 10);
        g.drawString(value, vx, vy, Graphics.TOP | Graphics.LEFT);
        // The suit number picks one of the four suit symbols, so it must be 0 to 3.
        g.drawString("\u2660\u2666\u2663\u2665".substring(card.suit(), card.suit() + 1), sx, sy, Graphics.TOP | Graphics.LEFT);
    }

    private static Object[] snapshot(Vector v)
    {
        // Copies the vector while holding its lock, so paint loops over a fixed array even while
        // the game thread adds or removes cards. A null vector gives an empty array.
        if (v == null)
            return new Object[0];
        synchronized (v)
        {
            Object[] items = new Object[v.size()];
            v.copyInto(items);
            return items;
        }
    }

    private static String text(String key)
    {
        String s = Locale.getLocalizedString(key);
        // A missing string shows its key, so nothing null is ever drawn.
        return s == null ? key : s;
    }

    public void sizeChanged(int w, int h)
    {
    }

    /***************************************************************************************************************
     *  The human's moves.
     ***************************************************************************************************************/

    public void keyPressed(int keyCode)
    {
        int key = ExtKeys.parseGameKey(keyCode);
        // -7 is the right soft key, and it leaves the game at any time, even during a hold.
        if (key == -7)
        {
            leaveGame();
            return;
        }
        synchronized (this)
        {
            // While the results or the winner wait for a key, only fire or the left soft key
            // counts: it sets the hold to 0 so the next tick resumes play. Every other key is
            // swallowed.
            if ((_hold == HOLD_ROUND || _hold == HOLD_WINNER) && _holdTicks < 0)
            {
                if (key == -5 || key == -6)
                    _holdTicks = 0;
                return;
            }
        }
        Hand hand = human();
        int size = hand.allCards().size();
        switch (key)
        {
            // Left and right move the cursor in a circle: adding size-1 steps back, so from 0 in a
            // 5-card hand it goes to 4. In arrangement mode the card under the cursor is first
            // passed to arrangementCard, with 0 for left or 1 for right.
            case -3:
            case -4:
                if (size == 0)
                    return;
                if (hand.isArrangSelectCard())
                    hand.arrangementCard(_cursor, key == -3 ? 0 : 1);
                _cursor = (_cursor + (key == -3 ? size - 1 : 1)) % size;
                return;
            // The keypad digits 4, 6, 2 and 8 move the table meld pointer; like the cursor keys,
            // they work even when it is not the human's turn.
            case '4':
                moveMeldPointer(-1);
                return;
            case '6':
                moveMeldPointer(1);
                return;
            case '2':
                moveMeldHand(-1);
                return;
            case '8':
                moveMeldHand(1);
                return;
        }
        if (!humanPlayer().isMoving())
            return;
        // From here on a key counts as a move, so the last notice is cleared.
        _message = null;
        if (_game.gameState == 2)
        {
            // Up chooses the stock (6) and down the pile (7); any other key gives 0, which acts
            // only if the hand offers it. After drawing, the cursor jumps to the drawn card.
            int choice = (key == -1) ? 6 : (key == -2) ? 7 : 0;
            if (hand._availableDrawing.contains(new Integer(choice)))
            {
                humanPlayer().makeSelectedMove(choice);
                _cursor = hand.allCards().indexOf(_game.drawingCard);
            }
            return;
        }
        // Every key below acts only in the meld and discard phase.
        if (_game.gameState != 5)
            return;
        switch (key)
        {
            case -5: // choose a card for a meld; a chosen card chosen again lays the meld
                hand.destroyArrangementState();
                // Whether the cursor card was already chosen is read before genericMove changes
                // the selection. If it was, and no meld was added, the meld was refused.
                boolean laying = hand.humanCardsIdSelection.contains(new Integer(_cursor));
                int melds = hand.getMeldsSize();
                hand.genericMove(3, _cursor);
                if (laying && hand.getMeldsSize() == melds)
                    _message = text("ID_NOT_MELD");
                break;
            case '1': // add the chosen cards to the table meld under the pointer
                if (canAddToTable() && hand.humanCardsIdSelection.size() > 0)
                {
                    // meldState is set to 9 before the move and read after it: if genericMove
                    // leaves it at 9, the cards were not added. It is set to 8 afterwards either
                    // way. The target packs the meld index and slot; for example, meld 1 and slot
                    // 2 give 2 * 13 + 2 = 28.
                    _game.meldState = 9;
                    hand.genericMove(3, (_meldId + 1) * 13 + _slot);
                    if (_game.meldState == 9)
                        _message = text("ID_NOT_MELD");
                    _game.meldState = 8;
                }
                break;
            case '3':
                hand.destroyMeldingState();
                hand.undoMeld();
                break;
            case '7': // only the pile card drawn this turn, while it is still in the hand
                // Swaps the pile card drawn this turn for a stock draw, but only while that card
                // is still in the hand.
                if (hand.pileLastElement == _game.drawingCard && hand.allCards().contains(hand.pileLastElement))
                {
                    hand.destroyMeldingState();
                    hand.undoDrawing();
                    _game.drawingChoice(6);
                }
                break;
            case '5':
                hand.destroyMeldingState();
                hand.genericMove(4, _cursor);
                break;
            // '0' and the left soft key both discard the card under the cursor.
            case '0':
            case -6:
                discard(hand);
                break;
        }
        // Clamps the cursor after cards have left the hand; an empty hand gives 0.
        _cursor = Math.max(0, Math.min(_cursor, hand.allCards().size() - 1));
    }

    /**
     * Keeps the model's rules: a pile card must be melded first; melds that leave the hand under
     * the minimum are taken back; the undo stack is cleared once the card is down.
     */
    private void discard(Hand hand)
    {
        if (hand.mustMeld())
        {
            _message = text("ID_MUST_MELD");
            return;
        }
        // Melds that do not yet count as melded go back to the hand before the discard, with a
        // notice.
        if (!hand.isMelded() && hand.getMeldsSize() > 0)
        {
            hand.retrieveMeld();
            _message = text("ID_TAKEN_BACK");
        }
        // The cursor index is passed on as the card to discard, and the meld undo stack is emptied
        // after it.
        humanPlayer().makeSelectedMove(_cursor);
        hand.emptyStackMeld();
    }

    private boolean canAddToTable()
    {
        // Adding to the table needs the hand melded, the human's turn, phase 5 and some meld on
        // the table; the last check may move the pointer.
        return human().isMelded() && humanPlayer().isMoving() && _game.gameState == 5 && fixMeldPointer();
    }

    /**
     * Puts the pointer on an existing meld, the first one on the table when its own is gone.
     */
    private boolean fixMeldPointer()
    {
        Hand[] hands = _game.hidMap;
        // The pointer is kept when its hand exists and its meld index is below that hand's meld
        // count. _slot is then limited to 0 through the meld size, where the size means after the
        // last card.
        if (_playerId < hands.length && _meldId < hands[_playerId].getMeldsSize())
        {
            _slot = Math.min(_slot, hands[_playerId].getMeldAt(_meldId).getSize());
            return true;
        }
        // Otherwise the pointer falls back to the first meld of the first hand that has one; the
        // result is false when no hand has a meld.
        for (int i = 0; i < hands.length; i++)
        {
            if (hands[i].getMeldsSize() > 0)
            {
                _playerId = i;
                _meldId = 0;
                _slot = 0;
                return true;
            }
        }
        return false;
    }

    /**
     * Steps the pointer one slot, from the end of a meld on to the start of the next one.
     */
    private void moveMeldPointer(int step)
    {
        if (!fixMeldPointer())
            return;
        // Example: in a 3-card meld, slot 3 plus 1 gives 4, which is past the end, so the pointer
        // moves to slot 0 of the next meld or, after the last meld, to the next hand with melds.
        // Going below 0 moves to the end of the previous meld or to the previous hand.
        _slot += step;
        Hand hand = _game.hidMap[_playerId];
        if (_slot > hand.getMeldAt(_meldId).getSize())
        {
            if (_meldId + 1 < hand.getMeldsSize())
            {
                _meldId++;
                _slot = 0;
            }
            else
            {
                moveMeldHand(1);
            }
        }
        else if (_slot < 0)
        {
            if (_meldId > 0)
            {
                _meldId--;
                _slot = hand.getMeldAt(_meldId).getSize();
            }
            else
            {
                moveMeldHand(-1);
            }
        }
    }

    /**
     * Moves the pointer to the next or previous hand that has melds, onto its first meld.
     */
    private void moveMeldHand(int step)
    {
        if (!fixMeldPointer())
            return;
        Hand[] hands = _game.hidMap;
        for (int i = 1; i <= hands.length; i++)
        {
            // Adding hands.length * i keeps the sum from going negative when step is -1: with 4
            // hands, starting from hand 0, i = 1 gives (0 - 1 + 4) % 4 = 3. Because i runs up to
            // the hand count, the search ends back at the current hand.
            int hid = (_playerId + step * i + hands.length * i) % hands.length;
            if (hands[hid].getMeldsSize() > 0)
            {
                _playerId = hid;
                _meldId = 0;
                _slot = 0;
                return;
            }
        }
    }

    private void leaveGame()
    {
        // The game thread is interrupted before the main menu replaces this scene.
        _game.interrupt();
        Main.instance().showMainMenu();
    }

    /**
     * After the winner is acknowledged the human's total goes up in the score dialog, drawn over
     * this screen, which then opens the main menu.
     */
    private void showScoreUpload()
    {
        try
        {
            // The dialog paints over this screen and opens the main menu afterwards. Any exception
            // while building it goes straight to the main menu.
            OnlineDialog dialog = new OnlineDialog(1);
            dialog.uploadingScore = human().getTotalScore();
            dialog.setPaintScreen(this);
            dialog.setNextScreen(MainMenu.instance());
            RunLoop.getInstance().setCurrent(dialog);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Main.instance().showMainMenu();
        }
    }

    public void keyReleased(int keyCode)
    {
    }

    public void keyRepeated(int key)
    {
    }

    public void pointerDragged(int x, int y)
    {
    }

    public void pointerPressed(int x, int y)
    {
    }

    public void pointerReleased(int x, int y)
    {
    }

    public void hideNotify()
    {
    }

    public void deactivate()
    {
    }

    /***************************************************************************************************************
     *  Game.GameDrawer: called on the game thread.
     ***************************************************************************************************************/

    public boolean gameDidStart()
    {
        // Returning false lets the game thread go on without a hold.
        return false;
    }

    public boolean dealingDidStart(Hand fromHand, boolean newDeal)
    {
        // A new deal resets the cursor and clears any hold.
        _cursor = 0;
        return release();
    }

    public boolean trickingDidStart()
    {
        return false;
    }

    public boolean willDealTo(Hand hand, int cnt, Card card)
    {
        return false;
    }

    public boolean didDealTo(Hand hand)
    {
        return false;
    }

    public boolean handBecomeActive(Hand hand)
    {
        return release();
    }

    /**
     * Also called for the human's discard on the key thread, so it never holds.
     */
    public boolean handWillMove(Hand hand, Card card)
    {
        return false;
    }

    /**
     * Holds after a computer's discard only; while melding it is asked again until it returns
     * false.
     */
    public boolean handDidMove(Hand hand, Card card)
    {
        // Play pauses for MOVE_TICKS only after an opponent's move in phase 5; the human's moves
        // and other phases go on at once.
        if (hand == human() || _game.gameState != 5)
            return release();
        return hold(HOLD_MOVE, MOVE_TICKS);
    }

    public boolean roundDidEnd()
    {
        // The round results wait for a key before play goes on.
        return hold(HOLD_ROUND, -1);
    }

    public boolean gameDidEnd(Object data)
    {
        // Stored before the hold, because paint reads it once _hold is HOLD_WINNER.
        _winner = (Hand) data;
        return hold(HOLD_WINNER, -1);
    }

    public boolean drawingDidStart()
    {
        return false;
    }

    public boolean meldingDidStart()
    {
        return false;
    }
}
