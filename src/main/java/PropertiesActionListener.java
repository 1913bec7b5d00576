/*
 * Opens the properties dialog for the printer selected in the main frame's table. It first pings
 * the printer and stops with an error dialog on a non-zero exit. It then reuses or replaces the
 * frame's shared PrinterProperties, marks the frame busy, starts the dialog on its own thread and
 * asks it to fetch the properties.
 */
import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import java.awt.event.ActionEvent;

class PropertiesActionListener extends AbstractAction
{
  TabbedPropertiesDialog propertiesDialog;
  FontDownloaderMainFrame fdl;

  public PropertiesActionListener(FontDownloaderMainFrame fdl)
  {
    this.fdl = fdl;
  }

  public void actionPerformed(ActionEvent evt)
  {
    int row = fdl.prtList.prtTable.getSelectedRow();
    if (row == -1)
      return;
		
    String printerName = (String)fdl.prtList.prtTable.getValueAt(row, 0);

    String cmd = "/usr/sbin/ping " + printerName;
    try
    {
      Process proc = Runtime.getRuntime().exec(cmd);
      // waitFor blocks the event thread until ping exits.
      int val = proc.waitFor();
      if (val != 0)
      {
        String errMsg = "Printer " + printerName + " not responding\n";
        errMsg += "Please check the connections and try again";
        JOptionPane.showMessageDialog(fdl, errMsg, "Connection Error", JOptionPane.ERROR_MESSAGE);
        return;
      }
    }
    catch(Exception e)
    {
    }
    // The object is reused only for the same printer name, so properties parsed earlier stay
    // available.
    if (fdl.prtProps == null)
    {
      fdl.prtProps = new PrinterProperties(printerName);
    }
    else
    {
      String currentPrtName = fdl.prtProps.getPrinterName();
      if (!printerName.equals(currentPrtName))
      {
        fdl.prtProps.close();
        fdl.prtProps = new PrinterProperties(printerName);
      }
    }
    fdl.setBusy(true);
    propertiesDialog = new TabbedPropertiesDialog(fdl, fdl.prtProps);
    // The dialog's own thread starts at top priority before the properties request is made.
    Thread t = new Thread(propertiesDialog);
    t.setPriority(Thread.MAX_PRIORITY);
    t.start();
    propertiesDialog.getPrinterProperties();
  }
}
