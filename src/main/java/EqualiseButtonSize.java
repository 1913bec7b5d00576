/*
 * Gives buttons equal widths by padding the left and right margins of every button narrower than
 * the one with the longest label. It returns a new Vector holding the same buttons in their
 * original order.
 */
import javax.swing.AbstractButton;
import javax.swing.JButton;

import java.awt.FontMetrics;
import java.awt.Insets;
import java.util.Vector;

/*
 * Adjusts the margin of the buttons in a vector such 
 * that they appear the same size.
 */

public class EqualiseButtonSize {

    public static Vector equalise(Vector buttonList, FontMetrics fm) {
        int numButtons = buttonList.size();
        int longestButtonNameLen = 0;
        JButton longestButton = null;
        for (int i = 0; i < numButtons; ++i) {
            JButton button = (JButton) buttonList.elementAt(i);
            String name = button.getText();
            // The longest label is chosen by character count, not pixel width, and on a tie the
            // first button wins. At least one button must have non-empty text, or longestButton
            // stays null.
            if (name.length() > longestButtonNameLen) {
                longestButton = button;
                longestButtonNameLen = name.length();
            }
        }
        int topMargin = longestButton.getMargin().top;
        int smallMargin = longestButton.getMargin().left;
        int largestWidth = fm.stringWidth(longestButton.getText());

        Vector resizeButton = new Vector();
        for (int i = 0; i < numButtons; ++i) {
            JButton button = (JButton) buttonList.elementAt(i);
            // Buttons whose text matches the longest label keep their margins unchanged.
            if (!button.getText().equals(longestButton.getText())) {
                int mywidth = fm.stringWidth(button.getText());
                // For example, if the longest label is 80 pixels wide and this one is 50, with a
                // left margin of 14, then (80 - 50) / 2 = 15, plus 14, plus 2, gives 31 pixels on
                // each side.
                int padding = (largestWidth - mywidth) / 2;
                padding = padding + smallMargin;
                padding += 2;
                button.setMargin(new Insets(topMargin, padding, topMargin, padding));
            }
            resizeButton.addElement(button);
        }
        return resizeButton;
    }
}
