/*
 * Modal editor for a list of DownloadProperties held in a DefaultListModel and shown by a JList.
 * The constructor adds buttons through addButton in a fixed order: Open, then Add and Remove with
 * editFlag, Save with saveFlag, Download when a printer is given, and finally Close. Add runs a
 * choose-only DownloadFontDialog, and Download copies the list and passes it to
 * DownloadFontDialog.downloadFonts.
 */
import javax.swing.DefaultListModel;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

/**
 * A font set: fonts with their download options, kept in a UserDefaults text file under the key
 * "fonts". With editFlag the set can be changed, with saveFlag saved, and with a printer's
 * properties it is downloaded to that printer.
 */
public class DownloadFontSetDialog extends JDialog {

    FontDownloaderMainFrame fdl;
    PrinterProperties prtProps;
    DefaultListModel fonts = new DefaultListModel();
    JList fontList = new JList(fonts);
    JPanel buttonPanel = new JPanel();
    Vector buttons = new Vector();

    public DownloadFontSetDialog(FontDownloaderMainFrame fdl, PrinterProperties prtProps, boolean saveFlag,
                                 boolean editFlag) {
        // A null prtProps means no printer: the title reads Edit Font Set and no Download button
        // is added.
        super(fdl, prtProps == null ? "Edit Font Set" : "Download Font Set to printer " + prtProps.getPrinterName(),
              true);
        this.fdl = fdl;
        this.prtProps = prtProps;

        addButton("Open...", 'O', new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String path = DownloadFontDialog.chooseFile(DownloadFontSetDialog.this, false);
                if (path != null) {
                    openFontSet(path);
                }
            }
        });
        if (editFlag) {
            addButton("Add...", 'A', new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    addFont();
                }
            });
            addButton("Remove", 'R', new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int rows[] = fontList.getSelectedIndices();
                    // Indices are removed from the highest down, because getSelectedIndices lists
                    // them in increasing order and each removal shifts later rows up. With rows 1
                    // and 3 selected, removing row 1 first would move the old row 3 to index 2.
                    for (int i = rows.length - 1; i >= 0; i--) {
                        fonts.removeElementAt(rows[i]);
                    }
                }
            });
        }
        if (saveFlag) {
            addButton("Save...", 'S', new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    String path = DownloadFontDialog.chooseFile(DownloadFontSetDialog.this, true);
                    if (path != null) {
                        saveFontSet(path);
                    }
                }
            });
        }
        if (prtProps != null) {
            addButton("Download", 'D', new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The dialog closes first, then the model's entries are copied into a Vector,
                    // the type downloadFonts takes.
                    dispose();
                    Vector set = new Vector();
                    for (int i = 0; i < fonts.size(); i++) {
                        set.addElement(fonts.elementAt(i));
                    }
                    DownloadFontDialog.downloadFonts(DownloadFontSetDialog.this.fdl,
                                                     DownloadFontSetDialog.this.prtProps, set);
                }
            });
        }
        JButton closeButton = addButton("Close", 'C', new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        ((FdlFocusManager) FocusManager.getCurrentManager()).registerAction(KeyEvent.VK_ESCAPE, closeButton, this);
        EqualiseButtonSize.equalise(buttons, getFontMetrics(closeButton.getFont()));

        JScrollPane listScrollPane = new JScrollPane(fontList);
        listScrollPane.setPreferredSize(new Dimension(460, 200));
        getContentPane().add(listScrollPane, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(fdl);
    }

    /**
     * Each button goes into both the panel and the buttons vector, so call order sets the button
     * order, and every button is later passed to EqualiseButtonSize.equalise.
     */
    JButton addButton(String name, char mnemonic, ActionListener listener) {
        JButton button = new JButton(name);
        button.setMnemonic(mnemonic);
        button.addActionListener(listener);
        buttons.addElement(button);
        buttonPanel.add(button);
        return button;
    }

    void addFont() {
        // A null printer with download false gives a dialog that only chooses. setVisible blocks
        // while the modal dialog is open, and downloadProps is null if it was cancelled.
        DownloadFontDialog chooser = new DownloadFontDialog(fdl, null, false);
        chooser.setVisible(true);
        DownloadProperties dp = chooser.downloadProps;
        // An entry that contains reports as already present is not added again.
        if (dp != null && !fonts.contains(dp)) {
            fonts.addElement(dp);
        }
    }

    /**
     * The file is parsed into a separate vector first. A missing file, a null array under fonts,
     * an entry that is not a String, or one that decode rejects with a RuntimeException each shows
     * the error and leaves the current list as it was.
     */
    void openFontSet(String path) {
        UserDefaults set = UserDefaults.readFromTextFile(path);
        Object entries[] = set == null ? null : set.arrayForKey("fonts");
        Vector read = new Vector();
        try {
            for (int i = 0; entries != null && i < entries.length; i++) {
                read.addElement(DownloadProperties.decode((String) entries[i]));
            }
        }
        catch (RuntimeException e) {
            entries = null;
        }
        if (entries == null) {
            JOptionPane.showMessageDialog(this, path + " is not a font set", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // An empty fonts array is accepted and clears the list.
        fonts.removeAllElements();
        for (int i = 0; i < read.size(); i++) {
            fonts.addElement(read.elementAt(i));
        }
    }

    void saveFontSet(String path) {
        // The list's entries are stored in model order under fonts, the key openFontSet reads.
        Object entries[] = new Object[fonts.size()];
        fonts.copyInto(entries);
        UserDefaults set = new UserDefaults();
        set.add("fonts", entries);
        set.saveToTextFile(path, true);
    }
}
