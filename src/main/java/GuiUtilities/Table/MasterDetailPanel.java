/*
 * Builds a vertical split of two sortable data-model tables, the master above and the detail below
 * with a message line that is hidden when empty. The column descriptions give both the properties
 * each table shows and their preferred widths, and the widths are applied again whenever a table
 * gets new rows, because setting a model rebuilds the columns. A listener on the master selection
 * maps the selected view rows through the sorter to the underlying models and passes them to
 * masterSelectionChange, an empty hook a subclass can override, for example to fill the detail
 * table.
 */
package GuiUtilities.Table;

import com.syrobex.datamodels.ModelProperty;

import java.awt.BorderLayout;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A master table over a detail table, each of data models with the given columns. Selecting
 * rows of the master calls masterSelectionChange with their models.
 */
public class MasterDetailPanel extends JPanel
{
    protected final SortableTable mMasterTable;
    protected final SortableTable mDetailTable;
    private final ModelProperty[] mMasterProperties;
    private final ModelProperty[] mDetailProperties;
    private final ColumnDescription[] mMasterColumnDescriptions;
    private final ColumnDescription[] mDetailColumnDescriptions;
    private final JLabel mDetailMessage = new JLabel();

    public MasterDetailPanel(String masterTableTitle, ColumnDescription[] masterColumnDescriptions,
        String detailTableTitle, ColumnDescription[] detailColumnDescriptions)
    {
        super(new BorderLayout());
        mMasterProperties = keys(masterColumnDescriptions);
        mDetailProperties = keys(detailColumnDescriptions);
        mMasterColumnDescriptions = masterColumnDescriptions;
        mDetailColumnDescriptions = detailColumnDescriptions;
        // Both tables start empty so that their columns exist for setWidths straight away.
        mMasterTable = new SortableTable(new DataModelTableModel(new ArrayList(), mMasterProperties));
        mDetailTable = new SortableTable(new DataModelTableModel(new ArrayList(), mDetailProperties));
        setWidths(mMasterTable, masterColumnDescriptions);
        setWidths(mDetailTable, detailColumnDescriptions);
        mMasterTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Events sent while the selection is still being dragged are skipped, so
                // masterSelectionChange runs once per settled change.
                if (!e.getValueIsAdjusting())
                {
                    masterSelectionChange(getMasterSelections());
                }
            }
        });
        JPanel detail = new JPanel(new BorderLayout());
        detail.add(titled(detailTableTitle, mDetailTable), BorderLayout.CENTER);
        detail.add(mDetailMessage, BorderLayout.SOUTH);
        // The message line stays hidden until setDetailTableMessage gets a non-null text.
        mDetailMessage.setVisible(false);
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, titled(masterTableTitle, mMasterTable), detail);
        // When the split is resized, half of any extra height goes to each table.
        split.setResizeWeight(0.5);
        add(split, BorderLayout.CENTER);
    }

    /**
     * Takes the column properties in order, so model column i shows the property of description i.
     */
    private static ModelProperty[] keys(ColumnDescription[] descriptions)
    {
        ModelProperty[] keys = new ModelProperty[descriptions.length];
        for (int i = 0; i < descriptions.length; i++)
        {
            keys[i] = descriptions[i].getColumnKey();
        }
        return keys;
    }

    private static void setWidths(SortableTable table, ColumnDescription[] descriptions)
    {
        for (int i = 0; i < descriptions.length; i++)
        {
            // Column i of the column model is taken to be description i, which holds just after a
            // model is set and before any columns are moved.
            table.getColumnModel().getColumn(i).setPreferredWidth(descriptions[i].getWidth());
        }
    }

    private static JScrollPane titled(String title, SortableTable table)
    {
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setBorder(BorderFactory.createTitledBorder(title));
        return scrollPane;
    }

    public SortableTable getMasterTable()
    {
        return mMasterTable;
    }

    public SortableTable getDetailTable()
    {
        return mDetailTable;
    }

    /** Shows the data models as the master rows. */
    public void setMasterTableModel(List rows)
    {
        // A new model recreates the columns and drops their widths, so the stored widths must be
        // applied again.
        mMasterTable.setModel(new DataModelTableModel(rows, mMasterProperties));
        setWidths(mMasterTable, mMasterColumnDescriptions);
    }

    /** Shows the data models as the detail rows, and clears the detail message. */
    public void setDetailTableModel(List rows)
    {
        mDetailTable.setModel(new DataModelTableModel(rows, mDetailProperties));
        setWidths(mDetailTable, mDetailColumnDescriptions);
        // New detail rows clear any message left over from the previous rows.
        setDetailTableMessage(null);
    }

    /** Shows a message under the detail table; null hides it. */
    public void setDetailTableMessage(String message)
    {
        mDetailMessage.setText(message);
        mDetailMessage.setVisible(message != null);
    }

    /** @return The master rows in the order of the model. */
    public List getMasterRows()
    {
        // Unwraps the sorter to reach the data-model table, so the order is the unsorted one, not
        // the one on screen.
        return ((DataModelTableModel) ((TableSorter) mMasterTable.getModel()).getTableModel()).getRows();
    }

    /** Shows the master rows again, after their data models have changed. */
    public void masterTableModelChanged()
    {
        ((TableSorter) mMasterTable.getModel()).fireTableDataChanged();
    }

    private static Collection selections(SortableTable table)
    {
        // Expects the sorter to wrap a DataModelTableModel, which is what every model set by this
        // panel is.
        DataModelTableModel model = (DataModelTableModel) ((TableSorter) table.getModel()).getTableModel();
        List selected = new ArrayList();
        // Selected view rows are mapped to model rows first, because sorting reorders them; with a
        // descending sort, view row 0 may be model row 4.
        for (int row : table.getSelectedUnderlyingModelRows())
        {
            selected.add(model.getRow(row));
        }
        return selected;
    }

    /** @return The data models of the selected master rows. */
    public Collection getMasterSelections()
    {
        return selections(mMasterTable);
    }

    /** @return The data models of the selected detail rows. */
    public Collection getDetailSelections()
    {
        return selections(mDetailTable);
    }

    /** The selection of the master table has changed. */
    public void masterSelectionChange(Collection selections)
    {
    }

    public void setMasterPopupMenu(JPopupMenu popupMenu)
    {
        // Each call adds another listener, and menus added earlier stay attached.
        mMasterTable.addMouseListener(new TableMouseListener(popupMenu));
    }

    public void setDetailPopupMenu(JPopupMenu popupMenu)
    {
        mDetailTable.addMouseListener(new TableMouseListener(popupMenu));
    }

    /**
     * Adds the actions (the search pane's own, such as break-glass access) to the master table's
     * pop-up menu.
     */
    public void addDicomSearchPaneActions(List actions)
    {
        // The actions go into the pop-up of every TableMouseListener on the master table, so
        // setMasterPopupMenu must be called first; with no such listener, nothing is added.
        MouseListener[] listeners = mMasterTable.getMouseListeners();
        for (int i = 0; i < listeners.length; i++)
        {
            if (listeners[i] instanceof TableMouseListener)
            {
                for (Iterator action = actions.iterator(); action.hasNext();)
                {
                    ((TableMouseListener) listeners[i]).getPopupMenu().add((Action) action.next());
                }
            }
        }
    }
}
