package cards;

import static org.junit.Assert.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rules under the menu jobs that load resources, run in the host: var.xml variables, PAK mounting
 * and lookup, bitmap font widths, text wrapping, the preferences record. The MIDlet's class loader
 * sees target/classes only (not target/test-classes), so the test data (paks, a variables file, a
 * copy of font.map with a nonzero GAP) is written at test time to target/rr-res and added to it.
 */
public class ResourceRulesTest {
    static final String PAK = "com.zalvimex.io.PakDataInputStream", VARS = "jo.mrd.util.Variables";
    static final String PREFS = "com.zalvimex.io.Preferences", CANVAS = "com.zalvimex.ui.ExtCanvas";
    static final String FL = "com.zalvimex.io.FileLoader", BF = "com.zalvimex.util.BitmapFont", FONT = "jo.mrd.ui.Font";
    static final byte[] ONE = bytes("first entry\n"), TWO = new byte[300];

    @BeforeClass
    public static void startHostAndWriteData() throws Exception {
        Host.start();
        Object splash = Host.call("jo.mrd.adapter.splash.FadeSplash", null, "instance");
        Host.waitFor(() -> Host.scene() == splash, 20000);
        for (int i = 0; i < TWO.length; i++) TWO[i] = (byte) (i * 7);
        File dir = new File("target/rr-res");
        dir.mkdirs();
        write(dir, "rr_good.pak", pak(bytes("PACK"), "rr_one.txt", ONE, "", null, "rr_two.bin", TWO));
        write(dir, "rr_srwi.pak", pak(le(0x53525769), "rr_three.txt", bytes("third"), "rr_one.txt", bytes("shadowed")));
        write(dir, "rr_badid.pak", pak(bytes("KCAP"), "rr_bad.txt", bytes("bad")));
        write(dir, "rr_stop.pak", pak(bytes("PACK"), "rr_keep.txt", bytes("kept"), "rr_zero.txt", null, "rr_after.txt", bytes("after")));
        write(dir, "rr_gap.map", text("src/main/resources/font.map").replaceFirst("<GAP>0</GAP>", "<GAP>2</GAP>").getBytes(StandardCharsets.UTF_8));
        write(dir, "rr_var.txt", bytes("// comment=1\nA=x=y\nB=  7 \r\nP= 3 , 4 \nnoequals\n=5\nSP ACE=1\nD=a\u0001b\nE=e"));
        URLClassLoader loader = (URLClassLoader) Host.midlet.getClass().getClassLoader();
        loader.getClass().getMethod("addURL", URL.class).invoke(loader, dir.toURI().toURL());
        for (String p : new String[] {"/rr_good.pak", "/rr_srwi.pak", "/rr_badid.pak", "/rr_stop.pak"})
            Host.call(PAK, null, "mountPak", p);
    }

    // ---- jo.mrd.util.Variables ----

    @Test
    public void realVarFileLoadsCleanlyAndEveryKeyHasItsTrimmedValue() throws IOException {
        Host.call(VARS, null, "loadVariables"); // throws if a comment line were parsed as a name
        int keys = 0;
        for (String line : text("src/main/resources/var.xml").split("\n")) {
            if (line.startsWith("//")) continue;
            int eq = line.indexOf('=');
            assertEquals(line, line.substring(eq + 1).trim(), Host.call(VARS, null, "get", line.substring(0, eq)));
            keys++;
        }
        assertTrue(keys > 100);
        String menu = (String) Host.call(VARS, null, "get", "MARKER_MENU_ITEMS");
        Object p = Host.call(VARS, null, "getPoint", "MARKER_MENU_ITEMS");
        assertEquals(Integer.parseInt(menu.split(",")[0]), Host.field(p, "x"));
        assertEquals(Integer.parseInt(menu.split(",")[1]), Host.field(p, "y"));
        String color = (String) Host.call(VARS, null, "get", "START_COLOR");
        assertEquals(Integer.parseInt(color.substring(1), 16), Host.call(VARS, null, "getColor", "START_COLOR"));
        assertNull(Host.call(VARS, null, "get", "NO_SUCH_KEY"));
        assertTrue(thrown(() -> Host.call(VARS, null, "getInt", "NO_SUCH_KEY")) instanceof NumberFormatException);
    }

