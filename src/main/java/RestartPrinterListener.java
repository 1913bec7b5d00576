/*
 * Resets the printer selected in the main frame's table after the user confirms. It reuses or
 * replaces the frame's shared PrinterProperties, then calls its native reset with the stored
 * exit-server password and reports the result in the status panel.
 */
import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

class RestartPrinterListener extends AbstractAction
{
  FontDownloaderMainFrame fdl;

  public RestartPrinterListener(FontDownloaderMainFrame fdl)
  {
    this.fdl = fdl;
  }

  public void actionPerformed(ActionEvent evt)
  {
		int row = fdl.prtList.prtTable.getSelectedRow();
		if (row == -1)
			return;
		
		String printerName = (String)fdl.prtList.prtTable.getValueAt(row, 0);
		if (fdl.prtProps == null)
		{
			fdl.prtProps = new PrinterProperties(printerName);
		}
		else
		{
			String currentPrtName = fdl.prtProps.getPrinterName();
			// A replacement object starts with the password "0", so a password set for the
			// previous printer is not carried over.
			if (!printerName.equals(currentPrtName))
			{
				fdl.prtProps.close();
				fdl.prtProps = new PrinterProperties(printerName);
			}
		}
		String confirmStr = "Resetting the printer will cause a loss of fonts\n";
		confirmStr += "that you may have downloaded to the RAM.\n\n";
		confirmStr += "Are you sure that you wish to reset the printer?";
		int ans = JOptionPane.showConfirmDialog(fdl, confirmStr, "Reset Printer Confirm Dialog", JOptionPane.YES_NO_OPTION);
		// The wait cursor shows while the reset runs.
		if (ans == JOptionPane.YES_OPTION)
		{
			fdl.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			// Runs on the event thread, so the window does not respond until the native call
			// returns.
			fdl.prtProps.resetPrinter();
			fdl.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			fdl.statusPanel.displayStatus("Printer " + printerName + " has been reset");
 		}
  }
}
