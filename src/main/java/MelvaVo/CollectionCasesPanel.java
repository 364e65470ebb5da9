/*
 * A table panel listing the cases in one collection, using the case columns from
 * TeachingCaseSearchPanel. Adding opens a SearchPaneDialog that holds a TeachingCaseSearchPanel
 * for the collection. handleAdd and handleRemove then append rows to, or delete rows from, the
 * MutableDataModelTableModel. getCases returns whatever rows the table holds at that moment.
 */
package MelvaVo;

import GuiUtilities.Table.MutableDataModelTableModel;

import com.syrobex.datamodels.AbstractDataModel;
import com.syrobex.datamodels.ModelProperty;

import java.awt.Window;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

public class CollectionCasesPanel extends AbstractDataModelPanel {

    public static final ModelProperty[] COLUMNS = TeachingCaseSearchPanel.CASE_PROPERTIES;

    private CaseModel collection;


    public CollectionCasesPanel(CaseModel collection, List initialRows, UserContext userContext) {
        super(COLUMNS, userContext);
        this.collection = collection;

        this.tableModel = new MutableDataModelTableModel(initialRows, properties);
        initLayout("Cases in this collection");
    }

    @Override
    public void buildTable()
    {
        addButton = new JButton("Add Cases...", 
                                IconLoader.getScaledIcon("associate.png", 24, 24)); //$NON-NLS-1$
        addButton.addActionListener(this);
        
        removeButton = new JButton("Remove Cases", 
                                   IconLoader.getScaledIcon("del-collection.png", 24, 24)); //$NON-NLS-1$
        removeButton.addActionListener(this);
        
        addToButtonBox(addButton);
        addToButtonBox(removeButton);
    }

    @Override
    public SearchPaneDialog createResult(Set selected)
    {
        // The dialog is parented to this panel's root component, which the cast requires to be a
        // Window when Add is used.
        return SearchPaneDialog.create((Window)SwingUtilities.getRoot(this), 
                new TeachingCaseSearchPanel(collection, selected), 
                "Add Cases", //$NON-NLS-1$
                IconLoader.getIcon("associate.png"), 
                "Add Cases"); //$NON-NLS-1$
    }


    /**
     * @return the cases
     */
    public List getCases()
    {
        // Rows are read back from the table's model, so the list reflects every add and remove
        // made through this panel.
        return ((MutableDataModelTableModel)table.getModel()).getAllRows();
    }

    @Override
    public void handleAdd(AbstractDataModel model)
    {
        ((MutableDataModelTableModel)table.getModel()).appendRow(model);
    }

    /**
     * The row to delete is found by looking the model up with indexOf.
     */
    @Override
    public void handleRemove(AbstractDataModel model)
    {
       ((MutableDataModelTableModel)table.getModel()).deleteRow(
               ((MutableDataModelTableModel)table.getModel()).indexOf(model));
        
    }

    @Override
    public void removeSelected()
    {
        int[] selectedRows = table.getSelectedRows();
        
        // Rows are deleted from the highest selected index down so the lower indices stay valid.
        // For example, with rows 1 and 3 selected, deleting 1 first would shift the old row 3 to
        // index 2.
        for(int i = selectedRows.length - 1; i >= 0; i--)
        {
            getTableModel().deleteRow(selectedRows[i]);
        }
        
    }
    
    private MutableDataModelTableModel getTableModel()
    {
        return (MutableDataModelTableModel) table.getModel();
    }

}
