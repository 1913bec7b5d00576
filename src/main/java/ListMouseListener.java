import javax.swing.JList;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse handling that combines clicks and drags with the selection saved by ListKeyListener.
 */
public class ListMouseListener extends MouseAdapter {

    JList list;

    public ListMouseListener(JList list) {
	this.list = list;
    }

    public void mouseClicked(MouseEvent e) {
	
	if (e.isControlDown())
	{
	    // Set by the key listener's Control handling or by dragging. If neither has run, the
	    // list's current selection is used.
	    int[] selectedRows = ListKeyListener.listSelectedRowIndices; 
	    if (selectedRows == null)
		selectedRows = list.getSelectedIndices();
	    int numSelected = selectedRows.length;
    	    int currentRow = list.locationToIndex(e.getPoint());
    	    int[] newSelectedList = new int[numSelected + 1];
    	    for (int i = 0; i < numSelected; i++)
    	     	newSelectedList[i] = selectedRows[i];
    	    // The clicked row is appended to the saved set, which then holds it for the next click.
    	    newSelectedList[numSelected] = currentRow;
    	    list.setSelectedIndices(newSelectedList);
	    ListKeyListener.listSelectedRowIndices = newSelectedList;
	}
    }

    public void mousePressed(MouseEvent e) {
	// A press without Control starts a new selection, so a saved one is dropped.
	if (!e.isControlDown())
	    ListKeyListener.listSelectedRowIndices = null;
    }
    
    public void mouseReleased(MouseEvent e) {
    	if (ListMouseMotionListener.mouseWasDragged)
	{
	    int[] selectedRows = ListKeyListener.listSelectedRowIndices; 
    	    // After a drag, restores the selection the drag accumulated, in case the list's
    	    // release handling changed it.
    	    list.setSelectedIndices(selectedRows);
	    ListMouseMotionListener.mouseWasDragged = false;
	}
    }
}
