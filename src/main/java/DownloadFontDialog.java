/*
 * Modal dialog that builds one DownloadProperties from a font file path and the options shown for
 * that file's type. Pressing Enter in the path field or picking a file with Browse runs
 * fileChosen, which classifies the file, shows its font name and enables the matching options. OK
 * or Download runs accept, which re-runs fileChosen on the current text, fills downloadProps and
 * closes the dialog. In download mode accept then passes that single font to downloadFonts, which
 * sends it on a worker thread while a Swing timer polls the printer's progress.
 */
import javax.swing.ButtonGroup;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Vector;

/**
 * Picks a font file and how it is sent: its encoding (TrueType), its destination and whether its
 * CMaps go with it (CID). With download set the font is sent to the printer; otherwise the dialog
 * only keeps the choice in downloadProps for its caller (null after Cancel).
 */
public class DownloadFontDialog extends JDialog {

    /**
     * Parallel to ENCODINGS: the combo box shows these 13 names, and the selected index is looked
     * up in ENCODINGS, so both arrays must keep the same length and order; index 2, ISO Latin 1,
     * maps to ENC_ISOLATIN_1.
     */
    static String ENCODING_NAMES[] = { "Best Match", "Standard", "ISO Latin 1", "ISO Latin 2", "ISO Latin 3",
                                       "ISO Latin 4", "ISO Latin 5", "ISO Latin 6", "ISO Latin 7", "ISO Latin 8",
                                       "ISO Latin 9", "ISO Latin 10", "TIS 620-2533" };
    static int ENCODINGS[] = { DownloadProperties.ENC_BEST_MATCH, DownloadProperties.ENC_STANDARD,
                               DownloadProperties.ENC_ISOLATIN_1, DownloadProperties.ENC_ISOLATIN_2,
                               DownloadProperties.ENC_ISOLATIN_3, DownloadProperties.ENC_ISOLATIN_4,
                               DownloadProperties.ENC_ISOLATIN_5, DownloadProperties.ENC_ISOLATIN_6,
                               DownloadProperties.ENC_ISOLATIN_7, DownloadProperties.ENC_ISOLATIN_8,
                               DownloadProperties.ENC_ISOLATIN_9, DownloadProperties.ENC_ISOLATIN_10,
                               DownloadProperties.ENC_TIS_620_2533 };
    /**
     * Parallel to destButtons: the index of the selected radio button picks the destination, so
     * Disk at index 1 maps to DEST_DISK.
     */
    static int DESTINATIONS[] = { DownloadProperties.DEST_RAM, DownloadProperties.DEST_DISK,
                                  DownloadProperties.DEST_DISK_OR_RAM };

    FontDownloaderMainFrame fdl;
    PrinterProperties prtProps;
    /**
     * When false the dialog only chooses a font and prtProps may be null, since the title and
     * accept touch prtProps only in download mode.
     */
    boolean download;
    DownloadProperties downloadProps;
    /**
     * -1 until fileChosen runs; fileChosen parses a font name only when the type is zero or more.
     */
    int filetype = -1;

    JTextField fileField = new JTextField(28);
    /**
     * A single space rather than an empty string keeps the label one text line high when pack
     * sizes the dialog.
     */
    JLabel fontNameLabel = new JLabel(" ");
    JComboBox encodingBox = new JComboBox(ENCODING_NAMES);
    JRadioButton destButtons[] = { new JRadioButton("RAM", true), new JRadioButton("Disk"),
                                   new JRadioButton("Disk or RAM") };
    JCheckBox cmapBox = new JCheckBox("Include CMap");
    JButton okButton;
    JButton cancelButton = new JButton("Cancel");

