/*
 * Drives the single-font download dialog from the main window: open starts with a one-printer list
 * and waits for the dialog, the tests then set the font path on the event thread and press OK.
 * waitForDownload polls until the printer table is no longer busy, and only then are the printer's
 * folder, the status text and the progress bar checked. The last test builds the dialog with no
 * printer to check which option boxes each file type turns on, and what downloadProps holds after
 * OK and after Cancel.
 */
import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Fonts > Download Fonts: the chosen font goes to the selected printer, and the file's type
 * decides which choices are on.
 */
public class DownloadFontDialogTest extends GuiTestSupport {

    /**
     * The saved list holds just this printer, so it is the selected one when menu 3, item 0 opens
     * the dialog.
     */
    DownloadFontDialog open(String printer) throws Exception {
        start(new String[] { printer });
        // Clicked later because the dialog is modal and would block a call that waits on the event
        // thread; window then polls until the titled dialog shows.
        clickLater(item(3, 0));
        return (DownloadFontDialog) window("Download Font to printer " + printer);
    }

    /**
     * Uses waitUntil's polling, up to 200 tries 50 ms apart, and fails with "timed out" if the
     * table stays busy.
     */
    void waitForDownload() throws Exception {
        waitUntil(new Condition() {
            public boolean holds() throws Exception {
                // The table is read on the event thread, and a one-element array carries the
                // result out of the anonymous Runnable.
                final boolean busy[] = new boolean[1];
                onEdt(new Runnable() {
                    public void run() {
                        busy[0] = fdl.prtList.prtTable.isBusy();
                    }
                });
                return !busy[0];
            }
        });
    }

    @Test
    public void downloadSendsTheChosenFontToTheSelectedPrinter() throws Exception {
        // A unique name from the nanosecond clock, with one disk and password "0" written into its
        // folder.
        final String printer = printer("dl", 1, "0");
        final DownloadFontDialog dialog = open(printer);
        final File font = trueType("Sent-TT");
        onEdt(new Runnable() {
            public void run() {
                dialog.setFontFile(font.getPath());
                // The test expects this third destination button to put the font under the
                // printer's disk folder.
                dialog.destButtons[2].setSelected(true);
                // Path, destination and OK go in one event-thread task, so OK sees both settings.
                dialog.okButton.doClick();
            }
        });
        waitForDownload();
        // The file on the printer is named without the .ttf extension, while the status message
        // uses the full file name.
        assertTrue(printerFile(printer, "disk/Sent-TT").isFile());
        assertEquals("Font Sent-TT.ttf has been downloaded to printer " + printer,
                     fdl.statusPanel.statusText.getText());
        assertEquals(100, fdl.statusPanel.getProgressBar().getValue());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aFileThatIsNoFontIsNamedInAnError() throws Exception {
        String printer = printer("dl", 1, "0");
        final DownloadFontDialog dialog = open(printer);
        final File notes = write(new File(DATA, "notes.txt"), "no font");
        onEdt(new Runnable() {
            public void run() {
                dialog.setFontFile(notes.getPath());
            }
        });
        // Clicked later because the error message is a modal option pane.
        clickLater(dialog.okButton);
        assertEquals("These fonts could not be sent to printer " + printer + ":\n" + notes.getPath(),
                     message("Download Error"));
        // Nothing may reach the printer's ram folder when the file is rejected.
        assertEquals(0, printerFile(printer, "ram").list().length);
    }

    @Test
    public void theFileTypeTurnsOnTheEncodingOrIncludeCMap() throws Exception {
        start(null);
        final DownloadFontDialog dialog[] = new DownloadFontDialog[1];
        onEdt(new Runnable() {
            public void run() {
                // Built directly rather than from the menu, since this test needs no printer.
                dialog[0] = new DownloadFontDialog(fdl, null, false);
            }
        });
        dialog[0].setFontFile(trueType("Choice-TT").getPath());
        // The label shows the name stored in the font file's name table.
        assertEquals("Choice-TT", dialog[0].fontNameLabel.getText());
        assertTrue(dialog[0].encodingBox.isEnabled());
        assertFalse(dialog[0].cmapBox.isEnabled());
        dialog[0].setFontFile(cid("Choice-CID").getPath());
        assertEquals("Choice-CID", dialog[0].fontNameLabel.getText());
        assertFalse(dialog[0].encodingBox.isEnabled());
        assertTrue(dialog[0].cmapBox.isEnabled());
        dialog[0].setFontFile(write(new File(DATA, "notes.txt"), "no font").getPath());
        // A file that is no font leaves a single space in the label and both boxes off.
        assertEquals(" ", dialog[0].fontNameLabel.getText());
        assertFalse(dialog[0].encodingBox.isEnabled() || dialog[0].cmapBox.isEnabled());

        dialog[0].setFontFile(trueType("Choice-TT").getPath());
        // The test expects index 3 to map to ENC_ISOLATIN_2.
        dialog[0].encodingBox.setSelectedIndex(3);
        dialog[0].destButtons[1].setSelected(true);
        click(dialog[0].okButton);
        DownloadProperties dp = dialog[0].downloadProps;
        assertEquals(DownloadProperties.ENC_ISOLATIN_2, dp.encodingIndex);
        assertEquals(DownloadProperties.DEST_DISK, dp.destination);
        // The CMap box is disabled for a TrueType file, so includeCMap stays 0.
        assertEquals(0, dp.includeCMap);

        // Cleared first so the assertion shows that Cancel leaves downloadProps null rather than
        // keeping an earlier value.
        dialog[0].downloadProps = null;
        click(dialog[0].cancelButton);
        assertNull(dialog[0].downloadProps);
    }
}