    @Test
    public void firstEqualsSplitsValuesAreTrimmedAndBadLinesAreReportedButSkipped() {
        Object saved = Host.staticField(VARS, "appProperties");
        Host.setStaticField(VARS, "_filename", "/rr_var.txt");
        try {
            Throwable bad = thrown(() -> Host.call(VARS, null, "loadVariables"));
            assertEquals("jo.mrd.midlet.InvalidJadException", bad == null ? null : bad.getClass().getName());
            assertEquals("x=y", Host.call(VARS, null, "get", "A"));
            assertEquals(7, Host.call(VARS, null, "getInt", "B"));
            Object p = Host.call(VARS, null, "getPoint", "P");
            assertEquals(Arrays.asList(3, 4), Arrays.asList(Host.field(p, "x"), Host.field(p, "y")));
            assertEquals("e", Host.call(VARS, null, "get", "E"));
            Hashtable<?, ?> all = (Hashtable<?, ?>) Host.staticField(VARS, "appProperties");
            assertEquals("only the good lines are stored: " + all, 4, all.size());
        } finally {
            Host.setStaticField(VARS, "_filename", "/var.xml");
            Host.setStaticField(VARS, "appProperties", saved);
        }
    }

    // ---- com.zalvimex.io.PakDataInputStream, FileLoader ----

    @Test
    public void mountedEntriesReadTheirOwnBytesByBaseNameFirstPakWins() throws IOException {
        InputStream in = (InputStream) Host.call(PAK, null, "getPakDataInputStream", "some/dir/rr_two.bin");
        assertEquals("available() is the entry size", TWO.length, in.available());
        byte[] got = new byte[TWO.length];
        new DataInputStream(in).readFully(got);
        assertArrayEquals(TWO, got);
        assertArrayEquals("first mounted pak wins", ONE, (byte[]) Host.call(FL, null, "loadFile", "/rr_one.txt"));
        assertEquals("SRWi identifier mounts", "third", Host.call(FL, null, "loadString", "rr_three.txt"));
    }

    @Test
    public void badIdentifierMountsNothingAndABadEntryStopsTheScan() {
        assertNull(Host.call(PAK, null, "getPakDataInputStream", "/rr_bad.txt"));
        assertEquals("kept", Host.call(FL, null, "loadString", "/rr_keep.txt"));
        assertNull(Host.call(PAK, null, "getPakDataInputStream", "/rr_zero.txt"));
        assertNull(Host.call(PAK, null, "getPakDataInputStream", "/rr_after.txt"));
    }

    @Test
    public void fileInNoPakFallsBackToTheClassPathMissingGivesNull() throws IOException {
        byte[] disk = Files.readAllBytes(new File("src/main/resources/var.xml").toPath());
        InputStream in = (InputStream) Host.call(PAK, null, "getPakDataInputStream", "var.xml");
        assertEquals(disk.length, in.available());
        assertArrayEquals(disk, (byte[]) Host.call(FL, null, "loadFile", "/var.xml"));
        assertNull(Host.call(PAK, null, "getPakDataInputStream", "/rr_none.txt"));
        assertNull(Host.call(PAK, null, "getPakDataInputStream", ""));
        assertNull(Host.call(FL, null, "loadFile", "/rr_none.txt"));
    }

    // ---- com.zalvimex.util.BitmapFont ----

    @Test
    public void stringWidthSumsGlyphWidthsAndGapsFromTheMap() throws IOException {
        String s = "Rummy 51! ~\u060C\u061F\uFE8D\uFEFC\u00E9"; // the last one is in no range
        for (String file : new String[] {"src/main/resources/font.map", "target/rr-res/rr_gap.map"}) {
            String map = text(file);
            int expected = 0;
            for (char c : s.toCharArray()) expected += mapWidth(map, c);
            String res = "/" + new File(file).getName();
            Object plain = Host.call(BF, null, "getFont", res, 0);
            Object bold = Host.call(BF, null, "getFont", res, 1);
            assertEquals(res, expected, Host.call(BF, plain, "stringWidth", s));
            assertEquals(res, expected + s.length(), Host.call(BF, bold, "stringWidth", s));
        }
    }

