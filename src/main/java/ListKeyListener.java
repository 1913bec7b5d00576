/*
 * Drives a JList's selection from the keyboard and reports it in an optional status label.
 * keyPressed reads the current selection first; then Page Up/Down scroll the enclosing scroll pane
 * by one viewport height, Home/End jump to the list ends, and Up/Down move one row. With Shift
 * held, each of these extends or shrinks the selection instead of replacing it. The direction
 * field carries across presses which end a Shift+arrow selection is growing from. A Control press
 * saves the selection in the static listSelectedRowIndices, the array the mouse listeners also
 * read and replace, and keyReleased clears the Shift flag and rewrites the status label.
 */
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class ListKeyListener extends KeyAdapter {

    JList list;
    JScrollPane listScrollPane;

    /**
     * Which end the Shift+Up/Down selection grows from, kept between presses. It starts at 0,
     * which matches neither constant, so the first Shift+arrow press decides: Down treats it as
     * downward and Up as upward.
     */
    int direction;
    final int SHIFT_UP_DIR = 1;
    final int SHIFT_DN_DIR = 2;

    /**
     * Refreshed from the event on every press and cleared when Shift is released.
     */
    boolean listShiftKey = false;
    boolean upDirection = false;
	
    JLabel statusLabel;

    /**
     * Selection saved on a Control press and extended by Control-clicks and drags; null means
     * nothing is saved.
     */
    public static int listSelectedRowIndices[];

    public ListKeyListener(JList list, JScrollPane listScrollPane) {
	this.list = list;
    	this.listScrollPane = listScrollPane;
        statusLabel = null;
    }

    public void setStatusLabel(JLabel s) {
        statusLabel = s;
    }

    public void keyPressed(KeyEvent e) {
	int key = e.getKeyCode();
        // getSelectedIndex gives the lowest selected row, or -1 with no selection; rowList is read
        // before any branch clears the selection.
        int row = list.getSelectedIndex();
        int rowList[] = list.getSelectedIndices();
        int maxRowCount = list.getModel().getSize();

        if (e.isShiftDown())
            listShiftKey = true;
        else
            listShiftKey = false;

	switch (key) {
	    case KeyEvent.VK_PAGE_UP:
                {
                    JViewport vp = listScrollPane.getViewport();
                    int currentY = vp.getViewRect().y;
                    int viewportHeight = vp.getViewRect().height;
                    int newY = currentY - viewportHeight;
                    // Clamped so the view never scrolls above the top of the list.
                    if (newY < 0)
                        newY = 0;
                    Rectangle newView = new Rectangle(0, newY,
                                vp.getViewRect().width, viewportHeight);
                    list.scrollRectToVisible(newView);
                    // Read after the scroll, so they describe the page just moved to.
                    int firstVisibleIndex = list.getFirstVisibleIndex();
                    int lastVisibleIndex  = list.getLastVisibleIndex();
                    // A negative index means nothing is shown, for example with an empty model;
                    // the selection is then left alone, though the key is still consumed.
                    if (lastVisibleIndex < 0)
                        break;
                    // One less than the number of rows shown: with rows 10 to 19 visible this is
                    // 9, so a step moves by 9 rows.
                    int numVisibleItems = lastVisibleIndex - firstVisibleIndex;
                    // With no selection, Shift has nothing to extend and the key acts alone.
                    if (!listShiftKey || rowList.length == 0)
                    {
	    		// For example, row 25 moves to 16; with no selection row is -1 and the result
	    		// clamps to 0.
	    		int newRow = row - numVisibleItems;
                        if (newRow < 0)
                            newRow = 0;
                        list.setSelectedIndex(newRow);
                    }
                    else
                    {
                        int rowListCount = rowList.length;
                        int currentRow = rowList[0];
			int visibleIndex = list.getFirstVisibleIndex();
                        int[] newList = null;
			// Prepends every row from the first visible row up to the current top of the
			// selection. If the selection is already above the first visible row, none is
			// prepended.
			int addRowCount = currentRow - visibleIndex;
			if (addRowCount < 0)
			    addRowCount = 0;
			// For example, selection 20,21 with row 15 first visible gives 15 to 19 followed by
			// 20,21.
			newList = new int[addRowCount + rowListCount];
			for (int i = 0; i < addRowCount; i++)
			    newList[i] = visibleIndex++;
			for (int i = 0; i < rowListCount; i++)
			    newList[i + addRowCount] = rowList[i];
	   	        list.setSelectedIndices(newList);
                    }
		}
		break;
	    case KeyEvent.VK_PAGE_DOWN:
                {
                    JViewport vp = listScrollPane.getViewport();
                    int currentY = vp.getViewRect().y;
                    int viewportHeight = vp.getViewRect().height;
                    int newY = currentY + viewportHeight;
                    Rectangle newView = new Rectangle(0, newY,
                                vp.getViewRect().width, viewportHeight);
		    // Read before the scroll, unlike Page Up, so the step size comes from the page being
		    // left.
		    int firstVisibleIndex = list.getFirstVisibleIndex();
		    int lastVisibleIndex = list.getLastVisibleIndex();
		    int numVisibleItems = lastVisibleIndex - firstVisibleIndex;
                    if (lastVisibleIndex < 0)
                        break;
		    // Scrolls only when a full extra page still fits: with 100 rows, last visible 95 and a
		    // 9-row step, 104 exceeds 100 and no scroll happens here; ensureIndexIsVisible below
		    // then brings the new row into view.
		    if (! (firstVisibleIndex < 0 ||
                	    ((lastVisibleIndex + numVisibleItems) 
                                > list.getModel().getSize())))
		        list.scrollRectToVisible(newView);
                    if (!listShiftKey || rowList.length == 0)
                    {
	    		// With no selection row is -1, so a 9-row step selects row 8; the result is
	    		// clamped to the last row.
	    		int newRow = row + numVisibleItems;
                        if (newRow >= list.getModel().getSize())
                            newRow = list.getModel().getSize() - 1;
                        list.setSelectedIndex(newRow);
		        list.ensureIndexIsVisible(newRow);
                    }
                    else
                    {
                        int rowListCount = rowList.length;
                        // Shift extends from the bottom of the selection.
                        int currentRow = rowList[rowListCount - 1];
			// Read again after the scroll, so it is the first row of the new page.
			int visibleIndex = list.getFirstVisibleIndex();
                        int[] newList = null;
			// When the new page starts below the selection, the appended run starts at the last
			// selected row and stops just before the first visible row: selection 3,4 with row 10
			// first visible appends 4 through 9.
			if (visibleIndex > currentRow)
			{
			    int addRowCount = visibleIndex - currentRow;
			    newList = new int[addRowCount + rowListCount];
			    for (int i = 0; i < rowListCount; i++)
			    	newList[i] = rowList[i];
			    for (int i = rowListCount; i < newList.length; i++)
			    	newList[i] = currentRow++;
			}
			else
			{
			    // Otherwise the selection is extended through the last row of the model: with 50
			    // rows and 20 last selected, 20 through 49 are appended.
			    int addRowCount = maxRowCount - currentRow;
			    newList = new int[addRowCount + rowListCount];
			    for (int i = 0; i < rowListCount; i++)
			    	newList[i] = rowList[i];
			    for (int i = rowListCount; i < newList.length; i++)
			    	newList[i] = currentRow++;
			}
                        list.setSelectedIndices(newList);
                    }
                }
		break;
	    case KeyEvent.VK_HOME:
                // Home and End rebuild the selection from nothing, so selected rows outside the
                // new range are dropped.
                list.clearSelection();
                if (!listShiftKey)
                {
                    list.setSelectedIndex(0);
		    list.ensureIndexIsVisible(0);
                }
	        else
                {
                    // Selects rows 0 through the lowest selected row, e.g. 0 to 4 when row 4 is
                    // the lowest; with no selection row is -1 and the array is empty.
                    int numRowsUp = row;
                    int[] newRowList = new int[numRowsUp + 1];
                    for (int i = 0; i < numRowsUp + 1; i++)
    	            {
                        newRowList[i] = i;
                    }
                    list.setSelectedIndices(newRowList);
                }
		break;
	    case KeyEvent.VK_END:
                list.clearSelection();
                if (!listShiftKey)
                {
                    list.setSelectedIndex(maxRowCount - 1);
		    list.ensureIndexIsVisible(maxRowCount - 1);
                }
	        else
                {
                    // Selects from the lowest selected row to the last row: with 10 rows and row 6
                    // this gives 6, 7, 8, 9.
                    int numRowsDown = maxRowCount - row;
                    int[] newRowList = new int[numRowsDown];
                    for (int i = 0; i < numRowsDown; i++)
    	            {
                        newRowList[i] = row + i;
                    }
                    list.setSelectedIndices(newRowList);
                }
		break;
	    case KeyEvent.VK_CONTROL:
                // Saved for Control-click in the mouse listener; returning skips consume, so the
                // list still receives the Control key.
                listSelectedRowIndices = list.getSelectedIndices();
		return;
	    case KeyEvent.VK_DOWN:
                list.clearSelection();
                // Non-Shift Down moves from the lowest selected row, so a multi-row selection
                // collapses to the row after its top; from no selection (-1) it goes to row 0.
                row++;
                if (row >= maxRowCount)
                    row = maxRowCount - 1;
                if (!listShiftKey || rowList.length == 0)
                {
                    list.setSelectedIndex(row);
                }
	        else
                {
                    int rowListCount = rowList.length;
                    int newRowList[] = null;
                    // A single selected row has no grown end, so it resets to downward and can
                    // grow past itself.
                    if ((rowListCount == 1) && (direction == SHIFT_UP_DIR))
                        direction = SHIFT_DN_DIR;

                    if (direction != SHIFT_UP_DIR)
                    {
                        newRowList = new int[rowListCount + 1];
                        direction = SHIFT_DN_DIR;
                        for (int m = 0; m < rowListCount; m++)
    	                    newRowList[m] = rowList[m];
                        // Row moves to the new bottom so ensureIndexIsVisible below follows the
                        // growing edge; at the last row the clamp appends that row again.
                        row = rowList[rowListCount - 1];
                        row++;
                        if (row >= maxRowCount)
                            row = maxRowCount - 1;
                        newRowList[rowListCount] = row;
                    }
                    else // match upDirection
                    {
			// A selection grown upward shrinks from its top: 5,6,7 becomes 6,7.
			newRowList = new int[rowListCount - 1];
                    	for (int i = 1; i < rowListCount; i++)
    	     	            newRowList[i - 1] = rowList[i];
                    }
		    list.setSelectedIndices(newRowList);
                }
		list.ensureIndexIsVisible(row);
		break;
	    case KeyEvent.VK_UP:
                list.clearSelection();
                row--;
                if (row < 0)
                    row = 0;
                if (!listShiftKey || rowList.length == 0)
                {
                    list.setSelectedIndex(row);
	        }	
                else
                {
                    int rowListCount = rowList.length;
                    int newRowList[] = null;
                    // Mirrors the Down case: a single selected row switches to upward growth.
                    if ((rowListCount == 1) && (direction == SHIFT_DN_DIR))
                        direction = SHIFT_UP_DIR;

		    if (direction == SHIFT_DN_DIR)
		    {
    	            	// A selection grown downward shrinks from its bottom: 5,6,7 becomes 5,6.
    	            	newRowList = new int[rowListCount - 1];
                        for (int i = 0; i < rowListCount - 1; i++)
    	     	            newRowList[i] = rowList[i];
		    }
                    else // match upDirection
                    {
                        direction = SHIFT_UP_DIR;
                       	newRowList = new int[rowListCount + 1];
                        for (int i = 0; i < rowListCount; i++)
    	     	            newRowList[i + 1] = rowList[i];
                        // The row above the top is prepended: 5,6 becomes 4,5,6.
                        newRowList[0] = row;
                    }
		    list.setSelectedIndices(newRowList);
                }
		list.ensureIndexIsVisible(row);
		break;
	    // Unhandled keys return unconsumed, so the list's own bindings still act on them.
	    default:
		return;
	}
	// Today's JList has selection keys of its own; a key handled here is consumed so the list
	// does not move the selection a second time.
	e.consume();
    }

    public void keyReleased(KeyEvent e) {

	int key = e.getKeyCode();
	switch (key) {
            case KeyEvent.VK_SHIFT:
                listShiftKey = false;
                break;
	    default:
                break;
        }

        // Runs on every key release, whether or not the key was handled here, so the label follows
        // selection changes from any key.
        if (statusLabel != null)
        {
            int[] selectedRows = list.getSelectedIndices();
            int numfonts = selectedRows.length;
            // The label and its parent are invalidated before the text changes and validated
            // after, so the layout is redone for the new text width.
            Container cont = statusLabel;
            cont = cont.getParent();
            cont.invalidate();

            cont = statusLabel;
            cont.invalidate();

            // With nothing selected, the previous text is left as it is.
            if (numfonts > 1)
	    {
                statusLabel.setText("" + numfonts + " fonts are selected");
	    }
            else if (numfonts == 1)
	    {
                // The cast requires the list model to hold Strings.
                String fontName = (String)list.getSelectedValue();
                statusLabel.setText("Font: " + fontName + " is selected");
	    }
            cont = statusLabel;
            cont.validate();

            cont = statusLabel;
            cont = cont.getParent();
            cont.validate();
	}
    }
}
