/*
 * Exercises PrinterProperties against printers built by the GuiTestSupport helpers. It covers
 * parsing the bracketed property string, downloading Type 1, TrueType, CID and CMap files to RAM
 * or disk, removing disk fonts, and resetting and formatting. The static helpers send and fonts
 * are shared with PropertiesDialogTest. send wraps one file in a DownloadProperties and calls
 * downloadFont, and fonts refreshes the properties and renders the whole font list as one
 * comparable string. Printer state also lives in files, so some checks read printerFile paths as
 * well as the returned lists.
 */
import java.awt.Cursor;
import java.io.File;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * PrinterProperties as the program uses it, against the stand-in printers of stubs/fdl.
 */
public class PrinterPropertiesTest extends GuiTestSupport {

    /**
     * Renders each font as name/place/type, joined by single spaces, for example "DiskFont/disk/1
     * TTDisk/disk/42"; an empty list gives "". Order is the list's own order, so callers wrap the
     * result in sorted when it isn't fixed.
     */
    static String fonts(PrinterProperties props) {
        // getAllProperties must return 0 here; the list then reflects the downloads made since
        // construction.
        assertEquals(0, props.getAllProperties());
        Vector list = props.getCompositeFontList();
        String fonts = "";
        for (int i = 0; i < list.size(); i++) {
            FontLocation font = (FontLocation) list.elementAt(i);
            // Any location other than DISK prints as "ram".
            fonts += font.fontname + "/" + (font.location == FontLocation.DISK ? "disk" : "ram") + "/"
                     + font.fonttype + " ";
        }
        return fonts.trim();
    }

    /**
     * Only path, destination and includeCMap are set, and other DownloadProperties fields keep
     * their defaults; the result is downloadFont's success flag.
     */
    static boolean send(PrinterProperties props, File font, int destination, int includeCMap) {
        DownloadProperties dp = new DownloadProperties();
        dp.fontpathstr = font.getPath();
        dp.destination = destination;
        dp.includeCMap = includeCMap;
        return props.downloadFont(dp);
    }

    @Test
    public void parseStringReadsNestedParenthesesAndEmptyArrays() {
        PrinterProperties props = new PrinterProperties("p");
        // Parenthesised fields come first, then three bracketed arrays. The nested parentheses
        // must stay inside the product name, giving "Laser (model 4)", and the empty arrays must
        // give an empty font list.
        props.propsStr = "(3010.106)(Laser (model 4))(3)(true)(false)(100)(60)(0)(0)(0)[][][]";
        props.parseString();
        assertEquals("Laser (model 4)", props.getProductInfo());
        assertEquals("60", props.getFreeRam());
        assertEquals(0, props.getNumDisks());
        assertEquals(0, props.getCompositeFontList().size());

        // As the assertions expect, the name/type pairs of the second array are on disk when
        // listed in the first array and in memory otherwise, so C becomes MEMORY. CID fonts of the
        // third array follow on disk with type 9.
        props.propsStr = "(3010)(P)(3)(true)(true)(100)(60)(1)(9)(5)[(A)(B)][[(A)(1)][(B)(42)][(C)(1)]][[(X-CID)(9)]]";
        props.parseString();
        assertEquals("5", props.getFreeDisk());
        Vector fonts = props.getCompositeFontList();
        int locations[] = { FontLocation.DISK, FontLocation.DISK, FontLocation.MEMORY, FontLocation.DISK };
        String types[] = { "1", "42", "1", "9" };
        for (int i = 0; i < 4; i++) {
            FontLocation font = (FontLocation) fonts.elementAt(i);
            assertEquals("ABCX".charAt(i), font.fontname.charAt(0));
            assertEquals(locations[i], font.location);
            assertEquals(types[i], font.fonttype);
        }
    }

