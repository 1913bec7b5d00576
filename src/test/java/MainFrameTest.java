/*
 * Checks the main window end to end: the printer list saved from the last run, adding and deleting
 * printers, sorting by the header and the About box. Each test builds the window through start or
 * restart, opens modal dialogs with later clicks, and reads the printer table through names and
 * selected. Two tests drive key handling directly: the printer name field's shortcut keys, and the
 * focus manager, which clicks a registered button only on key release within its dialog.
 * printerMenusOn checks that the items and menu needing a printer are enabled.
 */
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.net.InetAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The main window: start, add, delete, sort, the saved printer list, About and the key shortcuts.
 */
public class MainFrameTest extends GuiTestSupport {

    /**
     * Joins column 0 of each row with commas, giving "" for an empty table, so a test can check
     * order in one comparison.
     */
    String names() {
        JTable table = fdl.prtList.prtTable;
        String names = "";
        for (int i = 0; i < table.getRowCount(); i++) {
            names += (i > 0 ? "," : "") + table.getValueAt(i, 0);
        }
        return names;
    }

    /**
     * Items 1, 3 and 5 of menu 2 and the whole of menu 3 need a printer; item 1 is the one
     * delete() uses.
     */
    boolean printerMenusOn() {
        return item(2, 1).isEnabled() && item(2, 3).isEnabled() && item(2, 5).isEnabled()
                && fdl.getFMenuBar().getMenu(3).isEnabled();
    }

    @Test
    public void startReadsTheListSavedAtExit() throws Exception {
        start(new String[] { "lp2", "lp1" });
        // The saved order is kept, not sorted, and the first row is selected.
        assertEquals("lp2,lp1", names());
        assertEquals(0, fdl.prtList.prtTable.getSelectedRow());
        assertTrue(printerMenusOn());
        // Sorted before saving, yet after restart the list is in its saved order again: the sort
        // does not change the saved list.
        clickHeader();
        fdl.savePrinterList();
        fdl.dispose();
        restart();
        assertEquals("lp2,lp1", names());
    }

    @Test
    public void withoutPrintersOnlyAddIsOn() throws Exception {
        start(null);
        assertEquals("", names());
        assertFalse(item(2, 1).isEnabled() || item(2, 3).isEnabled() || item(2, 5).isEnabled());
        assertFalse(fdl.getFMenuBar().getMenu(3).isEnabled());
        // Item 0 of menu 2 is Add, the only printer action left with an empty list.
        assertTrue(item(2, 0).isEnabled());
    }

    @Test
    public void addPutsTrimmedNamesInTheListAndStaysOpen() throws Exception {
        start(null);
        // Clicked later because Add Printer is modal.
        clickLater(item(2, 0));
        final AddPrinterListDialog add = (AddPrinterListDialog) window("Add Printer");
        final String host = InetAddress.getLocalHost().getHostName();
        onEdt(new Runnable() {
            public void run() {
                // The spaces around "localhost" are trimmed; the second name is this machine's own
                // host name, so both resolve.
                add.nameField.setText("  localhost ");
                add.addButton.doClick();
                add.nameField.setText(host);
                add.addButton.doClick();
            }
        });
        assertEquals("localhost," + host, names());
        // The newest printer, row 1, becomes selected, and the dialog stays open for more names.
        assertEquals(1, fdl.prtList.prtTable.getSelectedRow());
        assertTrue(printerMenusOn());
        assertTrue(add.isShowing());
        click(add.cancelButton);
        assertFalse(add.isShowing());
    }

