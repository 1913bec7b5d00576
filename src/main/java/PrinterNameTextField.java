/*
 * An AWT text field for a printer name that handles its own keys before the field sees them. After
 * actionKeys supplies the buttons, Escape and Alt+C click the escape button, Alt+A and
 * Control+Enter click the add button, and any other Control key is consumed. When checkFlag is
 * set, Enter or Tab on a non-blank name resolves it as a host name and shows an error dialog if
 * the address cannot be found.
 */
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JOptionPane;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;

class PrinterNameTextField extends TextField {

    JButton escapeButton, addButton;
    Frame parent;
    /**
     * Used as the preferred width in pixels; the height comes from the field itself.
     */
    int textLen;
    boolean checkFlag;

    public PrinterNameTextField(Frame parent, int textLen, boolean checkFlag) {
	this.parent = parent;
	this.textLen = textLen;
	this.checkFlag = checkFlag;
	// An AWT component gets processKeyEvent calls only with key events enabled.
	enableEvents(AWTEvent.KEY_EVENT_MASK);
    }

    public boolean isFocusTranversable() {
	return true;
    }

    public void actionKeys(JButton escapeButton, JButton addButton) {
	this.escapeButton = escapeButton;
	this.addButton = addButton;
    }

    public Dimension getPreferredSize() {
	return new Dimension(textLen,
		    super.getPreferredSize().height);
    }

    public void processKeyEvent(KeyEvent e) {
        if (escapeButton != null && e.getKeyCode() == KeyEvent.VK_ESCAPE) {
	    escapeButton.doClick();
	    return;
	}
	
	if ((addButton != null) && (e.getKeyCode() == KeyEvent.VK_A) &&
                    (e.isAltDown())) {
	    // Clicks on the press only, while the matching release is consumed too.
	    if (e.getID() == KeyEvent.KEY_PRESSED)
		addButton.doClick();
	    e.consume();
	    return;
	}

        if ((escapeButton != null) && (e.getKeyCode() == KeyEvent.VK_C) && (e.isAltDown())) {
            // Clicks only on the press, as Alt+A does.
            if (e.getID() == KeyEvent.KEY_PRESSED)
                escapeButton.doClick();
	    return;
	}

        if (e.isControlDown()) {
         // Control+Enter triggers the add button; all Control keys are consumed
         if ((e.getKeyCode() == KeyEvent.VK_ENTER) &&
             (e.getID() == KeyEvent.KEY_PRESSED)) 
           addButton.doClick();
         e.consume();
	 return; 
        }

        String printername = getText();
        printername = printername.trim();

        // A blank name skips the host check and the key is handled normally.
        if (printername.length() == 0) {
            super.processKeyEvent(e);
	    return;
        }

        if (checkFlag)
        {
        if (((e.getKeyCode() == KeyEvent.VK_ENTER) || 
	     (e.getKeyCode() == KeyEvent.VK_TAB)) && 
	     (e.getID() == KeyEvent.KEY_PRESSED)) {
	    String errstr = "IP Address of the printer " + printername;
	    	errstr +=" could not be determined";
            try {
		// Whether the lookup succeeds or fails, the key is not passed on to the field.
		InetAddress.getByName(printername);
		return;
            } catch (UnknownHostException e1) {
	        JOptionPane.showMessageDialog(parent, errstr, 
                           "Error", JOptionPane.ERROR_MESSAGE);
		return;
 	    }
	}
        }

	super.processKeyEvent(e);
    }

};