    public DownloadFontDialog(FontDownloaderMainFrame fdl, PrinterProperties prtProps, boolean download) {
        super(fdl, download ? "Download Font to printer " + prtProps.getPrinterName() : "Choose Font", true);
        this.fdl = fdl;
        this.prtProps = prtProps;
        this.download = download;

        JButton browseButton = new JButton("Browse...");
        browseButton.setMnemonic('B');
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String path = chooseFile(DownloadFontDialog.this, false);
                if (path != null) {
                    setFontFile(path);
                }
            }
        });
        fileField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fileChosen();
            }
        });
        JPanel filePanel = new JPanel();
        filePanel.add(new JLabel("Font file:"));
        filePanel.add(fileField);
        filePanel.add(browseButton);
        JPanel namePanel = new JPanel();
        namePanel.add(new JLabel("Font name:"));
        namePanel.add(fontNameLabel);

        JPanel optionPanel = new JPanel(new GridLayout(0, 1));
        JPanel encodingPanel = new JPanel();
        encodingPanel.add(new JLabel("Encoding:"));
        encodingPanel.add(encodingBox);
        encodingPanel.add(cmapBox);
        optionPanel.add(encodingPanel);
        JPanel destPanel = new JPanel();
        destPanel.add(new JLabel("Destination:"));
        ButtonGroup destGroup = new ButtonGroup();
        for (int i = 0; i < destButtons.length; i++) {
            destGroup.add(destButtons[i]);
            destPanel.add(destButtons[i]);
        }
        optionPanel.add(destPanel);
        // Both options stay off until fileChosen enables the one that fits the chosen file's type.
        encodingBox.setEnabled(false);
        cmapBox.setEnabled(false);

        okButton = new JButton(download ? "Download" : "OK");
        okButton.setMnemonic(download ? 'D' : 'O');
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                accept();
            }
        });
        cancelButton.setMnemonic('C');
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Cancel disposes without setting downloadProps, so the caller reads null.
                dispose();
            }
        });
        ((FdlFocusManager) FocusManager.getCurrentManager()).registerAction(KeyEvent.VK_ESCAPE, cancelButton, this);
        Vector buttons = new Vector();
        buttons.addElement(okButton);
        buttons.addElement(cancelButton);
        EqualiseButtonSize.equalise(buttons, getFontMetrics(okButton.getFont()));
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        JPanel topPanel = new JPanel(new GridLayout(0, 1));
        topPanel.add(filePanel);
        topPanel.add(namePanel);
        getContentPane().add(topPanel, BorderLayout.NORTH);
        getContentPane().add(optionPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(fdl);
    }

    /**
     * A file's path from a file chooser, or null when it is cancelled.
     */
    static String chooseFile(Component parent, boolean save) {
        JFileChooser chooser = new JFileChooser();
        // save selects showSaveDialog, used by the font set dialog's Save..., and false selects
        // showOpenDialog.
        int answer = save ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
        return answer == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile().getPath() : null;
    }

    /**
     * Browse routes the chosen path through the text field, so typed and browsed paths go through
     * the same fileChosen step.
     */
    void setFontFile(String path) {
        fileField.setText(path);
        fileChosen();
    }

    /**
     * Shows the chosen file's font name, and turns the encoding on for TrueType and Include CMap
     * on for CID fonts only.
     */
    void fileChosen() {
        String path = fileField.getText().trim();
        filetype = PrinterProperties.getFileType(path);
        // One-element array used as an out parameter: the parser stores the font name in info[0],
        // and it stays null when no parser runs.
        String info[] = new String[1];
        // TrueType files go to the native TrueType parser, and any other type of zero or more goes
        // to the PostScript parser.
        if (filetype == PrinterProperties.FTYPE_TRUETYPE) {
            new TrueTypeConvNative().parseInfo(path, info);
        }
        else if (filetype >= 0) {
            new PSFileParser().parseFile(path, info);
        }
        fontNameLabel.setText(info[0] == null ? " " : info[0]);
        encodingBox.setEnabled(filetype == PrinterProperties.FTYPE_TRUETYPE);
        cmapBox.setEnabled(filetype == PrinterProperties.FTYPE_CID);
    }

    void accept() {
        String path = fileField.getText().trim();
        // An empty path leaves the dialog open with downloadProps unchanged.
        if (path.length() == 0) {
            return;
        }
        // Re-reading the field here makes filetype and the enabled options match its current text,
        // since a path typed without pressing Enter never ran fileChosen.
        fileChosen();
        downloadProps = new DownloadProperties();
        downloadProps.fontpathstr = path;
        downloadProps.filetype = filetype;
        // The encoding is set only for TrueType; other types keep whatever encodingIndex a new
        // DownloadProperties starts with.
        if (encodingBox.isEnabled()) {
            downloadProps.encodingIndex = ENCODINGS[encodingBox.getSelectedIndex()];
        }
        // This is 1 only for a CID font whose box is checked, because a box left checked from an
        // earlier CID file is disabled for other types.
        downloadProps.includeCMap = cmapBox.isEnabled() && cmapBox.isSelected() ? 1 : 0;
        // The ButtonGroup keeps one button selected, RAM at the start, so a destination is always
        // set.
        for (int i = 0; i < destButtons.length; i++) {
            if (destButtons[i].isSelected()) {
                downloadProps.destination = DESTINATIONS[i];
            }
        }
        // Disposing before the download closes the modal dialog first; downloadFonts then returns
        // at once and leaves the sending to its own thread.
        dispose();
        if (download) {
            Vector fonts = new Vector();
            fonts.addElement(downloadProps);
            downloadFonts(fdl, prtProps, fonts);
        }
    }

    /**
     * Sends the fonts off the event thread, with the frame busy and the status bar's progress bar
     * following the download. Then the status bar tells what went to the printer, and an error
     * message names the fonts that could not be sent. Returns the thread that sends them.
     */
    static Thread downloadFonts(final FontDownloaderMainFrame fdl, final PrinterProperties prtProps,
                                final Vector fonts) {
        final String printer = prtProps.getPrinterName();
        final JProgressBar progressBar = fdl.statusPanel.getProgressBar();
        // A Swing timer fires every 100 ms on the event thread, copying the printer's download
        // progress into the status bar's progress bar while the sender runs.
        final Timer timer = new Timer(100, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                progressBar.setValue(prtProps.getDownloadProgress());
            }
        });
        // The bar is given a 0 to 100 range. setBusy(true) also marks the printer table busy, and
        // the table header's click handler checks that state before sorting.
        fdl.statusPanel.setMinMaxValue(0, 100);
        fdl.statusPanel.displayStatus("Downloading to printer " + printer);
        fdl.setBusy(true);
        timer.start();
        Thread sender = new Thread(new Runnable() {
            public void run() {
                // "Disk or RAM" needs the number of disks, so the properties are read first.
                if (prtProps.getNumDisks() < 0) {
                    prtProps.getAllProperties();
                }
                // Holds the paths of fonts whose downloadFont call returned false; it is filled on
                // this thread before invokeLater and is read only inside the posted runnable.
                final Vector failed = new Vector();
                // Fonts are sent one at a time in the vector's order, and a failure does not stop
                // the rest.
                for (int i = 0; i < fonts.size(); i++) {
                    DownloadProperties dp = (DownloadProperties) fonts.elementAt(i);
                    if (!prtProps.downloadFont(dp)) {
                        failed.addElement(dp.fontpathstr);
                    }
                }
                // Timer, progress bar, cursor and status updates are posted back to the event
                // thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        timer.stop();
                        // A last read after stopping the timer shows the final progress, which the
                        // last 100 ms tick may have missed.
                        progressBar.setValue(prtProps.getDownloadProgress());
                        fdl.setBusy(false);
                        int sent = fonts.size() - failed.size();
                        // Only a single font that was sent gets the message that names its file.
                        // Three fonts with one failure give "2 of 3 fonts have been downloaded",
                        // and a single failed font gives "0 of 1".
                        if (fonts.size() == 1 && sent == 1) {
                            String file = new File(((DownloadProperties) fonts.elementAt(0)).fontpathstr).getName();
                            fdl.statusPanel.displayStatus("Font " + file + " has been downloaded to printer " + printer);
                        }
                        else {
                            fdl.statusPanel.displayStatus(sent + " of " + fonts.size()
                                    + " fonts have been downloaded to printer " + printer);
                        }
                        // Each failed path goes on its own line of the error message.
                        if (failed.size() > 0) {
                            String message = "These fonts could not be sent to printer " + printer + ":";
                            for (int i = 0; i < failed.size(); i++) {
                                message += "\n" + failed.elementAt(i);
                            }
                            JOptionPane.showMessageDialog(fdl, message, "Download Error", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                });
            }
        });
        sender.start();
        return sender;
    }
}