    /** Width plus gap of c in the first RANGE of the .map that holds it, 0 if none does. */
    static int mapWidth(String map, char c) {
        Matcher m = Pattern.compile("<U_CODE>(.*?)</U_CODE><GAP>(.*?)</GAP><WMAP>(.*?)</WMAP>").matcher(map);
        while (m.find()) {
            String[] w = m.group(3).split(","), code = m.group(1).split("-");
            int idx = code.length == 2 ? c - Integer.parseInt(code[0], 16) : Arrays.asList(m.group(1).split(",")).indexOf(Integer.toHexString(c).toUpperCase());
            if (idx >= 0 && (code.length == 1 || c <= Integer.parseInt(code[1], 16)))
                return Integer.parseInt(w[idx]) + Integer.parseInt(m.group(2));
        }
        return 0;
    }

    // ---- com.zalvimex.ui.ExtCanvas.stringToVectorForWidth ----

    static Object textFont() {
        return Host.call(FONT, null, "getFont", "/font_text.map", 0);
    }

    static int width(Object font, String s) {
        return (Integer) Host.call(FONT, font, "stringWidth", s);
    }

    @SuppressWarnings("unchecked")
    static List<String> wrap(String s, int w, Object font) {
        return new ArrayList<>((Vector<String>) Host.call(CANVAS, null, "stringToVectorForWidth", null, s, w, font));
    }

    @Test
    public void wordsWrapGreedilyIntoLinesNarrowerThanTheWidth() {
        Object f = textFont();
        String text = "The first melds of a round must be worth at least the minimum meld";
        List<String> lines = wrap(text, 120, f);
        assertEquals("no word split or lost", text, String.join(" ", lines));
        assertTrue(lines.size() >= 3);
        for (int i = 0; i < lines.size(); i++) {
            assertTrue(lines.get(i), width(f, lines.get(i)) < 120);
            if (i + 1 < lines.size())
                assertTrue("next word would fit: " + lines, width(f, lines.get(i) + " " + lines.get(i + 1).split(" ")[0]) >= 120);
        }
    }

    @Test
    public void newlineAndCrLfForceBreaksAlsoAfterAWrap() {
        Object f = textFont();
        assertEquals(Arrays.asList("one", "two three", "four"), wrap("one\ntwo three\r\nfour", 1000, f));
        int w = width(f, "alpha beta") + 1;
        assertEquals(Arrays.asList("alpha beta", "gamma", "z"), wrap("alpha beta gamma\r\nz", w, f));
    }

    @Test
    public void aWordTooWideAloneIsBrokenByCharactersIntoFittingPieces() {
        Object f = textFont();
        String word = "abcdefghijklmnopqrstuvwxyz";
        List<String> lines = wrap("ab " + word + " cd", 40, f);
        assertEquals("ab", lines.get(0));
        assertEquals("cd", lines.get(lines.size() - 1));
        assertEquals(word, String.join("", lines.subList(1, lines.size() - 1)));
        for (String line : lines) assertTrue(lines.toString(), width(f, line) < 40);
    }

    @Test(timeout = 20000)
    public void aCharacterWiderThanTheWidthTakesALineAndTheLastCharacterIsMeasuredToo() {
        Object f = textFont();
        assertEquals(Arrays.asList("a", "b", "c"), wrap("abc", 1, f));
        assertEquals(Arrays.asList("abcd", "e"), wrap("abcde", width(f, "abcd"), f));
    }

    // ---- com.zalvimex.io.Preferences ----

