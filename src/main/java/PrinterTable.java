/*
 * Provides a JTable that ignores mouse and key input while a busy flag is set and shows a wait
 * cursor meanwhile. It does its own shift-click range selection and draws Object and Number cells
 * as plain text labels. One renderer label per column class is reconfigured for every cell it
 * paints.
 */
import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.Serializable;

public class PrinterTable extends JTable 
{

  /**
   * Read and written only through the synchronized isBusy and setBusy, under the table's monitor.
   */
  boolean busyFlag = false;

  public PrinterTable(TableModel tablemodel) 
  {
     super(tablemodel);

     // Number cells also get this renderer, so they show their toString text with JLabel's default
     // leading alignment.
     setDefaultRenderer ( Object.class, new PrinterTableCellRenderer(this) );
     setDefaultRenderer ( Number.class, new PrinterTableCellRenderer(this) );
  }

  /**
   * Press, release, click, enter and exit events are dropped while busy. Drag and move events go
   * through processMouseMotionEvent, which is not overridden.
   */
  public void processMouseEvent(MouseEvent e)
  {

    if (isBusy())
      return;

    // With shift held, only the release is handled: it selects from the first selected row to the
    // clicked row. Shift presses never reach JTable. With no row selected, only the clicked row
    // is selected.
    if (e.isShiftDown()) // handle this manually
    {
      if (e.getID() == MouseEvent.MOUSE_RELEASED)
      {
        // getSelectedRow gives the lowest selected index. With rows 2 to 4 selected, a
        // shift-release on row 1 calls setSelectionInterval(2, 1), which selects rows 1 and 2.
        int prevRow = getSelectedRow();
        int currRow = rowAtPoint(e.getPoint());
        if (prevRow < 0)
          prevRow = currRow;
        DefaultListSelectionModel rowSelector;
        // The cast holds for JTable's default selection model; any other model type would throw
        // ClassCastException.
        rowSelector = (DefaultListSelectionModel)getSelectionModel();
        rowSelector.setSelectionInterval(prevRow, currRow);
        repaint();      
      }
    }
    else
      super.processMouseEvent(e);
  } 

  public void processKeyEvent(KeyEvent e)
  {
    if (isBusy())
      return;
    super.processKeyEvent(e);
  }

  public synchronized void setBusy(boolean busyFlag)
  {
    this.busyFlag = busyFlag;
    if (busyFlag)
       setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    else
       setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  }

  public synchronized boolean isBusy()
  {
    return busyFlag;
  }

  static class PrinterTableCellRenderer 
               extends JLabel
               implements TableCellRenderer, Serializable
  {
    private PrinterTable owner;
    private Border noFocusBorder;
    private Color unselectedForeground;
    private Color unselectedBackground;

    public PrinterTableCellRenderer ( PrinterTable o )
    {
      super();
      owner = o;

      // Pads 1 pixel at the top and bottom and 2 pixels on the sides. The same border is also used
      // for focused cells, so focus is not drawn.
      noFocusBorder = new EmptyBorder ( 1, 2, 1, 2 );
      // JLabel is not opaque by default, and without this the background colours would not be
      // painted.
      setOpaque(true);
      setBorder(noFocusBorder);
    }

    // remembers the colour used for unselected cells
    public void setForeground ( Color c )
    {
      super.setForeground ( c );
      unselectedForeground = c;
    }

    public void setBackground ( Color c )
    {
      super.setBackground ( c );
      unselectedBackground = c;
    }

    /**
     * Clearing the remembered colours after a look-and-feel change makes unselected cells fall
     * back to the table's colours.
     */
    public void updateUI ()
    {
      super.updateUI ();
      setForeground(null);
      setBackground(null);
    }

    public Component getTableCellRendererComponent 
                     ( JTable table, Object value, 
                       boolean isSelected, boolean hasFocus, int row, int column )
    {

      // Every property is set on each call because the single label carries the state of the last
      // cell it painted.
      if (isSelected)
      {
        super.setForeground 
          ( table.getSelectionForeground() );
        super.setBackground 
          ( table.getSelectionBackground() );
      }
      else
      {
        super.setForeground (unselectedForeground != null
                          ? unselectedForeground : table.getForeground() );
        super.setBackground (unselectedBackground != null ? unselectedBackground :
                             table.getBackground() );
      }
      setFont ( table.getFont() );

      setBorder (noFocusBorder);

      setValue(value);
      return this;
    }

    protected void setValue ( Object value )
    {
      // A null value is shown as an empty cell.
      setText ( (value == null) ? "" : value.toString() );
    }

  } 

}
