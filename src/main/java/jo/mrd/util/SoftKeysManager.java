/*
 * Places and animates the three soft-key labels of the menu, choosing positions and text anchors
 * by exact screen size: 800x352 and 320x240 each get their own layout, and every other size shares
 * a default one. softCommandChanged builds a slide-in animation for a key. drawSoftKey draws the
 * key's localized label either at that animation's current point or at the resting point given by
 * getKeyX and getKeyY, always using getKeyAnchor's anchor. Keys other than 0, 1 and 2 get a null
 * animation, and an anchor, x and y of 0.
 */
package jo.mrd.util;

import com.zalvimex.menu.Menu;
import com.zalvimex.ui.ExtCanvas;
import com.zalvimex.util.AnimationHelper;
import com.zalvimex.util.Locale;

import jo.mrd.ui.Graphics;

public class SoftKeysManager {
	
	private SoftKeysManager() {
	}
	
	/**
	 * The label starts distance pixels beyond the edge it rests against and ends on that edge; for
	 * example, key 2 in the default layout with height 320 and distance 20 moves from y 340 to y
	 * 319 at the horizontal centre.
	 */
	public static AnimationHelper softCommandChanged(int key, int distance) {
		AnimationHelper animationHelper = null;
		if (key == 0) {
			if (ExtCanvas.width() == 800 && ExtCanvas.height() == 352) {
				// On 800x352 key 0 sits at the top right, so it drops in from above, moving from y
				// -distance to y 0.
				animationHelper = new AnimationHelper(ExtCanvas.width() - 1, -distance,
						ExtCanvas.width() - 1, 0, // X, Y
						5, false);
			} else if (ExtCanvas.width() == 320 && ExtCanvas.height() == 240) {
				animationHelper = new AnimationHelper(ExtCanvas.width() - 1, ExtCanvas
						.height()
						+ distance, ExtCanvas.width() - 1, ExtCanvas.height() - 1,
						5, false);
			} else {
				animationHelper = new AnimationHelper(1, ExtCanvas.height() + distance,
						1, ExtCanvas.height() - 1, 5, false);
			}
		} else if (key == 2) {
			if (ExtCanvas.width() == 320 && ExtCanvas.height() == 240) {
				// On 320x240 key 2 rests at the middle of the right edge, so it slides in
				// horizontally from beyond that edge.
				animationHelper = new AnimationHelper(ExtCanvas.width() - 1 + distance, ExtCanvas
						.halfHeight(), ExtCanvas.width() - 1,
						ExtCanvas.halfHeight(), // X, Y
						5, false);
			} else {
				animationHelper = new AnimationHelper(ExtCanvas.width() >> 1, ExtCanvas
						.height()
						+ distance, ExtCanvas.width() >> 1, ExtCanvas.height() - 1,
						5, false);
			}
		} else if (key == 1) {
			if (ExtCanvas.width() == 320 && ExtCanvas.height() == 240) {
				animationHelper = new AnimationHelper(ExtCanvas.width() - 1, -distance,
						ExtCanvas.width() - 1, 0, // X, Y
						5, false);
			} else {
				animationHelper = new AnimationHelper(ExtCanvas.width() - 1, ExtCanvas
						.height()
						+ distance, ExtCanvas.width() - 1, ExtCanvas.height() - 1,
						5, false);
			}
		}
		return animationHelper;
	}
	
	public static void drawSoftKey(Graphics graphics, int key, AnimationHelper animationHelper) {
		if (animationHelper != null) {
			// Menu.softCommand must hold an entry at index key, or the lookup fails before
			// anything is drawn.
			graphics.drawString(Locale.getLocalizedString(Menu.softCommand[key].key()), animationHelper.getX(),
					animationHelper.getY(), getKeyAnchor(key));
		} else {
			graphics.drawString(Locale.getLocalizedString(Menu.softCommand[key].key()),
					getKeyX(key), getKeyY(key), getKeyAnchor(key));
		}
	}

	public static int getKeyAnchor(int key) {
		int anchor = 0;
		if (key == 0) {
			if (ExtCanvas.width() == 800 && ExtCanvas.height() == 352) {
				anchor = Graphics.TOP | Graphics.RIGHT;
			} else if (ExtCanvas.width() == 320 && ExtCanvas.height() == 240) {
				anchor = Graphics.BOTTOM | Graphics.RIGHT;
			} else {
				anchor = Graphics.BOTTOM | Graphics.LEFT;
			}
		} else if (key == 2) {
			if (ExtCanvas.width() == 320 && ExtCanvas.height() == 240) {
				anchor = 72;
			} else {
				anchor = Graphics.BOTTOM | Graphics.HCENTER;
			}
		} else if (key == 1) {
			if (ExtCanvas.width() == 320 && ExtCanvas.height() == 240) {
				anchor = Graphics.TOP | Graphics.RIGHT;
			} else {
				anchor = Graphics.BOTTOM | Graphics.RIGHT;
			}
		}
		return anchor;
	}


	/**
	 * The resting x matches the end x of softCommandChanged's animation for the same key and
	 * screen; key 1 rests on the right edge in both layouts.
	 */
	public static int getKeyX(int key) {
		int x = 0;
		if (key == 0) {
			if (ExtCanvas.width() == 800 && ExtCanvas.height() == 352) {
				x = ExtCanvas.width() - 1;
			} else if (ExtCanvas.width() == 320 && ExtCanvas.height() == 240) {
				x = ExtCanvas.width() - 1;
			} else {
				x = 1;
			}
		} else if (key == 2) {
			if (ExtCanvas.width() == 320 && ExtCanvas.height() == 240) {
				x = ExtCanvas.width() - 1;
			} else {
				x = ExtCanvas.halfWidth();
			}
		} else if (key == 1) {
			if (ExtCanvas.width() == 320 && ExtCanvas.height() == 240) {
				x = ExtCanvas.width() - 1;
			} else {
				x = ExtCanvas.width() - 1;
			}
		}
		return x;
	}
	
	/**
	 * A y of 1 keeps top-anchored labels one pixel inside the top edge, and height - 1 keeps
	 * bottom-anchored labels on the last row.
	 */
	public static int getKeyY(int key) {
		int y = 0;
		if (key == 0) {
			if (ExtCanvas.width() == 800 && ExtCanvas.height() == 352) {
				y = 1;
			} else if (ExtCanvas.width() == 320 && ExtCanvas.height() == 240) {
				y = ExtCanvas.height() - 1;
			} else {
				y = ExtCanvas.height() - 1;
			}
		} else if (key == 2) {
			if (ExtCanvas.width() == 320 && ExtCanvas.height() == 240) {
				y = ExtCanvas.halfHeight();
			} else {
				y = ExtCanvas.height() - 1;
			}
		} else if (key == 1) {
			if (ExtCanvas.width() == 320 && ExtCanvas.height() == 240) {
				y = 1;
			} else {
				y = ExtCanvas.height() - 1;
			}
		}
		return y;
	}
}
