/*
 * Creates the add-printer dialog on the first action and reuses it on every later action. The
 * dialog's owner is the printer panel's top-level frame. The action reports itself as always
 * enabled.
 */
import javax.swing.AbstractAction;
import javax.swing.JFrame;

import java.awt.event.ActionEvent;

class AddPrinterActionListener  extends AbstractAction {

    AddPrinterListDialog addPrinter;
    PrinterListPanel prtList;

    public AddPrinterActionListener(PrinterListPanel prtList) {
        this.prtList = prtList;
    }

    public void actionPerformed(ActionEvent evt) {
        if (addPrinter == null) {
            // The cast requires the panel to sit inside a JFrame at the time of the first click.
            JFrame fdl = (JFrame) prtList.getTopLevelAncestor();
            addPrinter = new AddPrinterListDialog(fdl, prtList);
        }
        addPrinter.show();
    }

    public boolean isEnabled() {
        return true;
    }
}
