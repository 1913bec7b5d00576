/*
 * Grows the shared saved selection while the mouse is dragged over the list, adding the row under
 * the pointer and applying the result at once. It starts from
 * ListKeyListener.listSelectedRowIndices, or from the list's own selection when none is saved, and
 * stores the result back there. mouseWasDragged tells the mouse listener's release handler to
 * reapply that saved set.
 */
import javax.swing.JList;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

public class ListMouseMotionListener extends MouseMotionAdapter
{

    JList list;
    public static boolean mouseWasDragged;

    public ListMouseMotionListener(JList list) 
    { 
	this.list = list;
    }
    
    public void mouseDragged(MouseEvent e) 
    { 
	mouseWasDragged = true;

	int selectedRows[] = ListKeyListener.listSelectedRowIndices;
       	if (selectedRows == null) 
            selectedRows = list.getSelectedIndices();
            
	int rowLen = selectedRows.length;
       	int index = list.locationToIndex(e.getPoint());
	int newRows[] = null;

	boolean indexFound = false;
        int row;

        // A single saved row is paired with the pointer's row, even when the two are the same.
        if (rowLen == 1)
        {
	    newRows = new int[2];
	    newRows[0] = selectedRows[0];
	    newRows[1] = index;

       	    list.setSelectedIndices(newRows);
            selectedRows = newRows;
            ListKeyListener.listSelectedRowIndices = selectedRows;
	    return;
        }

       	for (int i = 0; i < rowLen; i++)
	{
	    row = selectedRows[i];
            if (row == index)
	    {
	    	indexFound = true;
		newRows = selectedRows;
	    }
	}
        
       	if (!indexFound)
	{
	    newRows = new int[rowLen+1];
	    int i;
	    for (i = 0; i < rowLen; i++)
    	     	newRows[i] = selectedRows[i];
	    newRows[i] = index;
       	}

        if (newRows != null)
        {
            selectedRows = newRows;
       	    list.setSelectedIndices(newRows);
            ListKeyListener.listSelectedRowIndices = selectedRows;
        }
    }
}
