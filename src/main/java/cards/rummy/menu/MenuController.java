/*
 * Turns key presses and pointer taps into actions on whichever submenu of the root menu tree is
 * open. Key codes are parsed as game keys, or as general keys while an EditItem is being edited.
 * Arrows either move the selection or send commands, and fire and the soft keys run soft-key
 * commands. Taps are checked against MenuViewer rectangles, the soft-key label strip, arrow
 * sprites and the per-item bands built by menuChanged. Most hits are handed to the scene as
 * synthesized key codes.
 */
package cards.rummy.menu;

import cards.ImageManager;

import com.zalvimex.menu.Command;
import com.zalvimex.menu.EditItem;
import com.zalvimex.menu.Item;
import com.zalvimex.menu.Menu;
import com.zalvimex.menu.SwitchItem;
import com.zalvimex.menu.TextItem;
import com.zalvimex.ui.ExtCanvas;
import com.zalvimex.ui.Scene;
import com.zalvimex.util.ExtKeys;
import com.zalvimex.util.Locale;

public class MenuController implements MenuConstants {

	/**
	 * _posY1[i] is the top y of item i in the current submenu and _posY2[i] is its height, so item
	 * i spans _posY1[i] to _posY1[i] + _posY2[i]; both stay null until menuChanged runs.
	 */
	int[] _posY1, _posY2;
	boolean leftToRight = true;

	/**
	 * When true, left and right move the selection and up and down do nothing; when false, up and
	 * down move it and left and right send commands.
	 */
	boolean _horizontalNavigation = false;
	
	// whether changing a SwitchItem also triggers the first soft key command
	boolean _switchAction = false;

	Menu _rootMenu;
	/**
	 * Reset on every keyPressed to the selected item if it is an EditItem, or to null otherwise.
	 */
	public EditItem _editedItem;

	protected Scene _scene;

	public MenuController(Menu rootMenu, Scene scene) {
		_rootMenu = rootMenu;
		_scene = scene;
	}

	public void keyPressed(int keyCode) {
		Menu menu = _rootMenu.currentSubmenu();
		Item selected = _rootMenu.treeSelection();

		_editedItem = null;
		if (selected instanceof EditItem) {
			_editedItem = (EditItem) selected;
		}
		// Picks the key parser and gates the navigation branches; while editing, the default
		// branch passes the raw general key to the edit helper.
		boolean notEditing = _editedItem == null || !_editedItem.inEdit;

		int keyId = notEditing ? ExtKeys.parseGameKey(keyCode) : ExtKeys
				.parseGeneralKey(keyCode);
		switch (keyId) {
		case -3: // left
			if (_horizontalNavigation && notEditing) {
				menu.selectPrevItem();
			} else {
				// With vertical navigation, or while editing, left sends a command to the menu
				// instead of moving the selection.
				menu.proceedCommand(new Command(7));

				if (_switchAction) {
					menu.processSoftKeyCommand(0);
				}
			}
			break;
		case -4: // right
			if (_horizontalNavigation && notEditing) {
				menu.selectNextItem();
			} else {
				menu.proceedCommand(new Command(6));

				if (_switchAction) {
					menu.processSoftKeyCommand(0);
				}
			}
			break;

		case -1: // up
			if (!_horizontalNavigation && notEditing)
				menu.selectPrevItem();
			break;
		case -2: // down
			if (!_horizontalNavigation && notEditing)
				menu.selectNextItem();
			break;

		case -5: // fire
			// Fire runs soft command slot 2 when one is set, else slot 0.
			if (Menu.softCommand[2] == null) {
				menu.processSoftKeyCommand(0);
			} else {
				menu.processSoftKeyCommand(2);
			}
			// After the soft command runs, an EditItem that is not in edit also gets sendAction.
			if (_editedItem != null) {
				if (!_editedItem.isInEdit()) {
					_editedItem.sendAction();
				}
			}
			System.err.println("End Press Fire");
			break;
		case -8:
			menu.proceedCommand(new Command(8));
			break;

		case -6:
			menu.processSoftKeyCommand(0);
			break;

		case -7:
			menu.processSoftKeyCommand(1);
			break;

		case Integer.MIN_VALUE:
			menu.proceedCommand(new Command(1));
			break;

		// Other keys reach the edit helper only while the item is in edit; otherwise they are
		// ignored.
		default:
			if (_editedItem != null) {
				if (_editedItem.inEdit) {
					_editedItem.helper.proceedKeyPressed(keyId);
				}
			}
			break;

		}
	}

