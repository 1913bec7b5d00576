import javax.swing.AbstractButton;
import javax.swing.DefaultFocusManager;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Vector;

/**
 *    Focus manager that maps plain key presses to button clicks,
 *    per top-level container.
 */
public class  FdlFocusManager extends DefaultFocusManager {

    /**
     * Links one top-level container to its table of key codes and buttons.
     */
    class ActionTable {

        public Hashtable keytable;
        public Component parentContainer;
    }
    /**
     * Tables are only ever added, never removed, and are found by linear search.
     */
    Vector componentList = new Vector();

    /**
     * A null button is ignored. Registering a key code again for the same parent replaces the
     * earlier button. Parents are compared by identity, so parent must be the object that
     * getTopLevelAncestor later returns.
     */
    public void registerAction(int keycode, JButton button, Component parent) {
        Hashtable ht = null;
        if (button == null) {
            return;
        }
        for (int i = 0; i < componentList.size(); ++i) {
            ActionTable actTable = (ActionTable) componentList.elementAt(i);
            if (actTable.parentContainer == parent) {
                ht = actTable.keytable;
                break;
            }
        }
        if (ht == null) {
            ActionTable actTable = new ActionTable();
            actTable.parentContainer = parent;
            actTable.keytable = new Hashtable();
            ht = actTable.keytable;
            componentList.addElement(actTable);
        }
        ht.put(new Integer(keycode), button);
    }

    public void processKeyEvent(Component comp, KeyEvent evt) {
        /* If control key is used, usual focus traversal takes place
         * and hence we just 'return'. Also, if ALT key is pressed, 
         * user must have pressed a menu 'hot-key' and in this case
         * the usual stuff must take place.
         */

        if (evt.isControlDown() || evt.isAltDown()) {
            // Control and Alt combinations keep the default traversal and menu hot-key handling.
            super.processKeyEvent(comp, evt);
            return;
        }

        // comp may be any Component, AWT ones too; its top-level container selects the key table.
        Component container = SwingUtilities.getRoot(comp);
        Hashtable ht = null;
        /* Find the key table registered for this top-level container. */
        for (int i = 0; i < componentList.size(); ++i) {
            ActionTable actTable = (ActionTable) componentList.elementAt(i);
            if (actTable.parentContainer == container) {
                ht = actTable.keytable;
                break;
            }
        }
        if (ht == null) {
            super.processKeyEvent(comp, evt);
            return;
        }
        if (!ht.isEmpty()) {
            int keycode = evt.getKeyCode();

            // Only the key release clicks the button; press and typed events for a bound key still
            // get default handling. Consuming the release stops it being processed again.
            if (evt.getID() == KeyEvent.KEY_RELEASED) {
                JButton button = (JButton) ht.get(new Integer(keycode));
                if (button != null) {
                    button.doClick();
                    evt.consume();
                    return;
                }
            }
        }
        super.processKeyEvent(comp, evt);
    }
}
