import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.JTableHeader;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * The list of printers, one row each with the printer's name in column 0. A click on a column
 * header steps that column through unsorted, ascending and descending order.
 */
public class PrinterListPanel extends JPanel {

    PrinterTable prtTable;

    public PrinterListPanel(Object printers[]) {
        final SortableTable model = new SortableTable(1);
        model.addColumn("Printer");
        for (int i = 0; printers != null && i < printers.length; i++) {
            Vector row = new Vector();
            row.addElement(printers[i]);
            model.addRow(row);
        }
        // The load order is recorded as the unsorted order that a header click can return to.
        model.setUnsortedDataVector(model.getDataVector());
        prtTable = new PrinterTable(model);
        if (model.getRowCount() > 0) {
            selectRow(0);
        }

        final JTableHeader header = prtTable.getTableHeader();
        header.setReorderingAllowed(false);
        header.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Header clicks do nothing while the table is busy or empty.
                if (prtTable.isBusy() || model.getRowCount() == 0) {
                    return;
                }
                int col = prtTable.convertColumnIndexToModel(header.columnAtPoint(e.getPoint()));
                // With no selection (-1), row 0 is used. The returned row is the one selected
                // after the reorder.
                int row = model.toggleNextState(col, Math.max(prtTable.getSelectedRow(), 0));
                model.fireTableDataChanged();
                selectRow(row);
            }
        });
        setLayout(new BorderLayout());
        add(new JScrollPane(prtTable), BorderLayout.CENTER);
    }

    /**
     * Adds a printer at the end of the list shown and of the unsorted order, and selects it.
     */
    void addPrinter(String name) {
        SortableTable model = (SortableTable) prtTable.getModel();
        Vector row = new Vector();
        row.addElement(name);
        model.addRow(row);
        // The row is also appended to the unsorted order, even while a sort is shown, so
        // savePrinterList keeps the new printer.
        model.getUnsortedDataVector().addElement(row);
        selectRow(model.getRowCount() - 1);
    }

    void selectRow(int row) {
        prtTable.getSelectionModel().setSelectionInterval(row, row);
        prtTable.scrollRectToVisible(prtTable.getCellRect(row, 0, true));
    }
}
