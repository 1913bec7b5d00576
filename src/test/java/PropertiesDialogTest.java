/*
 * Drives the properties dialog through real Swing events and checks both what it shows and the
 * printer files it changes. Most tests first call open, which stores the printer name and the
 * dialog in fields that later checks use. The mouse, key and clickRow helpers dispatch synthetic
 * events on the event dispatch thread, so the list's own listeners handle them as user input. size
 * reads the font list's row count. The last test builds a bare JList with a ListKeyListener to
 * check key navigation and the status label apart from the dialog.
 */
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Printer > Properties: the values, formatting the disk, deleting disk fonts, printing, and the
 * font list's keys and mouse.
 */
public class PropertiesDialogTest extends GuiTestSupport {

    /**
     * Name of the printer made by open, used to locate its files.
     */
    String printer;
    /**
     * Found by its window title; tests read and set its fields directly.
     */
    TabbedPropertiesDialog dialog;

    /** Opens the dialog for a printer with one font in RAM, then two on disk and a CID font. */
    void open() throws Exception {
        printer = printer("props", 1, "pw");
        PrinterProperties props = new PrinterProperties(printer);
        PrinterPropertiesTest.send(props, type1("InRam"), DownloadProperties.DEST_RAM, 0);
        PrinterPropertiesTest.send(props, type1("OnDisk"), DownloadProperties.DEST_DISK, 0);
        PrinterPropertiesTest.send(props, cid("Disk-CID"), DownloadProperties.DEST_DISK, 0);
        start(new String[] { printer });
        // Menu item (2, 3) opens the dialog that window then waits for by title.
        clickLater(item(2, 3));
        dialog = (TabbedPropertiesDialog) window("Properties of printer " + printer);
        ((javax.swing.JTabbedPane) find(dialog, javax.swing.JTabbedPane.class, null)).setSelectedIndex(2);
    }

    int size() {
        return dialog.fontList.getModel().getSize();
    }

    @Test
    public void showsThePrinterValuesAndFonts() throws Exception {
        open();
        assertEquals("fdl stand-in printer", dialog.values[0].textf.getText());
        assertEquals("1", dialog.values[7].textf.getText());
        // The RAM font comes first, and the count includes all three fonts.
        assertEquals("InRam", dialog.fontList.getModel().getElementAt(0));
        assertEquals(3, size());
        assertTrue(dialog.formatButton.isEnabled());
        // Setting a short value, then one longer than its field, must enable that field's > button
        // while the status line stays " ".
        dialog.values[0].setText("short");
        dialog.values[0].setText("a product name too long for its field, which the > button pages");
        assertTrue(dialog.values[0].rightButton.isEnabled());
        assertEquals(" ", fdl.statusPanel.statusText.getText());
    }

    @Test
    public void formatDiskNeedsTheExitServerPassword() throws Exception {
        open();
        dialog.passwdField.setText("wrong");
        clickLater(dialog.formatButton);
        // A wrong password gives an Error message and leaves all three fonts.
        assertTrue(message("Error").startsWith("The disk of printer " + printer + " could not be formatted"));
        assertEquals(3, size());
        dialog.passwdField.setText("pw");
        // With the right password, format leaves only the RAM font, and the typed password becomes
        // the stored exit server password.
        click(dialog.formatButton);
        assertEquals(1, size());
        assertEquals("pw", fdl.prtProps.getExitServerPasswd());
    }

