/*
 * Modal dialog for one printer's properties, built in the constructor but neither packed nor shown
 * there. run reads all properties through PrinterProperties, then on the event thread either
 * reports failure or packs the dialog, fills its fields through showValues and shows it. The Disk
 * and Fonts tabs act on the printer directly: they format the disk, delete disk fonts and print
 * samples or the font list. Formatting and deleting refill the fields with showValues, and
 * deleting re-reads all properties first.
 */
import javax.swing.ButtonGroup;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

/**
 * Printer > Properties: the printer's values, its disk and its fonts on three tabs. run() reads
 * the properties off the event thread and then shows the dialog on it.
 */
public class TabbedPropertiesDialog extends JDialog implements Runnable {

    FontDownloaderMainFrame fdl;
    PrinterProperties prtProps;

    /**
     * Product, PostScript version, language level, TrueType, Type 11, total RAM, free RAM, number
     * of disks, disk size and free disk, in the order showValues fills them.
     */
    PropertiesTextPanel values[] = new PropertiesTextPanel[10];
    JPasswordField passwdField = new JPasswordField(12);
    JButton formatButton = new JButton("Format Disk");
    JList fontList = new JList();
    JLabel statusLabel = new JLabel(" ");
    JComboBox paperBox = new JComboBox();
    JRadioButton decButton = new JRadioButton("Decimal", true);
    JRadioButton hexButton = new JRadioButton("Hex");
    JButton closeButton = new JButton("Close");

