/*
 * Builds a column of five buttons that edit a table of DICOM server entries through its
 * DicomEntityTableModel: add, remove, move up, move down and verify. Each row-changing handler
 * first ends any cell edit with DicomPreferencePane.stopEditing, so the model holds committed
 * values before rows move. It then changes the model and resets the table selection to the row it
 * touched. Verify has no logic here; the caller's listener is attached as given.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;

public class AeTitlePanel
  extends JPanel
{
  private final JButton addButton;
  private final JButton removeButton;
  private final JButton downButton;
  private final JButton upButton;
  private final JButton verifyButton;
  
  public AeTitlePanel(final JTable table, final DicomEntityTableModel model, ActionListener verifyListener)
  {
    // Five rows and one column: the buttons stack top to bottom in the order they are added, which
    // is add, remove, up, down, verify, not the order the fields are declared.
    setLayout(new GridLayout(5, 1));
    
    this.addButton = new JButton(PreferencesMessages.getMessage("ControlButtons.AddAeTitle.Button.Label"));
    this.addButton.setIcon(IconLoader.getIcon("add.png"));
    // 2 is SwingConstants.LEFT, so the icon and label sit at the left edge; the other buttons use
    // the same value.
    this.addButton.setHorizontalAlignment(2);
    add(this.addButton);
    this.addButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        DicomPreferencePane.stopEditing(table);
        
        // A row whose AE title or hostname is blank is reused instead of appending another empty
        // row, so repeated clicks do not pile up blank entries.
        int rowNumber = findBlankRow((DicomEntityTableModel)table.getModel());
        if (rowNumber == -1)
        {
          // Read before addEmptyRow, the old row count is the index of the row about to be
          // appended; with 3 rows the new row is index 3.
          rowNumber = table.getRowCount();
          model.addEmptyRow();
        }
        // Focus, edit and selection are all set so the user can type straight into the first
        // column of the chosen row.
        table.requestFocusInWindow();
        table.editCellAt(rowNumber, 0);
        table.setRowSelectionInterval(rowNumber, rowNumber);
        table.setColumnSelectionInterval(0, 0);
      }
      
      // Scans from the top and returns the first row with a blank AE title or hostname, or -1 when
      // every row has both.
      private int findBlankRow(DicomEntityTableModel tableModel)
      {
        for (int row = 0; row < tableModel.getRowCount(); row++)
        {
          DicomServerInfo server = tableModel.getServerAt(row);
          if ((StringCheck.isStringBlank(server.getAeTitle())) || (StringCheck.isStringBlank(server.getHostname()))) {
            return row;
          }
        }
        return -1;
      }
    });
    this.removeButton = new JButton(
      PreferencesMessages.getMessage("ControlButtons.RemoveAeTitle.Button.Label"));
    this.removeButton.setIcon(IconLoader.getIcon("remove.png"));
    this.removeButton.setHorizontalAlignment(2);
    this.removeButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        int[] selectedIndices = table.getSelectedRows();
        if (selectedIndices.length == 0) {
          return;
        }
        // If stopEditing reports that the edit could not be committed, the pending edit is
        // cancelled so the editor is not left on a row that is about to go.
        if ((!DicomPreferencePane.stopEditing(table)) && (table.getCellEditor() != null)) {
          table.getCellEditor().cancelCellEditing();
        }
        model.removeRows(selectedIndices);
        if (model.getRowCount() == 0) {
          return;
        }
        // Selects the row that now sits where the first removed row was, clamped to the new last
        // row; if 4 rows remain after removing from index 4, row 3 is selected.
        int newSelectionRow = Math.min(model.getRowCount() - 1, selectedIndices[0]);
        table.getSelectionModel().setSelectionInterval(newSelectionRow, newSelectionRow);
      }
    });
    add(this.removeButton);
    
    this.upButton = new JButton(PreferencesMessages.getMessage("ControlButtons.Up.Button.Label"));
    this.upButton.setIcon(IconLoader.getIcon("up-16.png"));
    this.upButton.setHorizontalAlignment(2);
    this.upButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        DicomPreferencePane.stopEditing(table);
        int selectedRow = table.getSelectedRow();
        if (selectedRow < 0) {
          return;
        }
        if (model.getRowCount() == 0) {
          return;
        }
        // Clamped at 0: on the first row the row is swapped with itself and stays selected, so the
        // button does nothing visible there.
        int prevRow = Math.max(0, selectedRow - 1);
        ((DicomEntityTableModel)table.getModel()).swapRows(prevRow, selectedRow);
        table.getSelectionModel().setSelectionInterval(prevRow, prevRow);
      }
    });
    add(this.upButton);
    
    this.downButton = new JButton(PreferencesMessages.getMessage("ControlButtons.Down.Button.Label"));
    this.downButton.setIcon(IconLoader.getIcon("down-16.png"));
    this.downButton.setHorizontalAlignment(2);
    this.downButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        DicomPreferencePane.stopEditing(table);
        
        int selectedRow = table.getSelectedRow();
        if (selectedRow < 0) {
          return;
        }
        if (model.getRowCount() == 0) {
          return;
        }
        // Clamped to the last row; row 2 of 5 swaps with row 3, which becomes selected, while the
        // last row swaps with itself.
        int lastRow = Math.min(model.getRowCount() - 1, selectedRow + 1);
        ((DicomEntityTableModel)table.getModel()).swapRows(lastRow, selectedRow);
        table.getSelectionModel().setSelectionInterval(lastRow, lastRow);
      }
    });
    add(this.downButton);
    
    this.verifyButton = new JButton(PreferencesMessages.getMessage("ControlButtons.VerifyAeTitle.Button.Label"));
    this.verifyButton.setIcon(IconLoader.getIcon("verify.png"));
    this.verifyButton.setHorizontalAlignment(2);
    this.verifyButton.addActionListener(verifyListener);
    add(this.verifyButton);
  }
}
