package com.zalvimex.util;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

public class EditHelper {
	
	/**
	 * The keymap and mode are static and shared by every EditHelper, so building one helper's map
	 * replaces the map for all of them.
	 */
	public static Hashtable keymap = new Hashtable();
	public static Hashtable hashAvailableMaps = new Hashtable();
	
	/** current input mode */
	private static int currentInputMode;

	private EditableItem item = null;
	
	/**Flag that determines if the input should be in lower/uppercase   */
	private static boolean triggerLowerUpperCase;
	
	static {
		if (hashAvailableMaps.isEmpty())
			createDefaultAvailableMaps();
	}
	
	
	/* Used for multi-tap editing */
	/** Key currently pressed */
	private String key_current;
	/** System tick in which the key started being pressed. */
	private long key_time_start = 0;
	/** Index of the character currently selected for the pressed key. */
	private int key_current_index;
	
	/**
	 * inputMode:  mode the component should respect during editing
	 * maxChars: maximum number of characters which can be written
	 * isInEdit: is this item current being edited
	 * 
	 */
	
	public EditHelper(EditableItem item) {
		this.item = item;
		initMapForInputMode(item.inputMode());
	}
	
	public Enumeration getKeymapKeys() {
		Hashtable htmp = (Hashtable) hashAvailableMaps.get("letters");
		if (htmp == null)
			return null;
		return htmp.keys();
		
	}

	/** initializes the current keymap for the selected input mode
	 * @param inputMode the inputMode selected
	 */
	public void initMapForInputMode(int inputMode) {

		currentInputMode = inputMode;
		// The map is cleared first, so an unknown mode such as 3 leaves it empty and every key
		// press is then ignored.
		keymap.clear();

		if ((Hashtable) hashAvailableMaps.get("letters") == null)
			return;

		// Keys always come from the letters map, so only the ten digit keys can ever be mapped,
		// even for a custom keymap.
		Enumeration elem = getKeymapKeys();
		Hashtable lg = (Hashtable) hashAvailableMaps.get("letters");
		Hashtable ln = (Hashtable) hashAvailableMaps.get("numbers");
		Hashtable la = (Hashtable) hashAvailableMaps.get("alternative");
		Hashtable lcustom = item.getCustomKeymap();

		switch (inputMode) {
		// Each key's characters are joined as letters, then digits, then alternates; e.g. key "2"
		// gives "ABC2" and key "1" gives "1.-@".
		case 0 /* letters, numbers and symbols */: {
			while (elem.hasMoreElements()) {
				String key = (String) elem.nextElement();
				String value = "";

				if (lg.containsKey(key))
					value = value.concat((String) lg.get(key));
				if (ln.containsKey(key))
					value = value.concat((String) ln.get(key));
				if (la.containsKey(key))
					value = value.concat((String) la.get(key));

				keymap.put(key, value);
			}
			break;
		}
		case 1 /* letters only */: {
			while (elem.hasMoreElements()) {
				String key = (String) elem.nextElement();
				String value = "";

				if (lg.containsKey(key))
					value = value.concat((String) lg.get(key));
				keymap.put(key, value);
			}
			break;
		}
		case 2 /* numbers only */: {
			while (elem.hasMoreElements()) {
				String key = (String) elem.nextElement();
				String value = "";

				if (ln.containsKey(key))
					value = value.concat((String) ln.get(key));

				keymap.put(key, value);
			}
			break;
		}
		case 4 /* item's custom keymap */: {
			// A null custom keymap leaves the map empty.
			while (lcustom != null && elem.hasMoreElements()) {
				String key = (String) elem.nextElement();
				String value = "";

				if (lcustom.containsKey(key))
					value = value.concat((String) lcustom.get(key));

				keymap.put(key, value);
			}
			break;
		}
		}
	}

	/**
	 * Allocates all the avaiable keymaps for the EditHelper
	 */
	private static void createDefaultAvailableMaps() {
		hashAvailableMaps.clear();
		
		Hashtable letters = new Hashtable(10);
		letters.put("0", "");
		letters.put("1", "");
		letters.put("2", "ABC");
		letters.put("3", "DEF");
		letters.put("4", "GHI");
		letters.put("5", "JKL");
		letters.put("6", "MNO");
		letters.put("7", "PQRS");
		letters.put("8", "TUV");
		letters.put("9", "WXYZ");
		hashAvailableMaps.put("letters", letters);
		
		Hashtable numbers = new Hashtable(10);
		numbers.put("0", "0");
		numbers.put("1", "1");
		numbers.put("2", "2");
		numbers.put("3", "3");
		numbers.put("4", "4");
		numbers.put("5", "5");
		numbers.put("6", "6");
		numbers.put("7", "7");
		numbers.put("8", "8");
		numbers.put("9", "9");
		hashAvailableMaps.put("numbers", numbers);
		
		Hashtable alternative = new Hashtable(10);
		alternative.put("0", " ");
		alternative.put("1", ".-@");
		hashAvailableMaps.put("alternative", alternative);
		triggerLowerUpperCase = false;
	}
	
	
	/** Switches the input to upper case. */
	public static void setUpperCase() {
		triggerLowerUpperCase = true;
	}
	
