/*
 * Modal dialog that reads printer names one at a time and appends each non-blank one to the shared
 * PrinterListPanel, turning the main frame's printer menus on after each addition. The Add button
 * runs addPrinter, which clears the field for the next name, while Cancel and Escape only hide the
 * dialog.
 */
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

/**
 * Asks for a printer's name and adds it to the printer list. The dialog stays open for the next
 * name until Cancel.
 */
class AddPrinterListDialog extends JDialog {

    PrinterListPanel prtList;
    PrinterNameTextField nameField;
    JButton addButton = new JButton("Add");
    JButton cancelButton = new JButton("Cancel");

    public AddPrinterListDialog(JFrame fdl, PrinterListPanel prtList) {
        super(fdl, "Add Printer", true);
        this.prtList = prtList;
        nameField = new PrinterNameTextField(fdl, 220, true);
        nameField.actionKeys(cancelButton, addButton);

        addButton.setMnemonic('A');
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addPrinter();
            }
        });
        cancelButton.setMnemonic('C');
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        ((FdlFocusManager) FocusManager.getCurrentManager()).registerAction(KeyEvent.VK_ESCAPE, cancelButton, this);

        JPanel namePanel = new JPanel();
        namePanel.add(new JLabel("Printer name:"));
        namePanel.add(nameField);
        JPanel buttonPanel = new JPanel();
        Vector buttons = new Vector();
        buttons.addElement(addButton);
        buttons.addElement(cancelButton);
        EqualiseButtonSize.equalise(buttons, addButton.getFontMetrics(addButton.getFont()));
        buttonPanel.add(addButton);
        buttonPanel.add(cancelButton);
        getContentPane().add(namePanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(fdl);
    }

    /**
     * Blank or all-space input is ignored and the dialog stays open. After adding, the owner is
     * cast to FontDownloaderMainFrame, so this dialog must be owned by that frame; its printer
     * menus are enabled because the list now has at least one row.
     */
    void addPrinter() {
        String name = nameField.getText().trim();
        if (name.length() == 0) {
            return;
        }
        prtList.addPrinter(name);
        ((FontDownloaderMainFrame) getOwner()).setPrinterMenusEnabled(true);
        // Clearing and refocusing the field readies it for the next name without reopening the
        // dialog.
        nameField.setText("");
        nameField.requestFocus();
    }
}
