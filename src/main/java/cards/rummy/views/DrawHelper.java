/*
 * Static drawing routines for menu items, decorated panels and full-screen alerts, used through
 * the DrawConstants and MenuConstants names it implements. Fonts live on a lazily created
 * singleton, and each static method reaches them through instance(). Animation, meaning selection
 * colour cycling, arrow bobbing and value blinking, is driven by GameDrawerAdapter.tickCount.
 * RGB_SELECTION must be assigned at least one colour before a current item is drawn, because it is
 * indexed by tickCount modulo its length.
 */
package cards.rummy.views;

import cards.ImageManager;
import cards.rummy.menu.MenuConstants;
import cards.rummy.menu.MenuViewer;

import com.zalvimex.menu.Item;
import com.zalvimex.menu.SlotItem;
import com.zalvimex.menu.TextItem;
import com.zalvimex.ui.ExtCanvas;

import jo.mrd.ui.Font;
import jo.mrd.ui.Graphics;
import jo.mrd.util.Color;
import jo.mrd.util.Rectangle;

public class DrawHelper implements MenuConstants, DrawConstants {

	/**
	 * Instance fields, so the fonts are loaded once, when instance() first builds the singleton.
	 */
	protected Font fontNPlain = Font.getFont(0, 0, 0);
	protected Font fontNBold = Font.getFont("/font.map", 0);
	protected Font fontSPlain = Font.getFont("/command.map", 0);
	protected Font FONT_GRAY_PLAIN = Font.getFont("/font.map", Color.GRAY, 5);

	/* singleton */
	public static DrawHelper instance() {
		// Created on first call, and every later call returns the same object.
		if (_instance == null) {
			_instance = new DrawHelper();
		}
		return _instance;
	}

	private DrawHelper() {
	}

	private static DrawHelper _instance = null;
	public static int[] RGB_SELECTION;

	public static void drawSlotItem(Graphics g, SlotItem item, int x, int y, boolean current) {
		// draw selection frame
		if (current) {
			// Cycles the bar colour per tick: tickCount 7 with three colours picks index 1.
			g.setColor(RGB_SELECTION[GameDrawerAdapter.tickCount % RGB_SELECTION.length]);
			g.fillRect(x, y, ITEM_GAME_W, MenuViewer.heightForMenuItem(item));
			g.setColor(Color.WHITE);
		}
		x += 2;
		// draw ordinal number
		if (item.position() != -1) {
			g.setFont(instance().fontNPlain);
			g.drawString(Integer.toString(item.position()), x, y, Graphics.LEFT | Graphics.TOP);
		}
		// Advances past a column as wide as "2." whether or not an ordinal was drawn, so captions
		// line up.
		x += instance().fontNBold.stringWidth("2.");
		// draw caption
		g.setFont(instance().fontNBold);
		String caption = item.caption();
		g.drawString(caption, x, y, Graphics.LEFT | Graphics.TOP);
		// Right edge of the centred item column less two pixels: screen 240 and ITEM_GAME_W 200
		// give 120 + 100 − 2 = 218.
		x = ExtCanvas.halfWidth() + (ITEM_GAME_W >> 1) - 2;
		// draw value
		g.setFont(instance().fontNPlain);
		g.drawString(item.value(), x, y, Graphics.TOP | Graphics.RIGHT);
	}

	public static void drawTextItem(Graphics g, TextItem item, int x, int y, boolean current) {
		String[] text = item.text();
		if (text == null)
			return;
		for (int i = 0; i < text.length; i++) {
			g.setFont(instance().fontNPlain);
			// Each line is centred in the item width, with rows MENU_ITEM_H apart.
			g.drawString(text[i], x + ITEM_GAME_W / 2, y + i * MenuConstants.MENU_ITEM_H, Graphics.HCENTER
					| Graphics.TOP);
		}
	}

	public static void drawGameItem(Graphics g, Item item, int x, int y, boolean current) {
		if (current) {
			g.fillRect(x + 2, y, ITEM_GAME_W - 4, MenuViewer.heightForMenuItem(item), 0xCF,
					RGB_SELECTION[GameDrawerAdapter.tickCount % RGB_SELECTION.length]);
		}
		// draw name
		g.setFont(instance().fontNPlain);
		g.setColor(Color.WHITE);
		g.drawString(item.caption(), ExtCanvas.halfWidth(), y, Graphics.TOP | Graphics.HCENTER);
	}

	public static void drawDecorBody(Graphics g, int x, int y, int w, int h, boolean arrowUp, boolean arrowDown) {
		g.fillRect(x + 1, y + 1, w - 2, h - 2, 0xCF, START_COLOR);
		g.setColor(0x000000);
		g.drawRoundRect(x, y, w, h, 10, 10);
		g.setColor(0xFFD700);
		g.drawRoundRect(x + 1, y + 1, w - 2, h - 2, 10, 10);
		if (arrowUp) {
			// Shift binds looser than minus, so x is (screen width − frame width) / 2, which
			// centres the arrow. tickCount & 3 moves it 0 to 3 pixels away from the box, upward
			// for frame 2 above and downward for frame 3 below.
			ImageManager.spriteArrows.drawFrame(g, ExtCanvas.width() - ImageManager.spriteArrows.getFrameWidth() >> 1, y
					- ImageManager.spriteArrows.getFrameHeight() - 1 - (GameDrawerAdapter.tickCount & 3), 2);
		}
		if (arrowDown) {
			ImageManager.spriteArrows.drawFrame(g, ExtCanvas.width() - ImageManager.spriteArrows.getFrameWidth() >> 1, y + h + 2
					+ (GameDrawerAdapter.tickCount & 3), 3);
		}
	}

	public static Rectangle drawAlertBody(Graphics g, String caption, String value) {
		g.fillRect(0, 0, ExtCanvas.width(), ExtCanvas.height(), 0xCF, Color.BLACK);
		// draw caption of alert
		g.setFont(instance().fontNPlain);
		g.setColor(Color.WHITE);
		if (caption != null && caption.length() > 0) {
			caption = caption.toUpperCase();
			g.drawString(caption, ExtCanvas.halfWidth(), 18, Graphics.TOP | Graphics.HCENTER);
		}
		// draw value and return bounds
		if (value != null) {
			value = value.toUpperCase();
			// Blinks: the value shows for 6 of every 8 ticks.
			if (GameDrawerAdapter.tickCount % 8 < 6) {
				g.setFont(instance().fontNPlain);
				g.drawString(value, ExtCanvas.halfWidth(), ExtCanvas.height(), Graphics.BOTTOM | Graphics.HCENTER);
			}
			// The returned bounds are centred at the bottom and sized with fontNBold metrics. A
			// null value returns null instead of a rectangle.
			int fW = instance().fontNBold.stringWidth(value);
			int fH = instance().fontNBold.getHeight();
			return new Rectangle(ExtCanvas.width() - fW >> 1, ExtCanvas.height() - fH, fW, fH);
		} else {
			return null;
		}
	}

}
