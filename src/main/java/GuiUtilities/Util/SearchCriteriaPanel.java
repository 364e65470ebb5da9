/*
 * Shows a growable list of search rows, each an attribute, operator and value editor built from a
 * fixed list of SearchCriterionDefinition objects. The More and Fewer buttons add or remove rows,
 * keeping the count between one and the number of definitions. After each change the panel
 * reassigns attributes so no two rows show the same one, then fires a rows property change
 * carrying a fresh RowValue array. Rows report value-editor swaps back through propertyChange,
 * which replaces the component in the row panel. setRows and reset resize through the same add and
 * remove paths, so each added or removed row fires its own event.
 */
package GuiUtilities.Util;

import GuiUtilities.Layouts.GridBagBuilder;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;

public class SearchCriteriaPanel extends AbstractCriteriaPanel implements PropertyChangeListener
{
    /**
     * Property indicating that the rows have changed.
     */
    public static final String PROPERTIES_ROWS = "rows";

    /**
     * Its size caps the number of rows and its first entry seeds each new row.
     */
    private List mCriterionDefinitions;
    private AttributeOperatorValuePanel mAttributeOperatorValuePanel;
    private ValueFieldFactory mValueFieldFactory;
    private JButton mMoreButton;
    private JButton mLessButton;

    public SearchCriteriaPanel( final List criterionDefinitions, final List initialRows, final ValueFieldFactory valueFieldFactory )
    {
        // defensive copy.
        mCriterionDefinitions = Collections.unmodifiableList(new ArrayList(criterionDefinitions));
        mValueFieldFactory = valueFieldFactory;
        initGui(initialRows);
    }

