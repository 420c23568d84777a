/*
 * A layout table for the rummy views: every value is read by key through Variables when the
 * interface is first initialised, and then stays fixed for the run. Implementing classes such as
 * DrawHelper use the names unqualified. Most array constants hold four entries, index 0 to 3, each
 * read under the key "NAME[i]". SPEECH_SHIFT holds only three. A few values are derived rather
 * than read: menu widths come from the screen width, two item widths alias menu widths, and the
 * balloon colours are literal or generated tables.
 */
package cards.rummy.views;

import com.zalvimex.ui.ExtCanvas;

import jo.mrd.util.Color;
import jo.mrd.util.Point;
import jo.mrd.util.Variables;

public interface DrawConstants {
	Point OFFS_PLAYER_SUIT = Variables.getPoint("OFFS_PLAYER_SUIT");
	Point OFFS_PLAYER_VALUE = Variables.getPoint("OFFS_PLAYER_VALUE");
	Point OFFS_STOCK = Variables.getPoint("OFFS_STOCK");
	Point OFFS_PILE = Variables.getPoint("OFFS_PILE");
	Point OFFS_STOCK_SELECT = Variables.getPoint("OFFS_STOCK_SELECT");
	Point OFFS_PILE_SELECT = Variables.getPoint("OFFS_PILE_SELECT");
	/**
	 * Four entries, read from keys MARKER_HAND[0] to MARKER_HAND[3]. The same four-entry,
	 * key-per-index pattern holds for CARDS_OFFSET, MARKER_SPEECH and the other Point arrays
	 * below.
	 */
	Point[] MARKER_HAND = { Variables.getPoint("MARKER_HAND[0]"), Variables.getPoint("MARKER_HAND[1]"),
			Variables.getPoint("MARKER_HAND[2]"), Variables.getPoint("MARKER_HAND[3]") };
	Point[] CARDS_OFFSET = { Variables.getPoint("CARDS_OFFSET[0]"), Variables.getPoint("CARDS_OFFSET[1]"),
			Variables.getPoint("CARDS_OFFSET[2]"), Variables.getPoint("CARDS_OFFSET[3]") };
	Point[] MARKER_SPEECH = { Variables.getPoint("MARKER_SPEECH[0]"), Variables.getPoint("MARKER_SPEECH[1]"),
			Variables.getPoint("MARKER_SPEECH[2]"), Variables.getPoint("MARKER_SPEECH[3]") };
	Point MARKER_HMN_CARDS_ACTIVE = Variables.getPoint("MARKER_HMN_CARDS_ACTIVE");
	Point MARKER_HMN_CARDS_INACTIVE = Variables.getPoint("MARKER_HMN_CARDS_INACTIVE");
	Point MARKER_HMN_ARM_L = Variables.getPoint("MARKER_HMN_ARM_L");
	Point MARKER_HMN_ARM_R = Variables.getPoint("MARKER_HMN_ARM_R");
	/**
	 * Horizontal and vertical card spacing distances are read as plain ints, not Points, so each
	 * applies along one axis only.
	 */
	int dX_HMN_CARDS = Variables.getInt("dX_HMN_CARDS");
	int dX_PLAYER_CARDS = Variables.getInt("dX_PLAYER_CARDS");
	int dY_HMN_CARDS = Variables.getInt("dY_HMN_CARDS");
	Point[] MARKER_MELDZONE_PLACE = { Variables.getPoint("MARKER_MELDZONE_PLACE[0]"),
			Variables.getPoint("MARKER_MELDZONE_PLACE[1]"), Variables.getPoint("MARKER_MELDZONE_PLACE[2]"),
			Variables.getPoint("MARKER_MELDZONE_PLACE[3]") };
	Point[] MARKER_TRIX_CARDS = { Variables.getPoint("MARKER_TRIX_CARDS[0]"), Variables.getPoint("MARKER_TRIX_CARDS[1]"),
			Variables.getPoint("MARKER_TRIX_CARDS[2]"), Variables.getPoint("MARKER_TRIX_CARDS[3]") };
	Point[] MARKER_NAMES = { Variables.getPoint("MARKER_NAMES[0]"), Variables.getPoint("MARKER_NAMES[1]"),
			Variables.getPoint("MARKER_NAMES[2]"), Variables.getPoint("MARKER_NAMES[3]") };
	/**
	 * Only three entries, keys SPEECH_SHIFT[0] to SPEECH_SHIFT[2], so index 3 is out of range here
	 * even though the marker arrays have four.
	 */
	int[] SPEECH_SHIFT = { Variables.getInt("SPEECH_SHIFT[0]"), Variables.getInt("SPEECH_SHIFT[1]"),
			Variables.getInt("SPEECH_SHIFT[2]") };
	int dX_DECK_CARDS = Variables.getInt("dX_DECK_CARDS");
	int dY_DECK_CARDS = Variables.getInt("dY_DECK_CARDS");
	int dY_TRIX_CARDS = Variables.getInt("dY_TRIX_CARDS");
	Point[] MARKER_BID_HINT = { Variables.getPoint("MARKER_BID_HINT[0]"), Variables.getPoint("MARKER_BID_HINT[1]"),
			Variables.getPoint("MARKER_BID_HINT[2]"), Variables.getPoint("MARKER_BID_HINT[3]") };
	Point[] OFFS_SUITS = { Variables.getPoint("OFFS_SUITS[0]"), Variables.getPoint("OFFS_SUITS[1]"),
			Variables.getPoint("OFFS_SUITS[2]"), Variables.getPoint("OFFS_SUITS[3]") };
	Point[] OFFS_VALUES = { Variables.getPoint("OFFS_VALUES[0]"), Variables.getPoint("OFFS_VALUES[1]"),
			Variables.getPoint("OFFS_VALUES[2]"), Variables.getPoint("OFFS_VALUES[3]") };
	Point[] MARKER_DECK = { Variables.getPoint("MARKER_DECK[0]"), Variables.getPoint("MARKER_DECK[1]"),
			Variables.getPoint("MARKER_DECK[2]"), Variables.getPoint("MARKER_DECK[3]") };
	Point[] MARKER_CARDS = { Variables.getPoint("MARKER_CARDS[0]"), Variables.getPoint("MARKER_CARDS[1]"),
			Variables.getPoint("MARKER_CARDS[2]"), Variables.getPoint("MARKER_CARDS[3]") };
	Point[] MARKER_PLAYER_CARDS = { Variables.getPoint("MARKER_PLAYER_CARDS[0]"),
			Variables.getPoint("MARKER_PLAYER_CARDS[1]"), Variables.getPoint("MARKER_PLAYER_CARDS[2]"),
			Variables.getPoint("MARKER_PLAYER_CARDS[3]") };
	Point[] MARKER_TRICKS = { Variables.getPoint("MARKER_TRICKS[0]"), Variables.getPoint("MARKER_TRICKS[1]"),
			Variables.getPoint("MARKER_TRICKS[2]"), Variables.getPoint("MARKER_TRICKS[3]") };
	Point[] MARKER_TRICKS_OFFSET = { Variables.getPoint("MARKER_TRICKS_OFFSET[0]"),
			Variables.getPoint("MARKER_TRICKS_OFFSET[1]"), Variables.getPoint("MARKER_TRICKS_OFFSET[2]"),
			Variables.getPoint("MARKER_TRICKS_OFFSET[3]") };
	Point[] MARKER_MELD = { Variables.getPoint("MARKER_MELD[0]"), Variables.getPoint("MARKER_MELD[1]"),
			Variables.getPoint("MARKER_MELD[2]"), Variables.getPoint("MARKER_MELD[3]") };
	Point WAITER = Variables.getPoint("WAITER");
	int MENU_X = Variables.getInt("MENU_X");
	int MENU_Y = Variables.getInt("MENU_Y");
	/**
	 * Derived, not read: the screen width minus MENU_X on each side, so a 240 wide screen with
	 * MENU_X 10 gives 220. ExtCanvas.width() is sampled once at initialisation, so a later change
	 * in screen size does not update it.
	 */
	int MENU_W = ExtCanvas.width() - MENU_X * 2;
	int MENU_H = Variables.getInt("MENU_H");
	int MENU_GAME_W = Variables.getInt("MENU_GAME_W");
	/**
	 * Alias of MENU_GAME_W; DrawHelper uses this width for selection bars and for centring text in
	 * game items.
	 */
	int ITEM_GAME_W = MENU_GAME_W;
	/**
	 * Alias of the derived MENU_W, so it also follows the screen width as sampled at
	 * initialisation.
	 */
	int ITEM_W = MENU_W;
	int ITEM_TEXT_LINE_H = Variables.getInt("ITEM_TEXT_LINE_H");
	int RESULTS_H = Variables.getInt("RESULTS_H");
	int RESULTS_Y = Variables.getInt("RESULTS_Y");
	/**
	 * RESULTS_X and RESULTS_W are parallel four-entry arrays, pairing a column's x with its width
	 * at the same index.
	 */
	int[] RESULTS_X = { Variables.getInt("RESULTS_X[0]"), Variables.getInt("RESULTS_X[1]"),
			Variables.getInt("RESULTS_X[2]"), Variables.getInt("RESULTS_X[3]") };
	int[] RESULTS_W = { Variables.getInt("RESULTS_W[0]"), Variables.getInt("RESULTS_W[1]"),
			Variables.getInt("RESULTS_W[2]"), Variables.getInt("RESULTS_W[3]") };
	/**
	 * Three further column positions and widths are read under separate scalar keys, apart from
	 * the arrays above.
	 */
	int RESULTS_X1 = Variables.getInt("RESULTS_X1");
	int RESULTS_W1 = Variables.getInt("RESULTS_W1");
	int RESULTS_X2 = Variables.getInt("RESULTS_X2");
	int RESULTS_W2 = Variables.getInt("RESULTS_W2");
	int RESULTS_X3 = Variables.getInt("RESULTS_X3");
	int RESULTS_W3 = Variables.getInt("RESULTS_W3");
	Point DECK_SHADOW_OFFSET = Variables.getPoint("DECK_SHADOW_OFFSET");
	int dX_DEAL_CARDS = Variables.getInt("dX_DEAL_CARDS");
	int dY_DEAL_CARDS = Variables.getInt("dY_DEAL_CARDS");
	int LOADING_BAR_H = Variables.getInt("LOADING_BAR_H");
	/**
	 * Generated rather than read, as a zigzag gradient between the two given colours with a step
	 * argument of 8.
	 */
	int[] RGB_BALLOON_THINK = Color.getZigzagGradient(0x615E1F, 0xFFF200, 8);
	/**
	 * RGB_BALLOON_BODY and RGB_BALLOON_HLITE are parallel, so the same index pairs a body colour
	 * with its highlight. Both have five entries.
	 */
	int[] RGB_BALLOON_BODY = { 0x400050, 0x135000, 0x500000, 0x282828, 0xFFFFFF };
	int[] RGB_BALLOON_HLITE = { 0xB090F0, 0xAFFF97, 0xFF9797, 0xCBCBCB, 0x000000 };
}
