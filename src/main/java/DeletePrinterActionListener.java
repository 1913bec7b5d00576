/*
 * Deletes the selected printer row from the shared printer table after the user confirms with a
 * yes/no dialog. If no row is selected, it warns instead. After a deletion it re-selects a nearby
 * row. When the table becomes empty, it disables the printer-related menu entries, which it finds
 * by their position in the main frame's menu bar.
 */
import javax.swing.AbstractAction;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

import java.awt.event.ActionEvent;

class DeletePrinterActionListener extends AbstractAction {

    PrinterListPanel prtList;

    public DeletePrinterActionListener(PrinterListPanel prtList) {
        this.prtList = prtList;
    }

    public void actionPerformed(ActionEvent e) {
        JFrame fdl = (JFrame) prtList.getTopLevelAncestor();
        int selRow = prtList.prtTable.getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected.
        if (selRow == -1) {
            JOptionPane.showMessageDialog(fdl,
                    "No Printer selected for deletion",
                    "Warning",
                    JOptionPane.WARNING_MESSAGE);
        }
        else {
            String delConfirmMsg = "Are you sure you want to delete the selected printer?";
            int ans = JOptionPane.showConfirmDialog(fdl,
                    delConfirmMsg,
                    "Delete Confirmation",
                    JOptionPane.YES_NO_OPTION);

            // A No answer or a closed dialog leaves the table unchanged.
            if (ans == JOptionPane.YES_OPTION) {
                DefaultTableModel model = (DefaultTableModel) prtList.prtTable.getModel();
                model.removeRow(selRow);
                DefaultListSelectionModel rowSelector =
                (DefaultListSelectionModel) prtList.prtTable.getSelectionModel();
                // This keeps the selection at the same index, or moves it to the new last row. For
                // example, with 3 rows, deleting index 2 leaves 2 rows, so selRow becomes 1.
                if (selRow >= model.getRowCount()) {
                    selRow = model.getRowCount() - 1;
                }
                rowSelector.setSelectionInterval(selRow, selRow);
                prtList.prtTable.repaint();
                if (model.getRowCount() == 0) {
                    // The items are looked up by index, so this depends on the order of menus and
                    // items in the main frame's menu bar. Menu 2 loses items 1, 3 and 5, and menu
                    // 3 is disabled as a whole.
                    JMenuBar mb = ((FontDownloaderMainFrame) fdl).getFMenuBar();
                    JMenu prtMenu = mb.getMenu(2);
                    JMenuItem delMenuItem = prtMenu.getItem(1);
                    delMenuItem.setEnabled(false);
                    JMenuItem propMenuItem = prtMenu.getItem(3);
                    propMenuItem.setEnabled(false);
                    JMenuItem restartMenuItem = prtMenu.getItem(5);
                    restartMenuItem.setEnabled(false);
                    JMenu fontMenu = mb.getMenu(3);
                    fontMenu.setEnabled(false);
                }

            }
        }
    }
}
