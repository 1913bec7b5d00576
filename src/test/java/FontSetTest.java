/*
 * Builds font sets in the Edit Font Set dialog by driving its Choose Font dialog once per font,
 * saves them to one shared file and reads them back to check order, fields, removal and text
 * escaping. Also checks the UserDefaults text-file round trip, the error for a file that is no
 * set, and a full set download whose results are files in the printer's ram and disk folders.
 */
import javax.swing.AbstractButton;
import javax.swing.JButton;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Font sets: made, saved and read back in Font Set > Edit Font Set, and downloaded with Fonts >
 * Download Font Set.
 */
public class FontSetTest extends GuiTestSupport {

    /**
     * Every test writes and reads this same file, so each run overwrites it.
     */
    static File SET = new File(DATA, "three.set");

    /**
     * openFontSet can show a modal error, so run returns once the task is done or has opened that
     * window.
     */
    static void open(final DownloadFontSetDialog set, final File file) throws Exception {
        run(new Runnable() {
            public void run() {
                set.openFontSet(file.getPath());
            }
        });
    }

    /**
     * Add... opens the modal Choose Font dialog, so it is clicked later; answer then presses OK
     * and waits until the code after the dialog has run.
     */
    void add(File font, final int destination, final boolean cmap) throws Exception {
        final DownloadFontSetDialog set = (DownloadFontSetDialog) window("Edit Font Set");
        clickLater((AbstractButton) find(set, JButton.class, "Add..."));
        final DownloadFontDialog choose = (DownloadFontDialog) window("Choose Font");
        choose.setFontFile(font.getPath());
        choose.destButtons[destination].setSelected(true);
        choose.cmapBox.setSelected(cmap);
        answer("Choose Font", "OK");
    }

    /** Makes a set of a Type 1 font for RAM, a TrueType font for disk and a CID font with CMaps. */
    DownloadFontSetDialog makeSet() throws Exception {
        // Menu 1, item 0 opens the Edit Font Set dialog that add looks up by title.
        clickLater(item(1, 0));
        add(type1("Set-T1"), 0, false);
        add(trueType("Set-TT"), 1, false);
        add(cid("Set-CID"), 1, true);
        // The same Type 1 file again: the tests expect the set to keep three fonts, not four.
        add(type1("Set-T1"), 0, false);
        DownloadFontSetDialog set = (DownloadFontSetDialog) window("Edit Font Set");
        set.saveFontSet(SET.getPath());
        return set;
    }

    @Test
    public void aSavedSetIsReadBackWithACommentLine() throws Exception {
        start(null);
        DownloadFontSetDialog set = makeSet();
        assertEquals(3, set.fonts.size());
        // A leading # line must be skipped when the set is read back.
        write(SET, "# three fonts\n" + read(SET));
        // Emptied so the count after open comes only from the file.
        set.fonts.removeAllElements();
        open(set, SET);
        assertEquals(3, set.fonts.size());
        // The order of adding is kept, so the CID font is third and carries its disk destination
        // and CMap choice.
        DownloadProperties cid = (DownloadProperties) set.fonts.elementAt(2);
        assertEquals(cid("Set-CID").getPath(), cid.fontpathstr);
        assertEquals(DownloadProperties.DEST_DISK, cid.destination);
        assertEquals(1, cid.includeCMap);

        // Removing the TrueType entry leaves the Type 1 font first and the CID font second.
        set.fontList.setSelectedIndex(1);
        click((AbstractButton) find(set, JButton.class, "Remove"));
        set.saveFontSet(SET.getPath());
        open(set, SET);
        assertEquals(2, set.fonts.size());
        assertEquals(DownloadProperties.DEST_RAM, ((DownloadProperties) set.fonts.elementAt(0)).destination);

        // A quote, a character above Latin-1 and a backslash check that saving escapes the path
        // and reading restores it exactly.
        String path = "/fonts/say \"\u0100\"\\.pfa";
        // As the third entry it sits at index 2 after the file is read back.
        set.fonts.addElement(DownloadProperties.decode(path + "; -1; 1"));
        set.saveFontSet(SET.getPath());
        open(set, SET);
        assertEquals(path, ((DownloadProperties) set.fonts.elementAt(2)).fontpathstr);

        // The same escaped text serves as key and value, and 1.5E-7 checks that exponent notation
        // survives the text file.
        UserDefaults values = new UserDefaults();
        Object number = new Integer(7);
        values.add("n", number);
        values.add("d", new Double(1.5E-7));
        values.add(path, path);
        values.saveToTextFile(SET.getPath(), false);
        values = UserDefaults.readFromTextFile(SET.getPath());
        // The Integer written is read back as a Long.
        assertEquals(new Long(7), values.longForKey("n"));
        assertEquals(new Double(1.5E-7), values.doubleForKey("d"));
        assertEquals(path, values.stringForKey(path));
    }

    @Test
    public void aFileThatIsNoSetGivesAnError() throws Exception {
        start(null);
        clickLater(item(1, 0));
        final DownloadFontSetDialog set = (DownloadFontSetDialog) window("Edit Font Set");
        // A plain text file gives an error message ending with the file name.
        open(set, write(new File(DATA, "notes.txt"), "no font"));
        assertTrue(message("Error").endsWith("notes.txt is not a font set"));
    }

    @Test
    public void aSetIsDownloadedToTheSelectedPrinter() throws Exception {
        final String printer = printer("set", 1, "0");
        start(new String[] { printer });
        // A CMap file in the folder named by FDL_CMAP_PATH; the CID font's CMap option is expected
        // to send it too.
        cmap(new File(System.getenv("FDL_CMAP_PATH")), "Test-H");
        // The edit dialog is closed after saving, so only the download dialog is left for the
        // lookup by title.
        makeSet().dispose();
        clickLater(item(3, 1));
        DownloadFontSetDialog set = (DownloadFontSetDialog) window("Download Font Set to printer " + printer);
        open(set, SET);
        click((AbstractButton) find(set, JButton.class, "Download"));
        // The status text reaches "3 of 3" once all three fonts are sent.
        waitUntil(new Condition() {
            public boolean holds() {
                return fdl.statusPanel.statusText.getText().startsWith("3 of 3");
            }
        });
        assertTrue(printerFile(printer, "ram/Set-T1").isFile());
        assertTrue(printerFile(printer, "disk/Set-TT").isFile());
        // CID fonts and CMaps each go to their own subfolder of disk, while the Type 1 font goes
        // to ram.
        assertTrue(printerFile(printer, "disk/CIDFont/Set-CID").isFile());
        assertTrue(printerFile(printer, "disk/CMap/Test-H").isFile());
    }
}
