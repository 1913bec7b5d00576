/*
 * Opens a new font set dialog each time the action fires. Outside edit mode it needs a selected
 * printer row. In that case it keeps the main frame's shared PrinterProperties if the properties
 * already belong to that printer; otherwise it closes them and replaces them. In edit mode the
 * dialog receives null properties, and no selection is needed.
 */
import javax.swing.AbstractAction;

import java.awt.event.ActionEvent;

class DownloadFontSetListener extends AbstractAction {

    FontDownloaderMainFrame fdl;
    DownloadFontSetDialog downloadFontSet;
    boolean saveFlag;
    boolean editFlag;

    public DownloadFontSetListener(FontDownloaderMainFrame fdl, boolean saveFlag, boolean editFlag) {
        this.fdl = fdl;
        this.saveFlag = saveFlag;
        this.editFlag = editFlag;
    }

    public void actionPerformed(ActionEvent evt) {
        int row = fdl.prtList.prtTable.getSelectedRow();
        // Outside edit mode, an action with no selected row does nothing.
        if (!editFlag && row < 0) {
            return;
        }

        if (!editFlag) {
            String printername = (String) fdl.prtList.prtTable.getValueAt(row, 0);
            /* Check if we are downloading a fontset for a different printer
             * if not, we can use the same PrinterProperties class.
             */

            if (fdl.prtProps == null) {
                fdl.prtProps = new PrinterProperties(printername);
            }
            else {
                String currentPrtName = fdl.prtProps.getPrinterName();
                if (!printername.equals(currentPrtName)) {
                    // The old properties are closed before they are replaced, so the main frame
                    // holds one open set at a time.
                    fdl.prtProps.close();
                    fdl.prtProps = new PrinterProperties(printername);
                }
            }
            downloadFontSet = new DownloadFontSetDialog(fdl, fdl.prtProps, saveFlag, editFlag);
        }
        else {
            downloadFontSet = new DownloadFontSetDialog(fdl, null, saveFlag, editFlag);
        }
        downloadFontSet.setVisible(true);
    }
}
