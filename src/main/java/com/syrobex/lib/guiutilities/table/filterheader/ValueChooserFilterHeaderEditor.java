package com.syrobex.lib.guiutilities.table.filterheader;

import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * This is an editor for table headers that filter by a chosen set of values: a popup below the
 * header lists the values with a checkbox each, and every change of the checkboxes is fired as a
 * filter change. Closing the popup ends the editing.
 */
public class ValueChooserFilterHeaderEditor extends AbstractCellEditor implements FilterHeaderEditor
{
    /**
     * Whether only one value at a time may be chosen, and the value chosen when the filter is reset.
     */
    public interface MutualExclusivity
    {
        /**
         * Returns whether only one element at a time may be selected, or multiple elements at a time.
         */

        public boolean isMutuallyExclusive();

        /**
         * The value chosen when the filter is reset; null means none.
         */
        public Object getDefaultSelectedValue();
        /**
         * Shared default for multiple selection with no preselected value.
         */
        MutualExclusivity NONE=new MutualExclusivity()
        {

            public boolean isMutuallyExclusive()
            {
                return false;
            }

            public Object getDefaultSelectedValue() {
                return null;
            }
            
        };
    }

    /**
     * Provides the list of values that the filter can filter by.
     */

    public interface ValueChooserFilterProvider
    {
        /**
        * Returns all values and descriptions that can be chosen from.
        * 
        * @return a map keyed with the values 
        */
    public Map getValueLabelMap();

        /**
         * Returns whether the user should be allowed to select a filter.
         */
        public boolean isFilteringEnabled();

    }

    private final GenericTableColumn mColumn;
    private final ValueChooserFilterProvider mFilterProvider;
    private final MutualExclusivity mMutualExclusivity;
    private final FilterValueConverter mFilterValueConverter;
    private final boolean mSelectAllOffered;
    private final JTextField mTextField = new JTextField();
    private FilterHeaderListener mListener;
    /**
     * Never null. The constructor's resetFilterValues replaces it before first use.
     */
    private List mFilterValues = Collections.EMPTY_LIST;
    /**
     * Built anew each time the popup opens; null until the first time.
     */
    private ValueChooserTableModel mTableModel;

    /**
     * @param selectAllOffered whether the popup offers buttons choosing all values and none
     */
    public ValueChooserFilterHeaderEditor(GenericTableColumn column, ValueChooserFilterProvider filterProvider,
        MutualExclusivity mutualExclusivity, FilterValueConverter filterValueConverter, boolean selectAllOffered)
    {
        mColumn = column;
        mFilterProvider = filterProvider;
        mMutualExclusivity = mutualExclusivity;
        mFilterValueConverter = filterValueConverter;
        // All and None are never offered for mutually exclusive choices, whatever the argument
        // says.
        mSelectAllOffered = selectAllOffered && !mutualExclusivity.isMutuallyExclusive();
        // Not editable: the values change only through the popup.
        mTextField.setEditable(false);
        resetFilterValues();
    }

    /**
     * Every chooser opens on a click, whatever its provider's isFilteringEnabled.
     */
    public boolean isCellEditable(EventObject event)
    {
        return true;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        // Copies the cell value, so changes in the popup leave the table's list alone. The value
        // must be a List.
        mFilterValues = new ArrayList((List) value);
        showValues();
        return mTextField;
    }