    @Test
    @SuppressWarnings("unchecked")
    public void flushWritesOneRecordInTheDocumentedLayoutAndReadsItBack() throws Exception {
        Object prefs = Host.call(PREFS, null, "getInstance");
        Host.call(PREFS, prefs, "putInt", 42, "rr.int");
        Host.call(PREFS, prefs, "putString", "h\u00e9llo", "rr.str");
        Host.call(PREFS, prefs, "putBoolean", false, "rr.bool");
        Host.call(PREFS, prefs, "putList", new Vector<>(Arrays.asList("a", "b")), "rr.list");
        Host.call(PREFS, prefs, "flush");
        RecordStore rs = (RecordStore) Host.call("javax.microedition.rms.RecordStore", null, "openRecordStore", "wlib.prefs", false);
        assertEquals(1, rs.getNumRecords());
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.enumerateRecords(null, null, false).nextRecord()));
        rs.closeRecordStore();
        for (int i = in.readInt(); i > 0; i--) in.readUTF();
        Map<String, Object> entries = new HashMap<>();
        for (int i = in.readInt(); i > 0; i--) {
            String key = in.readUTF();
            if (key.startsWith("wlib.VectorKey:")) {
                List<String> items = new ArrayList<>();
                for (int j = in.readInt(); j > 0; j--) items.add(in.readUTF());
                entries.put(key, items);
            } else entries.put(key, in.readUTF());
        }
        assertEquals("nothing after the last entry", 0, in.available());
        assertEquals(((Hashtable<?, ?>) Host.field(prefs, "_mainStore")).size(), entries.size());
        assertEquals("42", entries.get("rr.int"));
        assertEquals("h\u00e9llo", entries.get("rr.str"));
        assertEquals("0", entries.get("rr.bool"));
        assertEquals("NO", entries.get("wlib-fs"));
        assertEquals(Arrays.asList("a", "b"), entries.get("wlib.VectorKey:rr.list"));

        Host.call(PREFS, prefs, "readMainStore");
        Hashtable<String, Object> store = (Hashtable<String, Object>) Host.field(prefs, "_mainStore");
        assertEquals("list read back", new Vector<>(Arrays.asList("a", "b")), store.get("rr.list"));
        for (String k : new String[] {"rr.int", "rr.str", "rr.bool", "rr.list"}) store.remove(k);
        Host.call(PREFS, prefs, "flush");
    }

    @Test
    public void getIntegerOfANonNumberThrowsGetBooleanIsTrueForAllButZero() {
        Object prefs = Host.call(PREFS, null, "getInstance");
        Host.call(PREFS, prefs, "putString", "12a", "rr.n");
        assertTrue(thrown(() -> Host.call(PREFS, prefs, "getInteger", "rr.n")) instanceof NumberFormatException);
        for (String v : new String[] {"0", "1", "no", ""}) {
            Host.call(PREFS, prefs, "putString", v, "rr.n");
            assertEquals("\"" + v + "\"", !v.equals("0"), Host.call(PREFS, prefs, "getBoolean", "rr.n"));
        }
        ((Hashtable<?, ?>) Host.field(prefs, "_mainStore")).remove("rr.n");
        assertNull(Host.call(PREFS, prefs, "getBoolean", "rr.n"));
    }

    /** The exception a call throws (unwrapped from Host.call), or null. */
    static Throwable thrown(Runnable r) {
        try {
            r.run();
            return null;
        } catch (IllegalStateException e) {
            return e.getCause() != null ? e.getCause() : e;
        }
    }

    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    static byte[] le(int v) {
        return new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    /** A PAK: identifier, directory offset and length (little-endian, as the code reads them),
     *  the data, then 64-byte entries (name in 56 bytes, offset, length; null data: 0, 0). */
    static byte[] pak(byte[] ident, Object... entries) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream(), dir = new ByteArrayOutputStream();
        for (int i = 0; i < entries.length; i += 2) {
            byte[] d = (byte[]) entries[i + 1];
            dir.write(Arrays.copyOf(bytes((String) entries[i]), 56));
            dir.write(le(d == null ? 0 : 12 + data.size()));
            dir.write(le(d == null ? 0 : d.length));
            if (d != null) data.write(d);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ident);
        out.write(le(12 + data.size()));
        out.write(le(dir.size()));
        data.writeTo(out);
        dir.writeTo(out);
        return out.toByteArray();
    }

    static String text(String file) throws IOException {
        return new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
    }

    static void write(File dir, String name, byte[] content) throws IOException {
        Files.write(new File(dir, name).toPath(), content);
    }

    // ---- jo.mrd.ui.Graphics with jo.mrd.util.Color ----

    @Test
    public void anOpaqueArgbFillDrawsItsOwnColour() {
        Object img = Host.call("jo.mrd.ui.Image", null, "createImage", 1, 1);
        Host.call("jo.mrd.ui.Graphics", Host.call("jo.mrd.ui.Image", img, "getGraphics"), "fillRect", 0, 0, 1, 1, 0xFF123456);
        int[] px = new int[1];
        ((javax.microedition.lcdui.Image) Host.field(img, "src")).getRGB(px, 0, 1, 0, 0, 1, 1);
        assertEquals(0x123456, px[0] & 0xFFFFFF);
    }
}
