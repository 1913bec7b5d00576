/*
 * Opens a new font download dialog for the printer in the selected table row. The main frame's
 * shared PrinterProperties is reused when it already names that printer. Otherwise the old
 * properties are closed and new ones are created for the selected printer. If no row is selected,
 * the action does nothing.
 */
import javax.swing.AbstractAction;

import java.awt.event.ActionEvent;

class DownloadListener extends AbstractAction {

    DownloadFontDialog downloadDialog;
    FontDownloaderMainFrame fdl;

    public DownloadListener(FontDownloaderMainFrame fdl) {
        this.fdl = fdl;
    }

    public void actionPerformed(ActionEvent evt) {
        int row = fdl.prtList.prtTable.getSelectedRow();
        if (row < 0) {
            return;
        }
        // Column 0 of the printer table holds the printer name, which is used to match the shared
        // properties.
        String printername = (String) fdl.prtList.prtTable.getValueAt(row, 0);
        /* Check if we are downloading fonts to a different printer
         * if not, we can use the same PrinterProperties class.
         */

        if (fdl.prtProps == null) {
            fdl.prtProps = new PrinterProperties(printername);
        }
        else {
            String currentPrtName = fdl.prtProps.getPrinterName();
            if (!printername.equals(currentPrtName)) {
                fdl.prtProps.close();
                fdl.prtProps = new PrinterProperties(printername);
            }
        }
        downloadDialog = new DownloadFontDialog(fdl, fdl.prtProps, true);
        downloadDialog.setVisible(true);
    }
}