    /**
     * Opens the value list under the header once the editor's field is placed.
     */
    public void prepareHeaderEditor(MouseEvent event)
    {
        // Deferred until the field has been placed. If editing ended first, the field is not
        // showing and no popup opens.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                if (mTextField.isShowing()) {
                    // y is the field's height, so the list opens just below the header.
                    createPopup().show(mTextField, 0, mTextField.getHeight());
                }
            }
        });
    }

    private JPopupMenu createPopup()
    {
        final JPopupMenu popup = new JPopupMenu();
        // A new model from the current values, so the popup always opens with the present choice
        // checked.
        mTableModel = new ValueChooserTableModel(mFilterProvider.getValueLabelMap(), mFilterValues,
            mMutualExclusivity.isMutuallyExclusive());
        JTable table = new JTable(mTableModel);
        table.setTableHeader(null);
        // Checkbox cells are drawn with the table's Boolean renderer.
        table.setDefaultRenderer(JCheckBox.class, table.getDefaultRenderer(Boolean.class));
        // 25 pixels at most, so the checkbox column stays narrow.
        table.getColumnModel().getColumn(ValueChooserTableModel.CHECKBOX_COLUMN).setMaxWidth(25);
        if (!mTableModel.isDescriptionColumnRequired()) {
            // Removed from the view only: the model keeps both columns and its indexes.
            table.removeColumn(table.getColumnModel().getColumn(ValueChooserTableModel.VALUE_DESCRIPTION_COLUMN));
        }
        table.addMouseListener(new ValueChooserFilterHeaderEditorClosure(this) {
            public void mouseClicked(MouseEvent e)
            {
                // Each click fires the new choice at once, before Done is pressed.
                mTableModel.toggleSelection(((JTable) e.getSource()).rowAtPoint(e.getPoint()));
                editor.valuesChosen();
            }
        });
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        if (mSelectAllOffered) {
            buttons.add(new JButton(new AbstractAction("All") {
                public void actionPerformed(ActionEvent e)
                {
                    mTableModel.setAllSelected(true);
                    valuesChosen();
                }
            }));
            buttons.add(new JButton(new AbstractAction("None") {
                public void actionPerformed(ActionEvent e)
                {
                    mTableModel.setAllSelected(false);
                    valuesChosen();
                }
            }));
        }
        buttons.add(new JButton(new AbstractAction("Done") {
            public void actionPerformed(ActionEvent e)
            {
                // Hiding the popup ends the editing through the listener below.
                popup.setVisible(false);
            }
        }));
        panel.add(buttons, BorderLayout.SOUTH);
        popup.add(panel);
        popup.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e)
            {
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
            {
                // However the popup closes, by Done or by a click elsewhere, the editing stops.
                stopCellEditing();
            }

            public void popupMenuCanceled(PopupMenuEvent e)
            {
            }
        });
        return popup;
    }

    /**
     * Takes the values checked in the popup and fires them as the filter.
     */
    void valuesChosen()
    {
        mFilterValues = mTableModel.getSelectedValues();
        showValues();
        if (mListener != null) {
            // The listener gets a read-only view of the values just chosen.
            mListener.filterValueChanged(new FilterHeaderEvent(mColumn, getFilterValues()));
        }
    }

    private void showValues()
    {
        String text = mFilterValueConverter.convertToString(mFilterValues);
        // A null text from the converter shows as an empty field.
        mTextField.setText(text != null ? text : "");
    }

    public Object getCellEditorValue()
    {
        return getFilterValues();
    }

    public void setFilterValues(List filterValues)
    {
        // Stores a copy, so later changes to the caller's list do not reach the filter.
        mFilterValues = new ArrayList(filterValues);
        showValues();
    }

    public List getFilterValues()
    {
        // A read-only view. setFilterValues installs a new list, so a view taken earlier keeps the
        // old values.
        return Collections.unmodifiableList(mFilterValues);
    }

    /**
     * Back to no values chosen, or to the default value of mutually exclusive choices.
     */
    public void resetFilterValues()
    {
        Object defaultValue = mMutualExclusivity.getDefaultSelectedValue();
        // A default of "A" resets the filter to the one-element list ["A"]; no default resets it
        // to an empty list.
        setFilterValues(defaultValue == null ? Collections.EMPTY_LIST : Collections.singletonList(defaultValue));
    }

    public void setFilterListener(FilterHeaderListener listener)
    {
        mListener = listener;
    }

    public GenericTableColumn getColumnId()
    {
        return mColumn;
    }
}
