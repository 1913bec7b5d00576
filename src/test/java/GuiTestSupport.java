import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;

/**
 * Helpers for the tests: stand-in printers, font files, and the windows the program opens.
 * Printers live in $FDL_PRINTERS and the printer list in user.home, both under target/.
 */
public class GuiTestSupport {

    static File DATA = new File("target/test-data");

    FontDownloaderMainFrame fdl;

    @After
    public void closeWindows() throws Exception {
        // Closes every window, so a dialog left open cannot be found by the next test.
        onEdt(new Runnable() {
            public void run() {
                Window windows[] = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    windows[i].dispose();
                }
            }
        });
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitUntil(Condition condition) throws Exception {
        // 200 polls 50 ms apart give about 10 seconds. The condition is checked once more, so a
        // change at the last moment still passes.
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            Thread.sleep(50);
        }
        if (!condition.holds()) {
            throw new AssertionError("timed out");
        }
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Runs on the event thread and waits until it is done, or has opened a modal window that
     * would otherwise keep the test waiting.
     */
    static void run(Runnable r) throws Exception {
        SwingUtilities.invokeLater(r);
        // This empty task runs after r returns, or as soon as r blocks in a modal dialog, whose
        // loop keeps handling events.
        onEdt(new Runnable() {
            public void run() {
            }
        });
    }

