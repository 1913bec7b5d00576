/*
 * Table model with read-only cells in which each column cycles from unsorted to ascending to
 * descending and back to unsorted. toggleNextState advances a column's state. It then either sorts
 * dataVector in place by quicksort or restores the row order kept in unsortedDataVector, and
 * returns the selected row's new index. setUnsortedDataVector must be called before toggling back
 * to unsorted or removing a row.
 */
import javax.swing.table.DefaultTableModel;

import java.util.Vector;

public class SortableTable extends DefaultTableModel {
	  Vector unsortedDataVector;
	  /**
	   * Has no initializer, so it is 0; the states run 0, 1, 2.
	   */
	  public static int UNSORTED;
	  public static int SORTED_ASCENDING = 1;
	  public static int SORTED_DESCENDING = 2;
	  final int MAX_STATE_INDEX = SORTED_DESCENDING;
	  int[] colDisplayState;
	    int numSortableCols;
	  
	public SortableTable(int num)
	{
		this.setNumSortableColumns(num);
	}
		
	boolean ascending = true;
	
	  public void setNumSortableColumns(int num) {
		numSortableCols = num;
		colDisplayState = new int[num];
	    for (int i=0; i<num; i++)
	      colDisplayState[i] = UNSORTED;
	  }
	  
	  public boolean isCellEditable(int row, int col){ return false;}

	  /**
	   * Removes the row from the unsorted copy too, so it stays gone when the order is restored.
	   */
	  public void removeRow(int row) {
	    unsortedDataVector.removeElement(dataVector.elementAt(row));
	    super.removeRow(row);
	  }
	  
	  public Vector getUnsortedDataVector() {
		    return unsortedDataVector;
		  }
		  
		  public void setUnsortedDataVector(Vector unsortedList) {
		    // Builds a new outer vector holding the same row vectors, so sorting dataVector
		    // reorders rows without changing this order.
		    unsortedDataVector = new Vector();
		    for (int i=0; i<unsortedList.size(); i++) {
		      Vector v = (Vector)unsortedList.elementAt(i);
		      unsortedDataVector.addElement(v);
		    }
		  }

		 
		  public int getCurrentState(int colnum) {
		    return colDisplayState[colnum];
		  }

		  public int compareRowsByColumn(int row1, int row2, int column){

			    Object o1 = getValueAt(row1, column);
			    Object o2 = getValueAt(row2, column);
			  
			    // nulls sort before any value
			    if (o1 == null && o2 == null)  {
			      return 0;
			    }
			    if (o1 == null)  {
			      return -1;
			    }
			    if (o2 == null){
			      return 1;
			    }
			    // Both values are cast to String, and compareTo's result is reduced to -1, 0 or 1.
			    String s1 = (String)getValueAt(row1, column);
			 
			    String s2 = (String)getValueAt(row2, column);
			    int result = s1.compareTo(s2);
			    if(result < 0)
			      return -1;
			    else if(result > 0) {
			      return 1;
			    }
			    else 
			      return 0;            
			  } 
			    public void setAscendingSort(boolean ascending){
			    this.ascending = ascending;
			  }
		  public int compare(int row1, int row2) {
		    int result = compareRowsByColumn(row1, row2, compareColumn);
		    if (result != 0)
		      return ascending ? result : -result;
		    return 0;    
		  }
		  public void sort(int colnum, boolean ascendingSortFlag) {
			    // compare reads compareColumn, so it is set before sorting.
			    compareColumn = colnum;
			    setAscendingSort(ascendingSortFlag);
			    doQuickSort(super.dataVector, 0, super.dataVector.size()-1);
			  } 
			    int compareColumn;    

			  public int toggleNextState(int colnum, int selectedRow){
			    int currentState = colDisplayState[colnum];
			    // The selected row's column-0 value is taken before reordering, so the row can be
			    // found again afterwards.
			    String key = (String)getValueAt(selectedRow, 0);
			    currentState++;
			    // Example: state 2 becomes 3, which is past MAX_STATE_INDEX, so it returns to
			    // UNSORTED.
			    if (currentState > MAX_STATE_INDEX) {
			      currentState = UNSORTED;
			      // A fresh outer vector is handed to setDataVector, so later sorts of dataVector
			      // do not reorder the unsorted copy.
			      Vector tempPrinterList = new Vector();
			      for (int i=0; i<unsortedDataVector.size(); i++) {
			           Vector v = (Vector)unsortedDataVector.elementAt(i);
			           tempPrinterList.addElement(v);
			         }
			      setDataVector(tempPrinterList, super.columnIdentifiers);
			    }
			    else {
			     boolean ascendingSortFlag = false;
			      if(currentState == SORTED_ASCENDING)
			    	  ascendingSortFlag = true;
			      else
			    	  ascendingSortFlag = false;
			      sort(colnum, ascendingSortFlag);
			    }
			    colDisplayState[colnum] = currentState;
			    int row;
			    // Returns the first row whose column-0 value equals the key, or getRowCount() if
			    // none matches.
			    for (row=0; row < getRowCount(); row++){
			      String prtName = (String)getValueAt(row,0);
			      if (prtName.equals(key))
			        break;
			    }
			    return row;
			  }
			  private void doQuickSort(Vector list, int l, int r){
				    if (l >= r)
				      return;
				    // The element at r is the pivot; compare reads the model's own rows, so list
				    // must be its dataVector, as sort passes it.
				    int i = l-1, j = r;
				    Object tmp = null;
				    while (true){  
				      do {
				        i++;
				      } while(compare(i,r) < 0);

				      while (j > 0) {
				        j--;
				        if (compare(j, r) <= 0)
				          break;
				      }
						
				      tmp = list.elementAt(i);
				      list.setElementAt(list.elementAt(j), i);
				      list.setElementAt(tmp, j);

				      if (j <= i) {
				        // When the pointers cross, these steps undo the swap just made and
				        // exchange the pivot at r with the element at i.
				        list.setElementAt(list.elementAt(i), j);
				        list.setElementAt(list.elementAt(r), i);
				        list.setElementAt(tmp, r);
				        doQuickSort(list, l, i-1);
				        doQuickSort(list, i+1, r);
				        break;   
				      }
				    }
  }
 	}