    @Test
    public void fontsGoToRamOrDiskAsAskedAndDiskOrRamFollowsTheDisks() throws Exception {
        PrinterProperties props = new PrinterProperties(printer("disk", 1, "0"));
        assertEquals("", fonts(props));
        // Free RAM is read first so the last check can show that only the RAM download used RAM:
        // it must drop by exactly RamFont's file length.
        long freeRam = Long.parseLong(props.getFreeRam());
        File ram = type1("RamFont");
        assertTrue(send(props, ram, DownloadProperties.DEST_RAM, 0));
        assertTrue(send(props, type1("DiskFont"), DownloadProperties.DEST_DISK, 0));
        assertTrue(send(props, trueType("TTDisk"), DownloadProperties.DEST_DISK, 0));
        assertTrue(send(props, trueType("TTEither"), DownloadProperties.DEST_DISK_OR_RAM, 0));
        assertTrue(send(props, type1("T1Either"), DownloadProperties.DEST_DISK_OR_RAM, 0));
        // With a disk present, DEST_DISK_OR_RAM lands on disk for both Type 1 (type 1) and
        // TrueType (type 42).
        assertEquals("DiskFont/disk/1 RamFont/ram/1 T1Either/disk/1 TTDisk/disk/42 TTEither/disk/42",
                     sorted(fonts(props)));
        assertEquals(freeRam - ram.length(), Long.parseLong(props.getFreeRam()));

        // Without a disk, DEST_DISK fails and DEST_DISK_OR_RAM falls back to RAM. A text file that
        // is no font is refused even for RAM.
        props = new PrinterProperties(printer("nodisk", 0, "0"));
        assertEquals("", fonts(props));
        assertFalse(send(props, trueType("TTDisk"), DownloadProperties.DEST_DISK, 0));
        assertTrue(send(props, trueType("TTEither"), DownloadProperties.DEST_DISK_OR_RAM, 0));
        assertTrue(send(props, type1("T1Either"), DownloadProperties.DEST_DISK_OR_RAM, 0));
        assertFalse(send(props, write(new File(DATA, "notes.txt"), "no font"), DownloadProperties.DEST_RAM, 0));
        assertEquals("T1Either/ram/1 TTEither/ram/42", sorted(fonts(props)));
    }

    @Test
    public void trueTypeFontsAreSentWithTheChosenEncodingAndTheirGlyphNames() throws Exception {
        String printer = printer("encoding", 1, "0");
        PrinterProperties props = new PrinterProperties(printer);
        // Each download overwrites ram/Encoded-TT, so the stored file is read right after each
        // one.
        int encodings[] = { DownloadProperties.ENC_ISOLATIN_2, DownloadProperties.ENC_STANDARD,
                            DownloadProperties.ENC_BEST_MATCH };
        String font = trueType("Encoded-TT").getPath();
        String stored[] = new String[encodings.length];
        for (int i = 0; i < encodings.length; i++) {
            DownloadProperties dp = new DownloadProperties();
            dp.fontpathstr = font;
            dp.encodingIndex = encodings[i];
            assertTrue(props.downloadFont(dp));
            stored[i] = read(printerFile(printer, "ram/Encoded-TT"));
            // Every encoding maps code 65 to /A and keeps CharStrings entries for glyphs 0, 1, 2
            // and 4.
            assertTrue(stored[i].contains("dup 65 /A put\n"));
            assertTrue(stored[i].contains("/.notdef 0 def\n/A 1 def\n/Aogonek 2 def\n/exclamdown 4 def\n"));
        }
        // Latin 2 puts Aogonek at 161 and adds uni0105 at 177 with CharStrings entry 3; standard
        // encoding puts exclamdown at 161 and has no uni0105.
        assertTrue(stored[0].contains("dup 161 /Aogonek put\ndup 177 /uni0105 put\nreadonly def"));
        assertTrue(stored[0].contains("/exclamdown 4 def\n/uni0105 3 def\nend"));
        assertTrue(stored[1].contains("dup 161 /exclamdown put\nreadonly def"));
        assertFalse(stored[1].contains("uni0105"));
        // Best match must give byte-for-byte the Latin 2 output except for EncodingID, -1 instead
        // of 1.
        assertEquals(stored[0], stored[2].replace("/EncodingID -1 def", "/EncodingID 1 def"));
    }

