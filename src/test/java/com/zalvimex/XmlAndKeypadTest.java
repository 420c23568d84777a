/*
 * Checks `XmlDefaultParser` by feeding it bytes from memory and walking the resulting `XmlNode`
 * tree by id, tag and attribute. It also checks `SimpleTags` tag-body extraction and `MenuFactory`
 * building a menu with a submenu from parsed XML. The keypad tests drive an `EditItem` through its
 * helper with multi-tap key codes. `setUp` runs before every test: it creates the shared
 * `Item.Listener`, which the menu test also uses, and puts the item in edit mode.
 */
package com.zalvimex;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;

import com.zalvimex.menu.Command;
import com.zalvimex.menu.EditItem;
import com.zalvimex.menu.Item;
import com.zalvimex.menu.Menu;
import com.zalvimex.menu.MenuFactory;
import com.zalvimex.util.EditHelper;
import com.zalvimex.util.SimpleTags;
import com.zalvimex.xml.XmlDefaultParser;
import com.zalvimex.xml.XmlNode;

import org.junit.Before;
import org.junit.Test;

/**
 * The config parser (fed from memory, as no resource loads on a plain JVM) and keypad multi-tap
 * entry into an EditItem.
 */
public class XmlAndKeypadTest {

    /**
     * The comment holds an element with id "fake" that must not become a node; the title keeps its
     * run of spaces, and the locale tags are self-closing.
     */
    private static final String DOC = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<!-- settings: <menu id=\"fake\">not parsed</menu> -->\n"
            + "<locales id=\"locales\" default=\"en\">\n"
            + "  <locale id=\"en\" name=\"English\"/>\n"
            + "  <locale id=\"ar\" name=\"Arabic\" rtl=\"1\" />\n"
            + "</locales>\n"
            + "<menu id=\"menu\">\n"
            + "  <main id=\"main\"><item tag=\"1\">Play</item><!-- x --><item tag=\"2\">Help me</item></main>\n"
            + "  <title>Rummy   Game</title>\n"
            + "</menu>\n";

    private static XmlNode parse(String xml) throws Exception {
        byte[] bytes = xml.getBytes("UTF-8");
        // The bytes are UTF-8 to match the declaration, and they are wrapped in a
        // `DataInputStream` because `parseXML` takes one.
        return new XmlDefaultParser().parseXML(new DataInputStream(new ByteArrayInputStream(bytes)), true);
    }

    @Test
    public void parsesNestedElementsAttributesAndTextAndSkipsCommentsAndDeclaration() throws Exception {
        XmlNode doc = parse(DOC);
        // The parser returns an unnamed root whose children are the top-level elements.
        assertNull(doc.getName());
        assertEquals("comment and <?xml?> make no node", 2, doc.childrenCount());
        assertNull(doc.getChildById("fake"));

        XmlNode locales = doc.getChildById("locales");
        assertEquals("locales", locales.getName());
        // "DEFAULT" and "Locale" match lowercase names, so these lookups ignore case.
        assertEquals("en", locales.getAttribute("DEFAULT"));
        XmlNode[] each = locales.getChildByTag("Locale");
        assertEquals("self-closing tags are siblings, not nested", 2, each.length);
        assertEquals("English", each[0].getAttribute("name"));
        assertTrue(each[0].isLeaf());
        assertEquals("Arabic", each[1].getAttribute("name"));
        assertEquals("1", each[1].getAttribute("rtl"));
        assertSame(locales, each[1].getParent());

        XmlNode menu = doc.getChildById("menu");
        XmlNode[] items = menu.getChildById("main").getChildByTag("item");
        assertEquals(2, items.length);
        assertEquals("Play", items[0].getValue());
        assertEquals("1", items[0].getAttribute("tag"));
        assertEquals("Help me", items[1].getValue());
        assertEquals("Rummy   Game", menu.getChildByTag("title")[0].getValue());
        // When no child has the tag, the result is null rather than an empty array.
        assertNull(menu.getChildByTag("locale"));
    }

    @Test
    public void aStreamIsReadToItsEndWhateverAvailableSaysAndTheParserCanBeUsedAgain() throws Exception {
        byte[] bytes = (DOC + "\n\n\n\n").getBytes("UTF-8");
        // available() gives only the first part's size
        XmlDefaultParser parser = new XmlDefaultParser();
        // A `SequenceInputStream`'s `available()` covers only its current part, so the split at
        // byte 100 checks that parsing reads on to the end of the stream.
        XmlNode doc = parser.parseXML(new DataInputStream(new SequenceInputStream(new ByteArrayInputStream(bytes, 0, 100),
                new ByteArrayInputStream(bytes, 100, bytes.length - 100))), true);
        assertEquals("Rummy   Game", doc.getChildById("menu").getChildByTag("title")[0].getValue());
        // The blank lines after the last tag are not carried into the next, shorter document
        doc = parser.parseXML(new DataInputStream(new ByteArrayInputStream("<a/>".getBytes("UTF-8"))), true);
        // The same parser instance parses a second, shorter document.
        assertEquals(1, doc.getChildByTag("a").length);
    }

