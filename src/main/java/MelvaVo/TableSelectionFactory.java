/*
 * Creates, for each table it is given, a selection listener that reports settled selections to the
 * search frame by firing a TableSelectionEvent naming that table.
 */
package MelvaVo;

import GuiUtilities.Table.ListSelectionListenerFactory;
import GuiUtilities.Table.TableSelectionEvent;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TableSelectionFactory implements ListSelectionListenerFactory {
  public final SearchFrame frame;

  public TableSelectionFactory(SearchFrame frame) {
    this.frame = frame;
  }

  @Override
  public ListSelectionListener createListSelectionListener(final JTable table) {
    return new ListSelectionListener() {
      private final JTable sourceTable = table;

      @Override
      public void valueChanged(ListSelectionEvent event) {
        // Events that arrive while the selection is still adjusting, such as during a drag, are
        // skipped, so one event fires per finished change.
        if (!event.getValueIsAdjusting()) {
          TableSelectionEvent tableEvent = new TableSelectionEvent(sourceTable);
          frame.fireEvent(tableEvent);
        }
      }
    };
  }
}