	/** Maps a key code to its keymap key; '#' and '*' are handled here and map to nothing. */
	private String mappedKeyIndex(int key) {
		// No key is mapped while the item is not being edited.
		if (!item.isInEdit())
			return null;

		String keyIO = null;
		
		switch (key) {
		
		// These are the character codes of '0' to '9'; '#' (35) toggles case and '*' (42) cycles
		// through input modes 0 to 2.
		case Canvas.KEY_NUM0:
			keyIO = "0";
			break;
		case Canvas.KEY_NUM1:
			keyIO = "1";
			break;
		case Canvas.KEY_NUM2:
			keyIO = "2";
			break;
		case Canvas.KEY_NUM3:
			keyIO = "3";
			break;
		case Canvas.KEY_NUM4:
			keyIO = "4";
			break;
		case Canvas.KEY_NUM5:
			keyIO = "5";
			break;
		case Canvas.KEY_NUM6:
			keyIO = "6";
			break;
		case Canvas.KEY_NUM7:
			keyIO = "7";
			break;
		case Canvas.KEY_NUM8:
			keyIO = "8";
			break;
		case Canvas.KEY_NUM9:
			keyIO = "9";
			break;
		/* [# = triggerLowerUpperCase ] */
		case Canvas.KEY_POUND:
			triggerLowerUpperCase = !triggerLowerUpperCase;
			break;
		/* [* = input mode] */
		case Canvas.KEY_STAR:
			if (item.canChangeInputMode())
				item.setInputMode((item.inputMode() + 1) % 3);
			break;
		}
		
		return keyIO;
	}
	
	
	private boolean _repeating;
	public boolean proceedKeyPressed(int key) {
		// The map is rebuilt when the item's mode has changed since it was last built, for example
		// after '*'.
		if (currentInputMode != item.inputMode())
			initMapForInputMode(item.inputMode());
		
		// When this flag is set, the press is consumed without any edit and the flag is cleared.
		if(_repeating) {
			_repeating = false;
			return true;	
		}

		
		boolean insert = true;

		// Presses of the same key within 750 ms count as one multi-tap sequence.
		final int dt = 750;
		String ki = mappedKeyIndex(key);

		if (ki == null)
			return (insert = false);

		if ((keymap == null) || (keymap.isEmpty()))
			return (insert = false);

		if (ki != null) {

			String tt = item.text();
			String sNewStuff = (String) keymap.get(ki);
			
			if ((sNewStuff == null) || (sNewStuff.length() == 0)) {
				return (insert = false);
			}
			
			if(triggerLowerUpperCase) sNewStuff = sNewStuff.toUpperCase();
			else sNewStuff = sNewStuff.toLowerCase();
			
			// same key pressed again within dt ms cycles through its characters
			if (ki.equals(this.key_current)
					&& System.currentTimeMillis() - key_time_start <= dt) {
				
				if (key_current_index < (sNewStuff.length() - 1))
					this.key_current_index++;
				else
					this.key_current_index = 0;
				
				key_time_start = System.currentTimeMillis();
				
				item.setCharAtCaret(sNewStuff.charAt(key_current_index));
			} else if (tt.length() < item.maxChars()) {
				this.key_current = ki;
				this.key_current_index = 0;
				this.key_time_start = System.currentTimeMillis();
				
				item.insertCharAtCaret(sNewStuff.charAt(key_current_index));
			}
			
			// A key with one character cannot cycle, so the key is forgotten and the next press
			// inserts again.
			if (sNewStuff.length() <= 1)
				this.key_current = null;
		}

		return insert;
	}

	
	//------------------------------------------------------------------------
	// Editable Item
	//------------------------------------------------------------------------
	
	
	public interface EditableItem {

		public void setCharAtCaret(char ch);

		void insertCharAtCaret(char newChar);
		
		public String text();

		public int inputMode();
		
		public int maxChars();

		public boolean isInEdit();

		void setInputMode(int mode);	

		public boolean canChangeInputMode();
		
		public Hashtable getCustomKeymap();

	}

}