    @Test
    public void aTagBodyEndsAtTheClosingTagAfterItsOpeningTag() {
        // The first `</GAP>` comes before any opening tag and is skipped, so the body is "2".
        assertEquals("2", SimpleTags.getStringForTag("GAP", "</GAP><GAP>2</GAP>"));
        // The stray `</R>` between the two pairs is ignored, and each body ends at the first close
        // after its own opening tag.
        assertEquals(Arrays.asList("a", "b"), SimpleTags.allStringsForTag("R", "<R>a</R></R><R>b</R>"));
    }

    @Test
    public void theMenuCaptionIsReadAndBackOnTheRootLeavesItsOpenSubmenu() throws Exception {
        XmlNode doc = parse("<menu id=\"main\" caption=\"ID_MAIN\"><item caption=\"ID_OPTIONS\" type=\"submenu\" menu=\"options\"/>"
                + "<menu id=\"options\"><item caption=\"ID_NAME\"/></menu></menu>");
        final Vector<Menu> shown = new Vector<Menu>();
        // The listener records every menu shown, so the last one can be checked after going back.
        Menu root = MenuFactory.buildMenu(doc.getChildById("main"), new Menu.Listener() {
            public void menuChanged(Menu m) { shown.addElement(m); }
            public void menuSelectionChanged(Menu m) {}
            public void softCommandChanged(int i) {}
        }, listener);
        // `caption` is private, so it is read through reflection.
        Field caption = Menu.class.getDeclaredField("caption");
        caption.setAccessible(true);
        assertEquals("ID_MAIN", caption.get(root));

        ((Item) root.items.elementAt(0)).sendAction();
        assertEquals("ID_NAME", root.treeSelection().captionKey());
        // Going back from the open submenu must leave the root current and report it to the
        // listener.
        root.goToParentMenu();
        assertSame(root, root.currentSubmenu());
        assertSame(root, shown.lastElement());
    }

    // ------------------------------------------------------------------ keypad entry

    private EditItem item;
    private Item.Listener listener;

    @Before
    public void setUp() {
        listener = new Item.Listener() {
            public String titleForMenuItem(Item i) { return ""; }
            public boolean validateMenuItem(Item i) { return true; }
            public void processAction(Item i) {}
            public void itemStateChanged(Item i) {}
        };
        item = new EditItem(listener, 1, "name");
        // Upper case is set before each test so that letters come out as "A", "B" and so on.
        EditHelper.setUpperCase();
        // Without command 3, no key is taken, as the outside-edit-mode test shows.
        item.proceedCommand(new Command(3)); // CMD_EDIT_START
        assertTrue(item.isInEdit());
    }

    private void keys(String keys) {
        // Each character is passed to the helper as a key code.
        for (int i = 0; i < keys.length(); i++) item.helper.proceedKeyPressed(keys.charAt(i));
    }

    @Test
    public void sameKeyCyclesItsLettersAndAnotherKeyAppends() {
        // Presses on key 2 cycle A, B, C: two presses give B, and two more go C and then back to
        // A.
        keys("22");
        assertEquals("B", item.text());
        keys("22");
        assertEquals("past the last letter it wraps", "A", item.text());
        keys("3");
        assertEquals("AD", item.text());
        // Three presses on key 7 step P, Q, R.
        keys("777");
        assertEquals("ADR", item.text());
    }

    @Test
    public void sameKeyAfter750msStartsANewLetter() throws Exception {
        keys("2");
        // 800 ms is past the 750 ms window, so the second press starts a new letter.
        Thread.sleep(800);
        keys("2");
        assertEquals("AA", item.text());
    }

    @Test
    public void noKeyIsTakenOutsideEditMode() {
        item.proceedCommand(new Command(4)); // CMD_EDIT_SAVE
        // Outside edit mode the helper returns false and the text stays empty.
        assertFalse(item.helper.proceedKeyPressed('2'));
        assertEquals("", item.text());
    }

    @Test
    public void inputStopsAtMaxChars() {
        // With a limit of 2, "234" types A and D, and the 4 is refused; pressing 3 again still
        // cycles D to E.
        item.setMaxChars(2);
        keys("234");
        assertEquals("AD", item.text());
        keys("3");
        assertEquals("the last letter still cycles", "AE", item.text());
    }

    @Test
    public void numbersOnlyModeTypesDigitsAndRepeatsThem() {
        // In mode 2 each press types its digit, so repeated keys add digits instead of cycling.
        item.setInputMode(2);
        keys("2209");
        assertEquals("2209", item.text());
    }

    @Test
    public void clearCommandDeletesTheLastCharacter() {
        keys("23");
        // Command 8 removes the last character, and a clear on empty text leaves it empty.
        item.proceedCommand(new Command(8)); // CMD_EDIT_CLEAR
        assertEquals("A", item.text());
        item.proceedCommand(new Command(8));
        item.proceedCommand(new Command(8));
        assertEquals("", item.text());
    }
}