    public TabbedPropertiesDialog(FontDownloaderMainFrame fdl, PrinterProperties prtProps) {
        super(fdl, "Properties of printer " + prtProps.getPrinterName(), true);
        this.fdl = fdl;
        this.prtProps = prtProps;

        String printerLabels[] = { "Product:", "PostScript version:", "Language level:", "TrueType fonts:",
                                   "Type 11 fonts:", "Total RAM:", "Free RAM:" };
        JPanel printerTab = new JPanel(new GridBagLayout());
        for (int i = 0; i < printerLabels.length; i++) {
            // Printer tab rows fill values 0 to 6; only the Product panel, index 0, gets true as
            // its second argument.
            values[i] = new PropertiesTextPanel(320, i == 0);
            addRow(printerTab, printerLabels[i], values[i]);
        }

        String diskLabels[] = { "Number of disks:", "Disk size:", "Free disk:" };
        JPanel diskTab = new JPanel(new GridBagLayout());
        for (int i = 0; i < diskLabels.length; i++) {
            // Disk rows continue after the seven printer rows, so Number of disks, Disk size and
            // Free disk land in values 7, 8 and 9, matching the order in showValues.
            values[printerLabels.length + i] = new PropertiesTextPanel(320, false);
            addRow(diskTab, diskLabels[i], values[printerLabels.length + i]);
        }
        // The field starts with the password already held by prtProps; formatDisk writes the field
        // back before formatting.
        passwdField.setText(prtProps.getExitServerPasswd());
        addRow(diskTab, "Exit server password:", passwdField);
        addRow(diskTab, "", formatButton);
        formatButton.setMnemonic('F');
        formatButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                formatDisk();
            }
        });

        JPanel fontTab = new JPanel(new BorderLayout());
        JScrollPane listScrollPane = new JScrollPane(fontList);
        listScrollPane.setPreferredSize(new Dimension(320, 200));
        ListKeyListener keyListener = new ListKeyListener(fontList, listScrollPane);
        keyListener.setStatusLabel(statusLabel);
        fontList.addKeyListener(keyListener);
        fontList.addMouseListener(new ListMouseListener(fontList));
        fontList.addMouseMotionListener(new ListMouseMotionListener(fontList));
        JPanel listPanel = new JPanel(new BorderLayout());
        listPanel.add(listScrollPane, BorderLayout.CENTER);
        listPanel.add(statusLabel, BorderLayout.SOUTH);
        fontTab.add(listPanel, BorderLayout.CENTER);

        // Each paper name is stored at its PrinterProperties index, so the combo box position
        // passed to printSampleFont is that paper's index. This needs the three indices to be 0, 1
        // and 2 in some order.
        String papers[] = new String[3];
        papers[PrinterProperties.US_LETTER_PAPERSIZE_INDEX] = PrinterProperties.US_LETTER_PAPERSIZE_STR;
        papers[PrinterProperties.US_LEGAL_PAPERSIZE_INDEX] = PrinterProperties.US_LEGAL_PAPERSIZE_STR;
        papers[PrinterProperties.A4_PAPERSIZE_INDEX] = PrinterProperties.A4_PAPERSIZE_STR;
        for (int i = 0; i < papers.length; i++) {
            paperBox.addItem(papers[i]);
        }
        ButtonGroup radix = new ButtonGroup();
        radix.add(decButton);
        radix.add(hexButton);
        JPanel samplePanel = new JPanel();
        samplePanel.add(new JLabel("Paper:"));
        samplePanel.add(paperBox);
        samplePanel.add(decButton);
        samplePanel.add(hexButton);

        JPanel fontButtons = new JPanel();
        Vector buttons = new Vector();
        buttons.addElement(addButton(fontButtons, new JButton("Delete"), 'D', new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deleteFonts();
            }
        }));
        buttons.addElement(addButton(fontButtons, new JButton("Print Sample"), 'S', new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                printSamples();
            }
        }));
        buttons.addElement(addButton(fontButtons, new JButton("Print Font List"), 'L', new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The font list prints at once on the event thread, and the status line is set
                // after printFontList returns.
                TabbedPropertiesDialog.this.prtProps.printFontList();
                showStatus("The font list of printer %s has been printed");
            }
        }));
        EqualiseButtonSize.equalise(buttons, getFontMetrics(closeButton.getFont()));
        JPanel southPanel = new JPanel(new BorderLayout());
        southPanel.add(samplePanel, BorderLayout.NORTH);
        southPanel.add(fontButtons, BorderLayout.SOUTH);
        fontTab.add(southPanel, BorderLayout.SOUTH);

        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Printer", printerTab);
        tabs.addTab("Disk", diskTab);
        tabs.addTab("Fonts", fontTab);

        JPanel closePanel = new JPanel();
        addButton(closePanel, closeButton, 'C', new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        ((FdlFocusManager) FocusManager.getCurrentManager()).registerAction(KeyEvent.VK_ESCAPE, closeButton, this);
        getContentPane().add(tabs, BorderLayout.CENTER);
        // There is no pack or setVisible here: run does both once the read succeeds, so nothing
        // appears before then.
        getContentPane().add(closePanel, BorderLayout.SOUTH);
    }

    /**
     * Each call adds one row, with the label in column 0 and the value in column 1, both anchored
     * west with 2 pixels above and below and 8 at the sides. An empty label keeps the format
     * button in the value column.
     */
    void addRow(JPanel panel, String label, Component value) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(2, 8, 2, 8);
        panel.add(new JLabel(label), gbc);
        gbc.gridx = 1;
        panel.add(value, gbc);
    }

    JButton addButton(JPanel panel, JButton button, char mnemonic, ActionListener listener) {
        button.setMnemonic(mnemonic);
        button.addActionListener(listener);
        panel.add(button);
        return button;
    }

    /**
     * Puts "reading the properties of printer X" in the status bar while run() reads them.
     */
    public void getPrinterProperties() {
        fdl.statusPanel.displayStatus("Reading the properties of printer " + prtProps.getPrinterName());
    }

    public void run() {
        // getAllProperties runs on the calling thread; -1 is taken as failure, and any other value
        // lets the dialog open.
        final int exitValue = prtProps.getAllProperties();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The busy state is cleared and the status bar blanked in both outcomes, before
                // the failure check that returns without showing the dialog.
                fdl.setBusy(false);
                fdl.statusPanel.displayStatus(" ");
                if (exitValue == -1) {
                    JOptionPane.showMessageDialog(fdl, "The properties of printer " + prtProps.getPrinterName()
                            + " could not be read", "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                pack();
                showValues();
                setLocationRelativeTo(fdl);
                setVisible(true);
            }
        });
    }

    void showValues() {
        // Ten strings in the same order as values; the disk count is an int, so it is concatenated
        // into text.
        String text[] = { prtProps.getProductInfo(), prtProps.getPSVersion(), prtProps.getPSLangLevel(),
                          prtProps.isTrueType(), prtProps.isType11Fonts(), prtProps.getTotalRam(),
                          prtProps.getFreeRam(), "" + prtProps.getNumDisks(), prtProps.getDiskSize(),
                          prtProps.getFreeDisk() };
        for (int i = 0; i < values.length; i++) {
            values[i].setText(text[i]);
        }
        // Formatting is offered only when at least one disk is reported.
        formatButton.setEnabled(prtProps.getNumDisks() > 0);
        Vector fonts = prtProps.getCompositeFontList();
        Vector names = new Vector();
        for (int i = 0; i < fonts.size(); i++) {
            // The JList shows the names in composite-list order, and deleteFonts relies on that
            // order to map selected rows back to FontLocation entries.
            names.addElement(((FontLocation) fonts.elementAt(i)).fontname);
        }
        fontList.setListData(names);
        statusLabel.setText(" ");
    }

    void formatDisk() {
        // The password is copied into prtProps before formatDisk, which returns 0 on success. The
        // fields are then redrawn from prtProps without a fresh read.
        prtProps.setExitServerPasswd(new String(passwdField.getPassword()));
        if (prtProps.formatDisk() == 0) {
            showValues();
            showStatus("The disk of printer %s has been formatted");
        }
        else {
            JOptionPane.showMessageDialog(this, "The disk of printer " + prtProps.getPrinterName()
                    + " could not be formatted.\nCheck the exit server password.", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Deletes the selected fonts that are on the printer's disk; fonts in RAM stay.
     */
    void deleteFonts() {
        int rows[] = fontList.getSelectedIndices();
        // Rows are mapped onto a freshly fetched composite list, so it must still match what the
        // list shows. All selected disk fonts are removed before the properties are re-read once
        // and the fields refilled.
        Vector fonts = prtProps.getCompositeFontList();
        for (int i = 0; i < rows.length; i++) {
            FontLocation font = (FontLocation) fonts.elementAt(rows[i]);
            if (font.location == FontLocation.DISK) {
                prtProps.removeFontDisk(font.fontname);
            }
        }
        prtProps.getAllProperties();
        showValues();
    }

    void printSamples() {
        // The radix and the paper's combo box position are read once and used for every selected
        // font.
        int radix = hexButton.isSelected() ? PrinterProperties.HEX_RADIX : PrinterProperties.DEC_RADIX;
        int rows[] = fontList.getSelectedIndices();
        for (int i = 0; i < rows.length; i++) {
            // Font names come from the list model, with one printSampleFont call for each selected
            // row.
            prtProps.printSampleFont(prtProps.getPrinterName(), (String) fontList.getModel().getElementAt(rows[i]),
                                     radix, paperBox.getSelectedIndex());
        }
        // The count is the number of selected rows, so with nothing selected the status reports 0
        // font samples.
        showStatus(rows.length + " font samples have been sent to printer %s");
    }

    void showStatus(String format) {
        // String.replace swaps every literal %s for the printer name; this is not format, so any
        // other % sequence stays as it is.
        fdl.statusPanel.displayStatus(format.replace("%s", prtProps.getPrinterName()));
    }
}
