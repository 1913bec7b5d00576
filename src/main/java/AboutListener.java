/*
 * Builds a modal, non-resizable about dialog once, when the listener is constructed, and shows
 * that same dialog each time the action fires. The OK button hides the dialog again. The top row
 * holds the icon canvas beside the name labels. The bottom row holds the credits panel, a fixed
 * spacer and the OK button. Because the dialog is only hidden, never disposed, every later
 * invocation reuses the one dialog built here.
 */
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AboutListener extends AbstractAction {

    int WIDTH = 350;
    int HEIGHT = 180;
    Dialog aboutBox;

    Font largeFont = new Font("serif", Font.PLAIN, 24);
    Font mediumFont = new Font("sansserif", Font.PLAIN, 14);
    Font smallFont = new Font("sansserif", Font.PLAIN, 10);

    public AboutListener(FontDownloaderMainFrame instance) {
        /*
         * Builds the modal "about" dialog.
         */
        aboutBox = new Dialog(instance, "About Font Downloader", true);
        aboutBox.setLayout(new BorderLayout());
        // WIDTH and HEIGHT are instance fields, but their initializers run before this constructor
        // body, so the dialog is sized 350 by 180.
        aboutBox.setSize(WIDTH, HEIGHT);
        aboutBox.setModal(true);

        JPanel namePanel = new JPanel();
        namePanel.setLayout(new BoxLayout(namePanel, BoxLayout.Y_AXIS));
        JLabel prodName = new JLabel("Font Downloader ", JLabel.CENTER);
        prodName.setFont(largeFont);
        namePanel.add(prodName);
        JLabel versionName = new JLabel("Version 1.0 for Solaris", JLabel.CENTER);
        versionName.setFont(mediumFont);
        namePanel.add(versionName);
        JLabel copyRight = new JLabel("Copyright (c) 1998 Example Corp", JLabel.CENTER);
        copyRight.setFont(smallFont);
        namePanel.add(copyRight);
        // EmptyBorder takes top, left, bottom, right, so this adds 10 pixels above, 120 below and
        // 30 on the right of the name labels.
        namePanel.setBorder(new EmptyBorder(10, 0, 120, 30));

        JPanel iconPanel = new JPanel();
        iconPanel.add(new FdlCanvas());

        // The false argument makes this panel not double-buffered.
        JPanel okButtonPanel = new JPanel(false);

        JButton button = new JButton("OK");

        okButtonPanel.add(button);
        // Taking the size from the main frame's globalButtonDim keeps this OK button the same size
        // as the frame's other buttons.
        button.setPreferredSize(instance.globalButtonDim);
        button.setMnemonic('O');

        JPanel buttonPanel = new JPanel(false);
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));


        JPanel designPanel = new JPanel();
        designPanel.setLayout(new BoxLayout(designPanel, BoxLayout.Y_AXIS));

        JLabel part1 = new JLabel("Design and implementation:", JLabel.CENTER);
        part1.setFont(smallFont);
        JLabel part2 = new JLabel("Chris Example", JLabel.CENTER);
        part2.setFont(smallFont);
        JLabel part3 = new JLabel("Robin Sample", JLabel.CENTER);
        part3.setFont(smallFont);
        designPanel.add(part1);
        designPanel.add(part2);
        designPanel.add(part3);
        designPanel.setBorder(new EmptyBorder(0, 30, 10, 10));
        buttonPanel.add(designPanel);
        // The spacer is WIDTH / 2 - 100 = 175 - 100 = 75 pixels wide and 1 pixel high, and it
        // separates the credits from the OK button.
        buttonPanel.add(Box.createRigidArea(new Dimension(WIDTH / 2 - 100, 1)));
        buttonPanel.add(okButtonPanel);

        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dialog is hidden rather than disposed, so actionPerformed can show it again.
                aboutBox.setVisible(false);
            }
        });

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
        topPanel.add(iconPanel);
        topPanel.add(namePanel);

        /* Add the panels to the dialog */
        aboutBox.add(topPanel, BorderLayout.CENTER);
        aboutBox.add(buttonPanel, BorderLayout.SOUTH);
        aboutBox.setResizable(false);
    }

    /* This is the action that takes place after the menu 
     * item "about" is clicked. This just sets the visibility
     * of the "about" box to true.
     */
    public void actionPerformed(ActionEvent e) {
        // The dialog is modal, so this call blocks until OK hides it.
        aboutBox.setVisible(true);
    }
}
