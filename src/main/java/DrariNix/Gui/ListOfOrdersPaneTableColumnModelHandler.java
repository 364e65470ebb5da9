/*
 * Persists the order table's column layout through the pane whenever a column is moved or resized;
 * additions, removals and selection changes are ignored.
 */
package DrariNix.Gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

public class ListOfOrdersPaneTableColumnModelHandler
  implements TableColumnModelListener
{
  public final ListOfOrdersPane pane;

  public ListOfOrdersPaneTableColumnModelHandler(ListOfOrdersPane pane)
  {
    this.pane = pane;
  }

  public void columnAdded(TableColumnModelEvent e)
  {
  }

  public void columnRemoved(TableColumnModelEvent e)
  {
  }

  public void columnMoved(TableColumnModelEvent e)
  {
    this.pane.saveColumnInformation();
  }

  /**
   * Swing's column model reports width changes here, so widths are saved as the user drags.
   */
  public void columnMarginChanged(ChangeEvent e)
  {
    this.pane.saveColumnInformation();
  }

  public void columnSelectionChanged(ListSelectionEvent e)
  {
  }
}
