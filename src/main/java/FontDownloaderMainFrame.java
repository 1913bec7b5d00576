/*
 * Top-level frame that installs the custom focus manager, loads the saved printer names into a
 * PrinterListPanel and builds the menus whose listeners run the dialogs. The menu layout is
 * index-based: setPrinterMenusEnabled finds the Printer items and the Fonts menu by position.
 * Closing the window and File > Exit both go through exit, which writes the printer names back
 * before the JVM stops.
 */
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

/**
 * The main window: the menu bar, the printer list and the status bar. The printer list is kept
 * between runs in a binary UserDefaults file in the user's home.
 */
public class FontDownloaderMainFrame extends JFrame {

    static String ICON_HOME = "icons/";
    static Font defaultFont = new Font("dialog", Font.PLAIN, 12);

    Dimension globalButtonDim = new JButton("Cancel").getPreferredSize();
    PrinterListPanel prtList;
    PrinterProperties prtProps;
    StatusBarPanel statusPanel;
    JMenuBar menuBar = new JMenuBar();

    public FontDownloaderMainFrame() {
        super("Font Downloader");
        // This is installed before any dialog exists, because the dialogs cast
        // FocusManager.getCurrentManager() to FdlFocusManager to register Escape.
        FocusManager.setCurrentManager(new FdlFocusManager());

        UserDefaults printers = UserDefaults.readFromBinaryFile(printerListFile());
        // When the file cannot be read, a null array gives an empty printer list.
        prtList = new PrinterListPanel(printers == null ? null : printers.arrayForKey("printers"));
        statusPanel = new StatusBarPanel();

        // The order of the menus and of the Printer items is fixed: DeletePrinterActionListener
        // reaches them by index.
        JMenu fileMenu = addMenu("File", 'F');
        addItem(fileMenu, "Exit", 'x', new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exit();
            }
        });
        addItem(addMenu("Font Set", 'S'), "Edit Font Set...", 'E', new DownloadFontSetListener(this, true, true));
        JMenu prtMenu = addMenu("Printer", 'P');
        addItem(prtMenu, "Add...", 'A', new AddPrinterActionListener(prtList));
        addItem(prtMenu, "Delete", 'D', new DeletePrinterActionListener(prtList));
        prtMenu.addSeparator();
        addItem(prtMenu, "Properties...", 'P', new PropertiesActionListener(this));
        prtMenu.addSeparator();
        addItem(prtMenu, "Reset", 'R', new RestartPrinterListener(this));
        JMenu fontMenu = addMenu("Fonts", 'o');
        addItem(fontMenu, "Download Fonts...", 'D', new DownloadListener(this));
        addItem(fontMenu, "Download Font Set...", 'S', new DownloadFontSetListener(this, false, false));
        addItem(addMenu("Help", 'H'), "About...", 'A', new AboutListener(this));
        setJMenuBar(menuBar);
        // With no saved printers, the menus that need a printer start disabled.
        setPrinterMenusEnabled(prtList.prtTable.getRowCount() > 0);

        getContentPane().add(prtList, BorderLayout.CENTER);
        getContentPane().add(statusPanel, BorderLayout.SOUTH);
        // Closing is routed through windowClosing so that the printer list is saved before exit.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });
        setSize(600, 400);
    }

    /**
     * Menus are appended in call order, which fixes the indices used by setPrinterMenusEnabled.
     */
    JMenu addMenu(String name, char mnemonic) {
        JMenu menu = new JMenu(name);
        menu.setMnemonic(mnemonic);
        menuBar.add(menu);
        return menu;
    }

    void addItem(JMenu menu, String name, char mnemonic, ActionListener listener) {
        JMenuItem item = new JMenuItem(name);
        item.setMnemonic(mnemonic);
        item.addActionListener(listener);
        menu.add(item);
    }

    public JMenuBar getFMenuBar() {
        return menuBar;
    }

    /**
     * Turns on or off what needs a printer: Printer > Delete, Properties and Reset, and the Fonts
     * menu.
     */
    void setPrinterMenusEnabled(boolean enabled) {
        // Indices count separators. Printer is menu 2, after File and Font Set, and its items are
        // Add 0, Delete 1, separator 2, Properties 3, separator 4 and Reset 5; menu 3 is Fonts.
        // Adding or reordering menus or items shifts these positions.
        JMenu prtMenu = menuBar.getMenu(2);
        prtMenu.getItem(1).setEnabled(enabled);
        prtMenu.getItem(3).setEnabled(enabled);
        prtMenu.getItem(5).setEnabled(enabled);
        menuBar.getMenu(3).setEnabled(enabled);
    }

    public void setBusy(boolean busy) {
        prtList.prtTable.setBusy(busy);
        setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
    }

    static String printerListFile() {
        // Joins the user.home system property and .fdlprinters with the platform's file separator.
        return System.getProperty("user.home") + File.separator + ".fdlprinters";
    }

    /**
     * Saves the printers in the order they were added, whatever the sort order shown.
     */
    void savePrinterList() {
        // Reads column 0 of each row of the unsorted data vector, which
        // PrinterListPanel.addPrinter keeps in step with the rows shown.
        Vector rows = ((SortableTable) prtList.prtTable.getModel()).getUnsortedDataVector();
        Object names[] = new Object[rows.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((Vector) rows.elementAt(i)).elementAt(0);
        }
        UserDefaults printers = new UserDefaults();
        printers.add("printers", names);
        printers.saveToBinaryFile(printerListFile(), false);
    }

    void exit() {
        // Saving must come before System.exit, which ends the JVM.
        savePrinterList();
        System.exit(0);
    }

    public static void main(String args[]) {
        new FontDownloaderMainFrame().setVisible(true);
    }
}