	/**
	 * Page size is height / MENU_ITEM_H - 2, so canvas height must be at least three item heights
	 * for the division below. Example: height 320 and item height 40 give 6 per page; selected
	 * index 8 gives first visible 6; with 10 items 4 are visible, planned height 160, and top
	 * (320-160)>>1 = 80. With alwaysSelected the top is MARKER_MENU_ITEMS.y plus one item height.
	 */
	public void menuChanged(boolean alwaysSelected) {
		Menu menu = _rootMenu.currentSubmenu();
		int marker_menu_items_y = MenuConstants.MARKER_MENU_ITEMS.y + MenuConstants.MENU_ITEM_H;
		int menu_item_h = MenuConstants.MENU_ITEM_H;
		int heightAvailable = ExtCanvas.height();

		int menu_item_max_visible = (heightAvailable / menu_item_h) - 2;
		if (!alwaysSelected) {
			int firstVisibleIndx = (menu.selectedIndex() / menu_item_max_visible)
					* menu_item_max_visible;
			int items_visible = menu.items.size() - firstVisibleIndx;
			int itemCountToUse = items_visible < menu_item_max_visible ? items_visible
					: menu_item_max_visible;
			int plannedHeight = itemCountToUse * menu_item_h;
			marker_menu_items_y = (heightAvailable - plannedHeight) >> 1;
		}
		_posY1 = new int[menu.items.size()];
		_posY2 = new int[menu.items.size()];
		// Items are stacked, each top being the previous top plus the previous height. An empty
		// submenu leaves zero-length arrays, so getItemIndex never matches.
		if (_posY1.length > 0 && _posY2.length > 0) {
			_posY1[0] = scaledValue(marker_menu_items_y);
			_posY2[0] = scaledValue(MenuViewer.heightForMenuItem((Item) menu.items
					.elementAt(0)));
			for (int i = 1; i < _posY1.length; i++) {
				_posY1[i] = _posY1[i - 1] + (_posY2[i - 1]);
				_posY2[i] = scaledValue(MenuViewer.heightForMenuItem((Item) menu.items
						.elementAt(i)));

			}
		}

	}

	public void pointerDragged(int x, int y) {
	}

	/**
	 * Checks run in a fixed order: menu or option rectangles, down arrow, up arrow, pressItemAt,
	 * then selectItemAt; the first hit returns.
	 */
	public void pointerPressed(int x, int y) {
		System.err.println("Pointer start 1");
		Menu menu = _rootMenu.currentSubmenu();
		System.err.println("Pointer start 2");
		// The root menu maps taps through the main menu rectangles. Other menus use the option
		// rectangles, whose index must stay below the item count.
		if (menu == _rootMenu) {
			for (int i = 0; i < MenuViewer.recMainMenu.length; i++) {
				if (MenuViewer.recMainMenu[i].contains(x, y)) {
					System.err.println("i:" + i);
					// On the root menu a tap both selects the item and sends the first soft-key
					// code (-6).
					menu.selectItemAt(i);
					_scene.keyPressed(ExtKeys
							.deparseGeneralKey(-6));
					return;
				}
			}
		} else if (MenuViewer.recOptions != null) {
			System.err.println(" option x" + x + " y:" + y);

			for (int i = 0; i < MenuViewer.recOptions.length; i++) {
				if (MenuViewer.recOptions[i].contains(x, y)) {
					System.err.println("i:" + i);
					// A hit on an option rectangle past the item count ends the scan, and the tap
					// falls through to the arrow checks.
					if (i >= menu.items.size()) {
						System.err.println("Break");
						break;
					}
					menu.selectItemAt(i);
					// A row that is not a SwitchItem acts as fire: it selects, or starts editing.
					if (!(menu.treeSelection() instanceof SwitchItem)) {
						_scene.keyPressed(ExtKeys.deparseGeneralKey(-5));
						return;
					}
					SwitchItem item = (SwitchItem) menu.treeSelection();
					System.err.println("current index:" + item.currentIndex());

					System.err.println("option number:" + item.optionsNumber());
					// The tap cycles a SwitchItem forward. With 3 options at index 2, the index is
					// set to 0 and a left key is sent; at any lower index a right key is sent.
					if(item.currentIndex() == item.optionsNumber()-1)
					{
						item.setCurrentIndex(0);
						_scene.keyPressed(ExtKeys
								.deparseGeneralKey(-3));
					}else
					{
						_scene.keyPressed(ExtKeys
								.deparseGeneralKey(-4));
					}
					return;
				}
			}
		}
		System.err.println("Pointer start 3");
		if (MenuViewer.recDownArrows != null) {
			if (MenuViewer.recDownArrows.contains(x, y)) {
				System.err.println("Down");
				_scene.keyPressed(ExtKeys
						.deparseGeneralKey(-2));
				return;
			}
		} else {
			System.err.println("recDownArrows");
		}
		System.err.println("Pointer start 4");
		if (MenuViewer.recUpArrows != null) {
			if (MenuViewer.recUpArrows.contains(x, y)) {
				System.err.println("up");
				_scene.keyPressed(ExtKeys
						.deparseGeneralKey(-1));
				return;
			}
		}else {
			System.err.println("recUpArrows");
		}
		System.err.println("Pointer start 5");
		if (!pressItemAt(x, y)) {
			selectItemAt(x, y);
		}
	}

	public void pointerReleased(int x, int y) {

	}