    private void initGui( final List initialRows )
    {
        mMoreButton = new JButton("More Fields");
        mLessButton = new JButton("Fewer Fields");
        mAttributeOperatorValuePanel = new AttributeOperatorValuePanel();

        // An empty initial list yields two rows, and the loop caps the count at the number of
        // definitions, so a single definition gives one row.
        int numberRows = initialRows.size() == 0 ? 2 : initialRows.size();
        for (int i = 0; i < Math.min(mCriterionDefinitions.size(), numberRows); i++)
        {
            addRow();
        }

        // Values go only to rows that exist, so initial entries beyond the cap are ignored.
        setRowValues(initialRows);

        setLayout(new GridBagLayout());
        final GridBagBuilder builder = new GridBagBuilder().setFill(GridBagConstraints.BOTH, 1.0, 0.0);
        add(mAttributeOperatorValuePanel, builder.setLocation(0, 0).getConstraints());

        //so rows stick to top of panel if inside a scrollpane.
        add(Box.createGlue(), builder.setLocation(0,1).setFill(GridBagConstraints.BOTH, 1.0, 1.0).getConstraints());

        final JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0 , 0));
        mMoreButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                addRow();
            }
        });
        buttonPanel.add(mMoreButton);
        buttonPanel.add(Box.createHorizontalStrut(5));
        mLessButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                removeRow();
            }
        });
        buttonPanel.add(mLessButton);
        add(buttonPanel, builder.setLocation(0, 2).setInsets(5, 0, 0, 0).getConstraints());

        // Sets the first button state explicitly, since addRow never runs when there are no
        // definitions.
        checkButtonsEnable();
    }

    /**
     * {@inheritDoc}
     */
    public void reset()
    {
        // getRows builds new RowValue objects, so this array can be overwritten in place and
        // passed back.
        final RowValue[] rowValues = getRows();
        for (int i = 0; i < rowValues.length; i++)
        {
        	RowValue value = rowValues[i];
            // Keeps attribute and operator and blanks only the value; the row count stays the
            // same, so setRows just refills the rows.
            rowValues[i] = new RowValue(value.getAttribute(), value.getOperator(), "");
        }        
        setRows(Arrays.asList(rowValues));
    }
    
    private void setRowValues( final List rowValues )
    {
        for (int i = 0; i < rowValues.size() && i < mAttributeOperatorValuePanel.getComponentCount(); i++)
        {
            RowValue rowValue = (RowValue) rowValues.get(i);
            final AttributeOperatorValueGui comp = mAttributeOperatorValuePanel.get(i);
            comp.updateGui(rowValue.getAttribute(), rowValue.getOperator(), rowValue.getValue());
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setRows( final List rowValues )
    {
        // Rejects sizes outside 1 to the number of definitions, the same limits that addRow and
        // removeRow enforce.
        if (rowValues.size() < 1 || rowValues.size() > mCriterionDefinitions.size())
        {
            throw new IllegalStateException("Can set rows to more than number of possible rows or less than 1. tried to set rows to: "
                    + rowValues.size());
        }
              
        if (rowValues.size() != mAttributeOperatorValuePanel.getNumberOfRows())
        {
            final boolean addRows = rowValues.size() > mAttributeOperatorValuePanel.getNumberOfRows();
            int diff = rowValues.size() - mAttributeOperatorValuePanel.getNumberOfRows();
            if (diff < 0)
            {
                diff = -diff;
            }
            // Rows change one at a time, so each step reassigns attributes and fires a rows event
            // before the values are applied at the end.
            for (int i = 0; i < diff; i++)
            {
                if (addRows)
                    addRow();
                else
                    removeRow();
            }            
        }
        setRowValues(rowValues);
        
    }

    private void addRow()
    {
        if (mAttributeOperatorValuePanel.getNumberOfRows() >= mCriterionDefinitions.size())
            return; // shouldn't be able to be called from gui.

        // An anonymous subclass whose instance initializer registers item listeners on the
        // inherited combo boxes, linking attribute and operator choices back to this panel.
        AttributeOperatorValueGui comp = new AttributeOperatorValueGuiEnhancedAttributeOperatorValueComboBox(mCriterionDefinitions, mValueFieldFactory){ { 
            mAttributeComboBox.addItemListener(new SearchCriteriaPanelAttributeItemListener(this, SearchCriteriaPanel.this));
            mOperatorComboBox.addItemListener(new SearchCriteriaPanelOperatorItemListener(this, SearchCriteriaPanel.this));
        }};
        comp.addPropertyChangeListener(this);
        mAttributeOperatorValuePanel.addRow(comp);
        // A new row starts on the first definition, and refreshSelectedItems then moves it if that
        // attribute is taken. For example, with definitions A, B, C and rows A, B, the new row
        // starts at A; rows 0 and 1 claim A and B, so it is set to C.
        SearchCriterionDefinition def = (SearchCriterionDefinition) mCriterionDefinitions.get(0);
        comp.updateGui(def.getAttribute(), def.getOperatorList(), "");
        refreshSelectedItems();
        checkButtonsEnable();
        fireRowsChanged();
    }

    private void removeRow()
    {
        // At least one row always remains.
        if (mAttributeOperatorValuePanel.getNumberOfRows() <= 1)
            return; // shouldn't be able to be called from gui.

        mAttributeOperatorValuePanel.removeRow();

        refreshSelectedItems();
        checkButtonsEnable();
        fireRowsChanged();
    }

    /**
     * notify firePropertyChange(PROPERTIES_ROWS,..)
     */
    final void fireRowsChanged()
    {
        // With a null old value the event is always delivered, even when the rows are unchanged.
        firePropertyChange(PROPERTIES_ROWS, null, getRows());
    }

    private void checkButtonsEnable()
    {
        mMoreButton.setEnabled(mAttributeOperatorValuePanel.getNumberOfRows() < mCriterionDefinitions.size());
        mLessButton.setEnabled(mAttributeOperatorValuePanel.getNumberOfRows() > 1);
    }

    private void refreshSelectedItems()
    {
        refreshSelectedItems(null);
    }

    // keep each attribute selected in at most one row; rows whose attribute is taken get the first free one
    final void refreshSelectedItems(final SearchCriteriaPanelExclusiveAttributeOperatorValue eligibleSource)
    {
        final List strings = getAllAttibuteNames();
        // Reserving the source row's attribute first lets it keep its new choice, so any other row
        // holding that attribute is moved.
        if (eligibleSource != null){
            strings.remove(eligibleSource.getAttributeValue());
        }
        
        for (int i = 0; i < mAttributeOperatorValuePanel.getNumberOfRows(); i++)
        {
            AttributeOperatorValueGui aovpl = mAttributeOperatorValuePanel.get(i);
            if (aovpl != eligibleSource)
            {
                if (!strings.contains(aovpl.getAttributeValue())){
                    // if attribute value is now no longer present in the list,
                    // set it to the first one.
                    aovpl.updateGui(strings.get(0), "", "");
                }
                // Removing each row's final attribute claims it, so no later row can keep it. A
                // moved row also gets an empty operator and value.
                strings.remove(aovpl.getAttributeValue());
            }
        }
    }

    private List getAllAttibuteNames()
    {
        // A fresh mutable list is needed because refreshSelectedItems removes names from it, while
        // the definitions list is unmodifiable.
        List ret = new ArrayList(mCriterionDefinitions.size());
        for (Iterator iterator = mCriterionDefinitions.iterator(); iterator.hasNext();)
        {
            SearchCriterionDefinition criterionDefinition = (SearchCriterionDefinition) iterator.next();
            ret.add(criterionDefinition.getAttribute());
        }
        return ret;
    }

    /**
     * {@inheritDoc}
     */
    public RowValue[] getRows()
    {
        final RowValue[] ret = new RowValue[mAttributeOperatorValuePanel.getNumberOfRows()];
        for (int i = 0; i < ret.length; i++)
        {
            final AttributeOperatorValueGui comp = mAttributeOperatorValuePanel.get(i);
            ret[i] = new RowValue(comp.getAttributeValue(), comp.getOperatorValue(), comp.getValue());
        }
        return ret;
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
        if ("valueField".equals(evt.getPropertyName()))
        {
            ValueField oldValueField = (ValueField) evt.getOldValue();
            ValueField newValueField = (ValueField) evt.getNewValue();
            // A row swapped its value editor, so the row panel replaces the old component with the
            // new one. Other property names are ignored.
            mAttributeOperatorValuePanel.replaceValueComponent(oldValueField.getComponent(), newValueField.getComponent());
        }
    }

}