    /**
     * Sends one button-1 mouse event at 5, 2 pixels inside the row's cell, click count 1. The row
     * must exist, since getCellBounds returns null for an invalid index.
     */
    void mouse(final int id, final int row, final int modifiers) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                Rectangle r = dialog.fontList.getCellBounds(row, row);
                dialog.fontList.dispatchEvent(new MouseEvent(dialog.fontList, id, 0, modifiers, r.x + 5, r.y + 2,
                        1, false, MouseEvent.BUTTON1));
            }
        });
    }

    /**
     * Events come from MainFrameTest.key and go straight to the given list on the event thread.
     */
    void key(final JList list, final int id, final int code, final int modifiers) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                list.dispatchEvent(MainFrameTest.key(list, id, code, modifiers));
            }
        });
    }

    /**
     * Press, release and click in this order, the order a real click delivers them.
     */
    void clickRow(int row, int modifiers) throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, row, modifiers);
        mouse(MouseEvent.MOUSE_RELEASED, row, modifiers);
        mouse(MouseEvent.MOUSE_CLICKED, row, modifiers);
    }

    @Test
    public void deleteRemovesTheFontsPickedWithControlClickFromTheDisk() throws Exception {
        open();
        clickRow(0, 0);
        // The control key is pressed before the control-click; the next test checks the same click
        // without it.
        key(dialog.fontList, KeyEvent.KEY_PRESSED, KeyEvent.VK_CONTROL, InputEvent.CTRL_DOWN_MASK);
        clickRow(2, InputEvent.CTRL_DOWN_MASK);
        assertArrayEquals(new int[] { 0, 2 }, dialog.fontList.getSelectedIndices());
        // A plain press on row 0 dragged to row 1 replaces the selection with the range 0 to 1.
        mouse(MouseEvent.MOUSE_PRESSED, 0, 0);
        mouse(MouseEvent.MOUSE_DRAGGED, 1, 0);
        mouse(MouseEvent.MOUSE_RELEASED, 1, 0);
        assertArrayEquals(new int[] { 0, 1 }, dialog.fontList.getSelectedIndices());
        clickRow(0, 0);
        key(dialog.fontList, KeyEvent.KEY_PRESSED, KeyEvent.VK_CONTROL, InputEvent.CTRL_DOWN_MASK);
        clickRow(1, InputEvent.CTRL_DOWN_MASK);
        clickRow(2, InputEvent.CTRL_DOWN_MASK);
        assertArrayEquals(new int[] { 0, 1, 2 }, dialog.fontList.getSelectedIndices());
        // Delete on all three picks removes only disk fonts: the RAM font stays in the list and on
        // the printer, while the disk and CID files go.
        click((javax.swing.AbstractButton) find(dialog, javax.swing.JButton.class, "Delete"));
        assertEquals(1, size());
        assertTrue(printerFile(printer, "ram/InRam").exists());
        assertFalse(printerFile(printer, "disk/OnDisk").exists());
        assertFalse(printerFile(printer, "disk/CIDFont/Disk-CID").exists());
    }

    @Test
    public void controlClickWithNoSavedSelectionAddsTheClickedRow() throws Exception {
        open();
        clickRow(0, 0);
        // No control key press comes first, yet row 2 must still be added to row 0.
        clickRow(2, InputEvent.CTRL_DOWN_MASK);
        assertArrayEquals(new int[] { 0, 2 }, dialog.fontList.getSelectedIndices());
    }

    @Test
    public void samplesAndTheFontListArePrinted() throws Exception {
        open();
        // Two fonts, A4 paper and the hex option; both print buttons then write to printed.ps.
        dialog.fontList.setSelectedIndices(new int[] { 0, 1 });
        dialog.paperBox.setSelectedIndex(PrinterProperties.A4_PAPERSIZE_INDEX);
        dialog.hexButton.setSelected(true);
        click((javax.swing.AbstractButton) find(dialog, javax.swing.JButton.class, "Print Sample"));
        click((javax.swing.AbstractButton) find(dialog, javax.swing.JButton.class, "Print Font List"));
        String printed = read(printerFile(printer, "printed.ps"));
        // Splitting on the A4 PageSize text gives one part more than its occurrences, so this
        // checks exactly two.
        assertEquals(2, printed.split("/PageSize \\[595 841\\]").length - 1);
        assertTrue(printed.contains("Sample of InRam") && printed.contains("Sample of OnDisk"));
        // The hex option is expected to produce this (4A) show line.
        assertTrue(printed.contains("moveto (4A) show"));
        // The font list names the printer and includes the CID font.
        assertTrue(printed.contains("Fonts of printer ) show (" + printer + ")"));
        assertTrue(printed.contains("(Disk-CID "));
    }

    @Test
    public void arrowHomeAndEndKeysMoveTheSelectionOneStep() throws Exception {
        // Five rows in a plain JList with its ListKeyListener and status label, shown in a frame
        // so cell bounds and scrolling are real.
        final JList list = new JList(new String[] { "F0", "F1", "F2", "F3", "F4" });
        JLabel status = new JLabel();
        JScrollPane scroll = new JScrollPane(list);
        ListKeyListener keys = new ListKeyListener(list, scroll);
        keys.setStatusLabel(status);
        list.addKeyListener(keys);
        JFrame frame = new JFrame();
        frame.getContentPane().add(scroll);
        frame.getContentPane().add(status, java.awt.BorderLayout.SOUTH);
        frame.pack();
        frame.setVisible(true);
        list.setSelectedIndex(0);
        // Expected after each press and release: Down moves 0 to 1, Shift+Down extends to 1 and 2,
        // End goes to 4, Up to 3, Home to 0. The label names one font or counts several.
        int steps[][] = { { KeyEvent.VK_DOWN, 0 }, { KeyEvent.VK_DOWN, InputEvent.SHIFT_DOWN_MASK },
                          { KeyEvent.VK_END, 0 }, { KeyEvent.VK_UP, 0 }, { KeyEvent.VK_HOME, 0 } };
        int selections[][] = { { 1 }, { 1, 2 }, { 4 }, { 3 }, { 0 } };
        String labels[] = { "Font: F1 is selected", "2 fonts are selected", "Font: F4 is selected",
                            "Font: F3 is selected", "Font: F0 is selected" };
        for (int i = 0; i < steps.length; i++) {
            key(list, KeyEvent.KEY_PRESSED, steps[i][0], steps[i][1]);
            key(list, KeyEvent.KEY_RELEASED, steps[i][0], steps[i][1]);
            assertArrayEquals(selections[i], list.getSelectedIndices());
            assertEquals(labels[i], status.getText());
        }

        int shifted[] = { KeyEvent.VK_DOWN, KeyEvent.VK_UP, KeyEvent.VK_PAGE_DOWN, KeyEvent.VK_PAGE_UP };
        // With nothing selected, each shifted Down, Up, PageDown or PageUp must leave exactly one
        // row selected.
        for (int i = 0; i < shifted.length; i++) {
            list.clearSelection();
            key(list, KeyEvent.KEY_PRESSED, shifted[i], InputEvent.SHIFT_DOWN_MASK);
            assertEquals(1, list.getSelectedIndices().length);
        }
        // Twenty rows with three visible, row 0 selected but scrolled to the end: Shift+PageUp
        // must keep row 0 as the only selection.
        String rows[] = new String[20];
        java.util.Arrays.fill(rows, "F");
        list.setListData(rows);
        list.setVisibleRowCount(3);
        frame.pack();
        list.setSelectedIndex(0);
        list.ensureIndexIsVisible(19);
        key(list, KeyEvent.KEY_PRESSED, KeyEvent.VK_PAGE_UP, InputEvent.SHIFT_DOWN_MASK);
        assertArrayEquals(new int[] { 0 }, list.getSelectedIndices());

        // On an empty list a key release must not fail and leaves the label with its last text.
        list.setListData(new String[0]);
        key(list, KeyEvent.KEY_RELEASED, KeyEvent.VK_DOWN, 0);
        assertEquals("Font: F0 is selected", status.getText());
    }
}
