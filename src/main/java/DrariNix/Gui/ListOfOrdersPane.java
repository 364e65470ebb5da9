/*
 * Shows the report viewer's order headers in a single-selection table and opens the exam of the
 * row the user selects. A header click maps the view column to its model column and sorts the
 * model. After the rows move, the order that was selected is found again and reselected. Column
 * order and widths are read from the user preferences once, while the pane is built and before the
 * column model listener is attached. They are written back by column name whenever
 * saveColumnInformation is called.
 */
package DrariNix.Gui;

import GartaTro.OrderHeader;

import com.syrobex.lib.logging.DebugManager;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.prefs.BackingStoreException;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The table of the patient's orders; selecting a row shows its reports, clicking a header sorts by
 * that column (again to reverse), and the column order and widths are kept in the user's
 * preferences.
 */
public class ListOfOrdersPane extends JPanel
{
  private static final String COLUMN_NAME_KEY = "Name";
  private static final String COLUMN_WIDTH_KEY = "Width";

  private final ReportViewer mReportViewer;
  private final ListOfOrdersPaneOrderListTableModel mModel;
  private final JTable mTable;
  /**
   * -1 means nothing is sorted yet, so the first click on any column sorts it ascending.
   */
  private int mSortColumn = -1;
  private boolean mAscending;

  public ListOfOrdersPane(ReportViewer reportViewer)
  {
    super(new BorderLayout());
    this.mReportViewer = reportViewer;
    TitledBorder border = new TitledBorder(new EtchedBorder(), " List of Orders ");
    border.setTitleFont(new Font("Dialog", 1, 14));
    setBorder(border);

    this.mModel = new ListOfOrdersPaneOrderListTableModel(reportViewer.getOrderHeaderMap().values(),
        reportViewer.getOrderStatusProvider(), reportViewer.getStudyDateLabel());
    this.mTable = new JTable(this.mModel);
    this.mTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Keeps the table from rebuilding its columns when the model's structure changes, which would
    // drop the restored order and widths.
    this.mTable.setAutoCreateColumnsFromModel(false);
    this.mTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        int row = mTable.getSelectedRow();
        // Skips events fired while the selection is still adjusting, and the -1 row that a cleared
        // selection gives.
        if (!e.getValueIsAdjusting() && row >= 0) {
          mReportViewer.showExam(mReportViewer.getExamId(mModel.getOrderHeader(row)));
        }
      }
    });
    this.mTable.getTableHeader().addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        // Columns can be dragged, so the index under the mouse is a view index and must be
        // converted before the model is sorted.
        int viewColumn = mTable.getColumnModel().getColumnIndexAtX(e.getX());
        if (viewColumn >= 0) {
          sortBy(mTable.convertColumnIndexToModel(viewColumn));
        }
      }
    });
    // Restoring before the listener is added keeps the restoring moves from reaching the handler.
    restoreColumnInformation();
    this.mTable.getColumnModel().addColumnModelListener(new ListOfOrdersPaneTableColumnModelHandler(this));
    add(BorderLayout.CENTER, new JScrollPane(this.mTable));
  }

  private void sortBy(int column)
  {
    OrderHeader selected = getSelectedOrderHeader();
    // Clicking column 2 sorts ascending and clicking it again sorts descending; clicking column 3
    // then starts ascending again.
    this.mAscending = column == this.mSortColumn ? !this.mAscending : true;
    this.mSortColumn = column;
    this.mModel.sort(column, this.mAscending);
    select(selected);
  }

  private OrderHeader getSelectedOrderHeader()
  {
    int row = this.mTable.getSelectedRow();
    return row < 0 ? null : this.mModel.getOrderHeader(row);
  }

  private void select(OrderHeader orderHeader)
  {
    int row = orderHeader == null ? -1 : this.mModel.indexOf(orderHeader);
    if (row >= 0) {
      this.mTable.setRowSelectionInterval(row, row);
      this.mTable.scrollRectToVisible(this.mTable.getCellRect(row, 0, true));
    }
  }

  /** Selects the order with the exam ID, if the list holds it. */
  public void selectExam(String examId)
  {
    select(examId == null ? null : (OrderHeader)this.mReportViewer.getOrderHeaderMap().get(examId));
  }

  /**
   * Stores the columns in view order, each as its name and width.
   */
  public void saveColumnInformation()
  {
    List columns = new ArrayList();
    TableColumnModel columnModel = this.mTable.getColumnModel();
    for (int i = 0; i < columnModel.getColumnCount(); i++) {
      TableColumn column = columnModel.getColumn(i);
      Map map = new HashMap();
      // Stored by name rather than by model index, so a stored column is found again by its header
      // text.
      map.put(COLUMN_NAME_KEY, this.mModel.getColumnName(column.getModelIndex()));
      map.put(COLUMN_WIDTH_KEY, Integer.toString(column.getWidth()));
      columns.add(map);
    }
    try {
      this.mReportViewer.getUserPreferences().setListOfOrdersColumnPreferences(columns);
    }
    catch (BackingStoreException e) {
      DebugManager.getDefault().printException("Could not save the list of orders columns", e);
    }
  }

  /**
   * Moves the stored columns into their stored order and gives them their widths; columns that
   * are not stored keep their place after them.
   */
  private void restoreColumnInformation()
  {
    List columns;
    try {
      columns = this.mReportViewer.getUserPreferences().getListOfOrdersColumnPreferences();
    }
    catch (BackingStoreException e) {
      DebugManager.getDefault().printException("Could not read the list of orders columns", e);
      // On a read failure the columns keep their default order and widths.
      return;
    }
    TableColumnModel columnModel = this.mTable.getColumnModel();
    int position = 0;
    for (Iterator i = columns.iterator(); i.hasNext(); ) {
      Map map = (Map)i.next();
      // The search starts at position, so columns already placed are never matched twice. With
      // stored [B, A] over columns [A, B, C], B moves from 1 to 0, giving [B, A, C]; A is then
      // found at 1 and stays there. Names that are not found leave position unchanged.
      for (int c = position; c < columnModel.getColumnCount(); c++) {
        TableColumn column = columnModel.getColumn(c);
        if (this.mModel.getColumnName(column.getModelIndex()).equals(map.get(COLUMN_NAME_KEY))) {
          columnModel.moveColumn(c, position);
          try {
            column.setPreferredWidth(Integer.parseInt((String)map.get(COLUMN_WIDTH_KEY)));
          }
          catch (NumberFormatException e) {
            // no stored width: the column keeps its own
          }
          position++;
          break;
        }
      }
    }
  }
}