	/**
	 * Rejects x outside 0..width. A tap on the already selected item sends soft key -6, a tap on
	 * another item only selects it, and a miss returns false.
	 */
	private boolean selectItemAt(int x, int y) {
		if (x > scaledValue(ExtCanvas.width()) || x < 0) {
			return false;
		}
		Menu menu = _rootMenu.currentSubmenu();
		int selectedIndex = menu.selectedIndex();
		int itemIndex = getItemIndex(x, y);

		if (itemIndex == selectedIndex) {
			_scene.keyPressed(ExtKeys
					.deparseGeneralKey(-6));
			return true;
		} else if (itemIndex != -1) {
			menu.selectItemAt(itemIndex);
			return true;
		}
		return false;
	}

	/**
	 * The bottom strip, one bold-font height tall, is the soft-key bar. The left label width sends
	 * -6, the right label width sends -7, and the centered label sends fire (-5). A strip tap that
	 * hits none of them returns false.
	 */
	private boolean pressItemAt(int x, int y) {
		Item item = _rootMenu.treeSelection();
		int selectedIndex = _rootMenu.currentSubmenu().selectedIndex();

		if (y >= scaledValue(ExtCanvas.height()
						- fontNBold.getHeight())) {
			if (Menu.softCommand[0] != null
					&& x <= scaledValue(
					fontNBold.stringWidth(Locale.getLocalizedString(Menu.softCommand[0].key())))) {
				_scene.keyPressed(ExtKeys
						.deparseGeneralKey(-6));
				return true;
			} else if (Menu.softCommand[1] != null
					&& x >= scaledValue(
					ExtCanvas.width()
							- fontNBold.stringWidth(Locale.getLocalizedString(Menu.softCommand[1].key())))) {
				_scene.keyPressed(ExtKeys
						.deparseGeneralKey(-7));
				return true;
			} else if (Menu.softCommand[2] != null
					&& x >= scaledValue(
							ExtCanvas.halfWidth()
									- (fontNBold.stringWidth(Locale.getLocalizedString(Menu.softCommand[2].key())) >> 1))

					&& x <= scaledValue(
							ExtCanvas.halfWidth()
									+ (fontNBold.stringWidth(Locale.getLocalizedString(Menu.softCommand[2].key())) >> 1))
							) {
				_scene.keyPressed(ExtKeys
						.deparseGeneralKey(-5));
				return true;
			}
			return false;
		}

		// For the selected SwitchItem, zones one arrow-sprite wide at the left and right edges
		// inside its band send left and right.
		if (item instanceof SwitchItem && selectedIndex == getItemIndex(x, y)) {
			int left = 0;
			int leftright = left
					+ scaledValue(ImageManager.spriteArrows.getFrameWidth());
			int right = scaledValue(ExtCanvas.width());
			int rightleft = right
					- scaledValue(ImageManager.spriteArrows.getFrameWidth());
			int localTop = _posY1[selectedIndex];
			int localBottom = localTop + _posY2[selectedIndex];
			if (y > localTop && y < localBottom) {
				if (x > left && x < leftright) {
					_scene.keyPressed(ExtKeys
							.deparseGeneralKey(-3));
					return true;
				}
				if (x < right && x > rightleft) {
					_scene.keyPressed(ExtKeys
							.deparseGeneralKey(-4));
					return true;
				}
			}
		} else if (item instanceof TextItem) {
			// For a TextItem the arrow column is one sprite wide and centered. The up arrow sits
			// just above the text panel and ends at topleft.
			int left = 
					scaledValue(ExtCanvas.halfWidth()
								- (ImageManager.spriteArrows.getFrameWidth() >> 1));
			int leftright = left
					+ scaledValue(ImageManager.spriteArrows.getFrameWidth());
			int top = 
					scaledValue(((ExtCanvas.height() - MainMenu.ITEM_TEXT_H) >> 1)
								- 2 - ImageManager.spriteArrows.getFrameHeight());
			int topleft = top
					+ scaledValue(
							ImageManager.spriteArrows.getFrameHeight());

			// The down arrow is drawn 2 pixels under the panel, which spans ITEM_TEXT_H + 4 from
			// topleft.
			int bottom = topleft
					+ scaledValue(MainMenu.ITEM_TEXT_H + 6);
			int bottomleft = bottom
					+ scaledValue(
							ImageManager.spriteArrows.getFrameHeight());

			// All bounds are strict, so a tap exactly on an edge misses.
			if (x > left && x < leftright) {
				if (y > top && y < topleft) {
					_scene.keyPressed(ExtKeys
							.deparseGeneralKey(-1));
					return true;
				}
				if (y > bottom && y < bottomleft) {
					_scene.keyPressed(ExtKeys
							.deparseGeneralKey(-2));
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the first item whose open band contains y, ignoring x; it gives -1 before
	 * menuChanged or on a miss. Example: tops 80 and 120 with heights 40 put y = 120 in neither
	 * band.
	 */
	public int getItemIndex(int x, int y) {
		if (_posY1 == null) {
			return -1;
		}
		for (int i = 0; i < _posY1.length; i++) {
			if (y > _posY1[i]) {
				if (y < _posY2[i] + _posY1[i]) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Identity mapping, so coordinates are compared unscaled.
	 */
	public int scaledValue(int value) {
		return value;
	}

	/**
	 * Enables or disables running soft command 0 after a left or right command.
	 */
	public void setSwitchItemAction(boolean b) {
		_switchAction = b;
	}
}