    /**
     * Sorts the space-separated tokens so comparisons don't depend on list order; "" splits into
     * one empty token and comes back as "".
     */
    static String sorted(String fonts) {
        String names[] = fonts.split(" ");
        java.util.Arrays.sort(names);
        return String.join(" ", names);
    }

    @Test
    public void cidFontsWithTheirCMapsAndCMapsReachTheDiskAndAreRemoved() throws Exception {
        String printer = printer("cid", 1, "0");
        PrinterProperties props = new PrinterProperties(printer);
        // Test-H is written to the directory named by FDL_CMAP_PATH before the CID download with
        // includeCMap 1. It is then expected on disk/CMap beside the font, while Other-V is sent
        // on its own.
        cmap(new File(System.getenv("FDL_CMAP_PATH")), "Test-H");
        assertTrue(send(props, cid("Test-CID"), DownloadProperties.DEST_DISK, 1));
        assertTrue(send(props, cmap(DATA, "Other-V"), DownloadProperties.DEST_DISK, 0));
        assertTrue(send(props, type1("Plain"), DownloadProperties.DEST_DISK, 0));
        assertTrue(printerFile(printer, "disk/CMap/Test-H").isFile());
        assertTrue(printerFile(printer, "disk/CMap/Other-V").isFile());
        // CMaps don't appear in the font list; the CID font reports type 9.
        assertEquals("Plain/disk/1 Test-CID/disk/9", fonts(props));

        props.removeFontDisk("Test-CID");
        props.removeFontDisk("Plain");
        assertEquals("", fonts(props));
    }

    @Test
    public void resetAndFormatRefuseAWrongPassword() throws Exception {
        String printer = printer("pw", 1, "secret");
        PrinterProperties props = new PrinterProperties(printer);
        // Return values are ignored; these downloads only set up the state.
        send(props, type1("InRam"), DownloadProperties.DEST_RAM, 0);
        send(props, type1("OnDisk"), DownloadProperties.DEST_DISK, 0);
        // Without the password, reset leaves the RAM font, format returns -1, and nothing is
        // removed.
        props.resetPrinter();
        assertEquals(-1, props.formatDisk());
        assertEquals("InRam/ram/1 OnDisk/disk/1", fonts(props));

        props.setExitServerPasswd("secret");
        // With the right password, reset clears only RAM; format returns 0, sets free disk back to
        // the disk size and removes the disk fonts.
        props.resetPrinter();
        assertEquals("OnDisk/disk/1", fonts(props));
        assertEquals(0, props.formatDisk());
        assertEquals(props.getDiskSize(), props.getFreeDisk());
        assertEquals("", fonts(props));

        // A printer with no disk can't be formatted.
        assertEquals(-1, new PrinterProperties(printer("nodisk", 0, "0")).formatDisk());
    }

    @Test
    public void resetFromTheMenuEmptiesTheRamAndSaysSo() throws Exception {
        String printer = printer("reset", 1, "0");
        // The RAM font is put on the printer through its own PrinterProperties before the
        // application starts.
        send(new PrinterProperties(printer), type1("InRam"), DownloadProperties.DEST_RAM, 0);
        start(new String[] { printer });
        // clickLater queues the menu click so the test can go on to answer the confirm dialog it
        // opens.
        clickLater(item(2, 5));
        answer("Reset Printer Confirm Dialog", "Yes");
        assertFalse(printerFile(printer, "ram/InRam").exists());
        assertEquals("Printer " + printer + " has been reset", fdl.statusPanel.statusText.getText());
        // After the reset the cursor must be back to the default one.
        assertEquals(Cursor.DEFAULT_CURSOR, fdl.getCursor().getType());
    }
}