    static void click(final AbstractButton button) throws Exception {
        run(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /** Clicks later on the event thread, for buttons that open a modal window. */
    static void clickLater(final AbstractButton button) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    /** The showing dialog with this title, waiting for it to open. */
    static Dialog window(final String title) throws Exception {
        final Dialog found[] = new Dialog[1];
        waitUntil(new Condition() {
            public boolean holds() {
                Window windows[] = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    // Only showing dialogs count, so a disposed dialog with the same title is
                    // skipped. With several matches the last one wins.
                    if (windows[i] instanceof Dialog && windows[i].isShowing()
                            && title.equals(((Dialog) windows[i]).getTitle())) {
                        found[0] = (Dialog) windows[i];
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** The first component of the class (with the text, for buttons and labels) in the container. */
    static Component find(Container c, Class type, String text) {
        Component children[] = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            Component child = children[i];
            // Searches depth first. A null text matches any component of the type.
            if (type.isInstance(child) && (text == null || text.equals(textOf(child)))) {
                return child;
            }
            if (child instanceof Container) {
                Component inner = find((Container) child, type, text);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    static String textOf(Component c) {
        if (c instanceof AbstractButton) {
            return ((AbstractButton) c).getText();
        }
        return c instanceof javax.swing.JLabel ? ((javax.swing.JLabel) c).getText() : null;
    }

    /** Answers a modal dialog with one of its buttons and waits until it has closed. */
    static void answer(String title, String button) throws Exception {
        final Dialog dialog = window(title);
        click((AbstractButton) find(dialog, AbstractButton.class, button));
        waitUntil(new Condition() {
            public boolean holds() {
                return !dialog.isShowing();
            }
        });
        // The code after the modal dialog runs in the same event, before this.
        run(new Runnable() {
            public void run() {
            }
        });
    }

    /** The message of the showing option pane with this title, which is then closed with OK. */
    static String message(String title) throws Exception {
        Dialog dialog = window(title);
        // The message is read before OK closes the pane.
        String text = ((javax.swing.JOptionPane) find(dialog, javax.swing.JOptionPane.class, null)).getMessage().toString();
        answer(title, "OK");
        return text;
    }

    JMenuItem item(int menu, int item) {
        return fdl.getFMenuBar().getMenu(menu).getItem(item);
    }

    /** Saves a printer list (none when null) as the last run did, then starts the main window. */
    FontDownloaderMainFrame start(String printers[]) throws Exception {
        // Removes the list an earlier test saved, so null really starts with no printers.
        new File(FontDownloaderMainFrame.printerListFile()).getParentFile().mkdirs();
        new File(FontDownloaderMainFrame.printerListFile()).delete();
        if (printers != null) {
            UserDefaults list = new UserDefaults();
            list.add("printers", (Object[]) printers);
            list.saveToBinaryFile(FontDownloaderMainFrame.printerListFile(), false);
        }
        return restart();
    }

    FontDownloaderMainFrame restart() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                fdl = new FontDownloaderMainFrame();
                fdl.setVisible(true);
            }
        });
        return fdl;
    }

    /** A new stand-in printer with the number of disks and the exit server password given. */
    static String printer(String prefix, int disks, String password) throws IOException {
        // nanoTime makes each printer name, and so its folder, new to every test.
        String name = prefix + System.nanoTime();
        write(printerFile(name, "disks"), "" + disks);
        write(printerFile(name, "password"), password);
        return name;
    }

    static File printerFile(String printer, String path) {
        return new File(System.getenv("FDL_PRINTERS"), printer + "/" + path);
    }

    static String read(File file) throws IOException {
        // ISO-8859-1 turns each byte into exactly one char, so no byte is lost or replaced.
        return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
    }

    static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
        return file;
    }

    static File type1(String name) throws IOException {
        return write(new File(DATA, name + ".pfa"), "%!PS-AdobeFont-1.0: " + name + " 001.000\n"
                + "11 dict begin\n/FontName /" + name + " def\n/FontType 1 def\ncurrentdict end\n");
    }

    static File cid(String name) throws IOException {
        return write(new File(DATA, name + ".cid"), "%!PS-Adobe-3.0 Resource-CIDFont\n"
                + "20 dict begin\n/CIDFontName /" + name + " def\n/CIDFontType 0 def\nend\n");
    }

    static File cmap(File folder, String name) throws IOException {
        return write(new File(folder, name), "%!PS-Adobe-3.0 Resource-CMap\n"
                + "12 dict begin\nbegincmap\n/CMapName /" + name + " def\nendcmap\n");
    }

    /**
     * A TrueType file with a name table (the PostScript name, in UTF-16), a Unicode cmap and post
     * names: glyph 1 is A, 2 Aogonek (U+0104), 3 U+0105 without a name and 4 exclamdown (U+00A1).
     */
    static File trueType(String name) throws IOException {
        ByteArrayOutputStream tables[] = { new ByteArrayOutputStream(), new ByteArrayOutputStream(),
                                           new ByteArrayOutputStream() };
        DataOutputStream out = new DataOutputStream(tables[0]);
        // cmap: version 0 with one subtable for Windows Unicode (3, 1) at offset 12, right after
        // this 12-byte header.
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(3);
        out.writeShort(1);
        out.writeInt(12);
        // Format 4 with four segments. The 7-short header, end codes, pad, start codes, deltas and
        // zero range offsets make 24 shorts, the 48 bytes given as length. Each delta is added to
        // the code mod 65536: 0x41 + (1 - 0x41) gives glyph 1, 0xA1 gives 4, 0x104 and 0x105 give
        // 2 and 3, and the closing 0xFFFF gives 0.
        int format4[] = { 4, 48, 0, 8, 8, 2, 0, 0x41, 0xA1, 0x105, 0xFFFF, 0, 0x41, 0xA1, 0x104, 0xFFFF,
                          1 - 0x41, 4 - 0xA1, 2 - 0x104, 1, 0, 0, 0, 0 };
        for (int i = 0; i < format4.length; i++) {
            // writeShort keeps the low 16 bits, so the negative deltas wrap as format 4 expects.
            out.writeShort(format4[i]);
        }
        out = new DataOutputStream(tables[1]);
        // name: format 0 with one record, and strings start at 18, which is 6 header bytes plus
        // one 12-byte record. The record is Windows Unicode US English with name ID 6, the
        // PostScript name.
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(18);
        out.writeShort(3);
        out.writeShort(1);
        out.writeShort(0x409);
        out.writeShort(6);
        out.writeShort(2 * name.length());
        out.writeShort(0);
        // writeChars writes big-endian UTF-16, two bytes per char, which matches the length above.
        out.writeChars(name);
        out = new DataOutputStream(tables[2]);
        // post version 2.0. The 28 zero bytes fill out the rest of its 32-byte header.
        out.writeInt(0x20000);
        out.write(new byte[28]);
        // Five glyphs. Indexes below 258 take names from the standard Macintosh list. 258 takes
        // the first name after the index table, the Pascal string below.
        int post[] = { 5, 0, 36, 258, 0, 163 };
        for (int i = 0; i < post.length; i++) {
            out.writeShort(post[i]);
        }
        out.writeByte(7);
        out.writeBytes("Aogonek");

        File file = new File(DATA, name + ".ttf");
        file.getParentFile().mkdirs();
        out = new DataOutputStream(new FileOutputStream(file));
        // sfnt header for three tables. The three search fields and every table checksum are left
        // zero.
        out.writeInt(0x00010000);
        out.writeShort(3);
        out.write(new byte[6]);
        String tags[] = { "cmap", "name", "post" };
        // Table data starts after the 12-byte header and one 16-byte entry per table, at 60. For
        // "Sent-TT", cmap is 60 bytes at 60, name is 32 bytes at 120, and post starts at 152.
        int offset = 12 + 16 * tables.length;
        for (int i = 0; i < tables.length; i++) {
            out.writeBytes(tags[i]);
            out.writeInt(0);
            out.writeInt(offset);
            out.writeInt(tables[i].size());
            offset += tables[i].size();
        }
        // Tables follow in directory order with no padding, matching the offsets above.
        for (int i = 0; i < tables.length; i++) {
            tables[i].writeTo(out);
        }
        out.close();
        return file;
    }
}