    @Test
    public void enterOnANameThatDoesNotResolveShowsAnError() throws Exception {
        start(null);
        clickLater(item(2, 0));
        final AddPrinterListDialog add = (AddPrinterListDialog) window("Add Printer");
        // Names under .invalid never resolve, which leads to the error.
        add.nameField.setText("no-such-printer.invalid");
        // Sent later because Enter opens a modal error pane.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                add.nameField.dispatchEvent(key(add.nameField, KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER, 0));
            }
        });
        assertEquals("IP Address of the printer no-such-printer.invalid could not be determined", message("Error"));
    }

    /**
     * Time 0 and no key character; the tests only need the id, key code and modifiers.
     */
    static KeyEvent key(java.awt.Component c, int id, int code, int modifiers) {
        return new KeyEvent(c, id, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED);
    }

    @Test
    public void printerNameFieldKeysClickTheDialogButtons() {
        final StringBuffer clicks = new StringBuffer();
        JButton cancel = new JButton("Cancel");
        JButton add = new JButton("Add");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clicks.append("C");
            }
        });
        add.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clicks.append("A");
            }
        });
        PrinterNameTextField field = new PrinterNameTextField(null, 100, false);
        // Cancel is passed first and Add second.
        field.actionKeys(cancel, add);
        field.processKeyEvent(key(field, KeyEvent.KEY_PRESSED, KeyEvent.VK_ESCAPE, 0));
        KeyEvent altA = key(field, KeyEvent.KEY_PRESSED, KeyEvent.VK_A, InputEvent.ALT_DOWN_MASK);
        field.processKeyEvent(altA);
        field.processKeyEvent(key(field, KeyEvent.KEY_RELEASED, KeyEvent.VK_A, InputEvent.ALT_DOWN_MASK));
        field.processKeyEvent(key(field, KeyEvent.KEY_PRESSED, KeyEvent.VK_C, InputEvent.ALT_DOWN_MASK));
        field.processKeyEvent(key(field, KeyEvent.KEY_RELEASED, KeyEvent.VK_C, InputEvent.ALT_DOWN_MASK));
        field.processKeyEvent(key(field, KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK));
        KeyEvent ctrlV = key(field, KeyEvent.KEY_PRESSED, KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
        field.processKeyEvent(ctrlV);
        // From these seven events the test expects four clicks in the order Cancel, Add, Cancel,
        // Add, with Alt+A and Ctrl+V consumed.
        assertEquals("CACA", clicks.toString());
        assertTrue(altA.isConsumed() && ctrlV.isConsumed());
        // A field never given buttons must take Alt+C without failing.
        field = new PrinterNameTextField(null, 100, false);
        field.processKeyEvent(key(field, KeyEvent.KEY_PRESSED, KeyEvent.VK_C, InputEvent.ALT_DOWN_MASK));
    }

    @Test
    public void focusManagerClicksTheButtonRegisteredForTheKeyOnRelease() {
        final int clicks[] = new int[1];
        JButton close = new JButton("Close");
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clicks[0]++;
            }
        });
        Dialog dialog = new Dialog((java.awt.Frame) null);
        TextField awtField = new TextField();
        dialog.add(awtField);
        FdlFocusManager fm = new FdlFocusManager();
        fm.registerAction(KeyEvent.VK_ESCAPE, close, dialog);
        // A press alone clicks nothing.
        fm.processKeyEvent(awtField, key(awtField, KeyEvent.KEY_PRESSED, KeyEvent.VK_ESCAPE, 0));
        assertEquals(0, clicks[0]);
        KeyEvent release = key(awtField, KeyEvent.KEY_RELEASED, KeyEvent.VK_ESCAPE, 0);
        // The release clicks Close once and is consumed.
        fm.processKeyEvent(awtField, release);
        assertEquals(1, clicks[0]);
        assertTrue(release.isConsumed());
        TextField elsewhere = new TextField();
        new Dialog((java.awt.Frame) null).add(elsewhere);
        // The same key from a component in another dialog is ignored.
        fm.processKeyEvent(elsewhere, key(elsewhere, KeyEvent.KEY_RELEASED, KeyEvent.VK_ESCAPE, 0));
        assertEquals(1, clicks[0]);
        dialog.dispose();
    }

    /**
     * Menu 2, item 1 asks for confirmation, answered with Yes.
     */
    void delete() throws Exception {
        clickLater(item(2, 1));
        answer("Delete Confirmation", "Yes");
    }

    @Test
    public void deleteAsksFirstAndAtZeroPrintersTurnsTheMenusOff() throws Exception {
        start(new String[] { "a", "b" });
        // With no row selected, delete gives only a warning.
        fdl.prtList.prtTable.clearSelection();
        clickLater(item(2, 1));
        assertEquals("No Printer selected for deletion", message("Warning"));
        PrinterTable table = fdl.prtList.prtTable;
        Rectangle r = table.getCellRect(1, 0, false);
        // A shift-release on row 1 is expected to leave exactly row 1 selected.
        table.processMouseEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, InputEvent.SHIFT_DOWN_MASK,
                r.x + 5, r.y + 2, 1, false));
        assertEquals(1, table.getSelectedRow());
        fdl.prtList.selectRow(0);
        clickLater(item(2, 1));
        // No leaves the list as it was.
        answer("Delete Confirmation", "No");
        assertEquals("a,b", names());
        delete();
        assertEquals("b", names());
        // Once the first printer is deleted, the row that moves up to 0 is selected.
        assertEquals(0, fdl.prtList.prtTable.getSelectedRow());
        delete();
        assertEquals("", names());
        assertFalse(printerMenusOn());
    }

    /**
     * A single click on column 0's header, sent on the event thread.
     */
    void clickHeader() throws Exception {
        final JTableHeader header = fdl.prtList.prtTable.getTableHeader();
        onEdt(new Runnable() {
            public void run() {
                Rectangle r = header.getHeaderRect(0);
                header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0,
                        r.x + 5, r.y + 5, 1, false));
            }
        });
    }

    String selected() {
        JTable table = fdl.prtList.prtTable;
        return (String) table.getValueAt(table.getSelectedRow(), 0);
    }

    @Test
    public void headerClicksStepThroughAscendingDescendingAndUnsorted() throws Exception {
        // Deleting row 1, "z", leaves m,a,q in the order they were added.
        start(new String[] { "m", "z", "a", "q" });
        fdl.prtList.selectRow(1);
        delete();
        clickHeader();
        assertEquals("a,m,q", names());
        clickHeader();
        assertEquals("q,m,a", names());
        clickHeader();
        // A third click returns to the order of adding, and the selection stays on printer "a"
        // through every sort.
        assertEquals("m,a,q", names());
        assertEquals("a", selected());
    }

    @Test
    public void aboutShowsTheProgramAndClosesOnOk() throws Exception {
        start(null);
        // Menu 4, item 0 opens the modal About dialog, so it is clicked later.
        clickLater(fdl.getFMenuBar().getMenu(4).getItem(0));
        Dialog about = window("About Font Downloader");
        assertNotNull(find(about, FdlCanvas.class, null));
        answer("About Font Downloader", "OK");
    }
}
