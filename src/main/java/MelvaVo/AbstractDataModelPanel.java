/*
 * Base Swing panel that shows a table of data models above a row of buttons. A subclass assigns
 * tableModel and the add and remove buttons, then calls initLayout, which lays out the table and
 * button box and then calls buildTable. A click on the add button opens a search dialog and passes
 * each chosen model to handleAdd. The dialog is cached per set of access levels from the selector.
 * A click on the remove button calls removeSelected.
 */
package MelvaVo;

import GuiUtilities.Table.DataModelTableModel;
import GuiUtilities.Util.GuiUtilities;

import com.syrobex.datamodels.AbstractDataModel;
import com.syrobex.datamodels.ModelProperty;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public abstract class AbstractDataModelPanel extends JPanel implements ActionListener
{
  private static final int STRUT_WIDTH = 10;
  public JButton addButton;
  public JButton removeButton;
  public DataModelTableModel tableModel;
  public JTable table;
  private Box buttonBox;
  /**
   * Maps an access-level set to the search dialog built for it; lookups use set equality, so equal
   * sets share one dialog.
   */
  private Map resultCache = new HashMap();
  public final ModelProperty[] properties;
  public UserContext selector;
  private String borderTitle;

  public AbstractDataModelPanel(ModelProperty[] properties, UserContext selector)
  {
    super(new GridBagLayout());
    this.properties = properties;
    this.selector = selector;
  }

  /**
   * JPanel's constructor calls updateUI before borderTitle is assigned, hence the null check;
   * after a look-and-feel change the titled border is applied again.
   */
  public void updateUI()
  {
    super.updateUI();
    if (this.borderTitle != null)
      setBorder(GuiUtilities.getTitledBorder(this.borderTitle, 3));
  }

  public void initLayout(String borderTitle)
  {
    this.borderTitle = borderTitle;
    setBorder(GuiUtilities.getTitledBorder(borderTitle, 3));

    // tableModel must already be assigned, since the table is built from whatever the field holds
    // at this point.
    this.table = new JTable(this.tableModel);
    // Cells whose column class is List are drawn with the same renderer as plain objects.
    this.table.setDefaultRenderer(List.class, this.table.getDefaultRenderer(Object.class));

    JScrollPane scrollPane = new JScrollPane(this.table);

    GridBagConstraints c = new GridBagConstraints();

    this.buttonBox = Box.createHorizontalBox();
    this.buttonBox.add(Box.createHorizontalStrut(10));

    // Row 0 holds the scroll pane, which fills both directions and takes all extra height; row 1
    // holds the button box at its preferred size (fill 0) with no extra height.
    c.fill = 1;
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 1;
    c.weightx = 1.0D;
    c.weighty = 1.0D;
    c.insets = new Insets(5, 0, 0, 0);

    add(scrollPane, c);

    c.fill = 0;
    c.gridheight = 1;
    c.gridwidth = 1;
    c.gridx = 0;
    c.gridy = 1;
    c.weightx = 1.0D;
    c.weighty = 0.0D;
    c.insets = new Insets(1, 2, 1, 1);

    add(this.buttonBox, c);

    buildTable();
  }

  /**
   * Works only after initLayout has created buttonBox; each button is followed by a 10-pixel strut
   * that matches the leading one.
   */
  public void addToButtonBox(JButton button) {
    this.buttonBox.add(button);
    this.buttonBox.add(Box.createHorizontalStrut(10));
  }

  public Set getSelectedItems() {
    Set set = new HashSet();
    // Row indices are passed to the model's getRow as the table returns them; no selection gives
    // an empty set.
    int[] indices = this.table.getSelectedRows();
    for (int i = 0; i < indices.length; i++) {
      set.add(this.tableModel.getRow(indices[i]));
    }
    return set;
  }

  public void addAllItems() {
    List toAdd = getCachedResult().showAndGetSelections();

    // A null result from the dialog adds nothing.
    if (toAdd == null) {
      return;
    }

    for (AbstractDataModel model : (List<AbstractDataModel>) toAdd)
      handleAdd(model);
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // Sources are matched by identity against the public button fields; events from any other
    // source are ignored.
    if (e.getSource() == this.addButton)
      addAllItems();
    else if (e.getSource() == this.removeButton)
      removeSelected();
  }

  public SearchPaneDialog getCachedResult()
  {
    // Example: if the access levels go from {A} to {A, B}, a second dialog is created and cached;
    // returning to {A} reuses the first one.
    Set criteria = this.selector.getAccessLevels();
    SearchPaneDialog r = (SearchPaneDialog)this.resultCache.get(criteria);
    if (r == null) {
      r = createResult(criteria);
      this.resultCache.put(criteria, r);
    }
    return r;
  }

  public abstract void buildTable();

  public abstract SearchPaneDialog createResult(Set criteria);

  public abstract void handleAdd(AbstractDataModel model);

  public abstract void handleRemove(AbstractDataModel model);

  public abstract void removeSelected();
}
