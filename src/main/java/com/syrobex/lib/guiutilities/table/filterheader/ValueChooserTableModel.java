/*
 * Backs a three-column chooser table: a selection checkbox, a value label and a description, with
 * one row per entry of a map from value keys to ValueDescriptionLabel objects. A row starts
 * selected when its key is in the given collection. Selection changes go through toggleSelection,
 * setValueAt, setSelected or setAllSelected, not through cell editing. In mutually exclusive mode,
 * selecting one row clears all the others. getSelectedValues returns the keys of the selected rows
 * in row order.
 */
package com.syrobex.lib.guiutilities.table.filterheader;

import StringUtilities.StringCheck;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.table.AbstractTableModel;

/**
 * Shows a checkbox for each value in the map, then its value label and description.
 * It starts off with all the values contained in the selected collection as selected.
 */
public class ValueChooserTableModel extends AbstractTableModel
{
    public static final int CHECKBOX_COLUMN = 0;
    public static final int VALUE_LABEL_COLUMN = 1;
    public static final int VALUE_DESCRIPTION_COLUMN = 2;

    /**
     * Filled only in the constructor, so the row count never changes afterwards.
     */
    private List mValueRows = new ArrayList();
    /**
     * Header text for columns 0 to 2; its length fixes getColumnCount at 3.
     */
    private static final String[] COLUMN_NAMES = new String[] { "", " Value ", " Description " };
    private final boolean mMutuallyExclusiveSelection;

    /**
     * @param descriptionMap key is the object identifying the value.  The item in
     * {@link ValueDescriptionLabel} is the label to show for the value and also a description.
     * @param selectedValuesList the values in this collection start off as selected.
     * @param mutuallyExclusiveSelection if set, only one checkbox in the table will be allowed to be selected at
     * a time.
     */
    public ValueChooserTableModel(Map/* <Object, ValueDescriptionLabel> */descriptionMap, Collection selectedValuesList, boolean mutuallyExclusiveSelection)
    {
        mMutuallyExclusiveSelection = mutuallyExclusiveSelection;
        mDescriptionExists = false;
        // Rows follow the map's entry iteration order. For example, keys a, b and c with the
        // selection [b] give rows a, b and c, with only b checked.
        for (Iterator it = descriptionMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry)it.next();
            mValueRows.add(new ValueRow(entry.getKey(), (ValueDescriptionLabel)entry.getValue(), selectedValuesList.contains(entry.getKey())));
            // The description column is needed once any entry has a description that
            // StringCheck.isStringBlank does not treat as blank.
            if (!StringCheck.isStringBlank(((ValueDescriptionLabel)entry.getValue()).getDescriptionLabel())) {
                mDescriptionExists = true;
            }
        }
    }

    private boolean mDescriptionExists;

    public boolean isDescriptionColumnRequired()
    {
        return mDescriptionExists;
    }

    public boolean isMutuallyExclusiveSelection()
    {
        return mMutuallyExclusiveSelection;
    }

    /**
     * Indexes below zero or past the last row are ignored because getRow returns null for them.
     * Otherwise the row's flag flips, and a full data-changed event follows the row event fired by
     * setSelected.
     */
    public void toggleSelection(int rowIfIndex)
    {
        ValueRow valueRow = getRow(rowIfIndex);
        if (valueRow == null) {
            return;
        }
        setSelected(!valueRow.isSelected(), rowIfIndex);
        fireTableDataChanged();
    }

    private ValueRow getRow(int indexOfRow)
    {
        if (indexOfRow < 0 || indexOfRow >= mValueRows.size()) {
            return null;
        }
        return (ValueRow)mValueRows.get(indexOfRow);
    }

    public List getSelectedValues()
    {
        List selectedValues = new ArrayList();
        for (Iterator iter = mValueRows.iterator(); iter.hasNext();) {
            ValueRow valueRow = (ValueRow)iter.next();
            if (valueRow.isSelected()) {
                selectedValues.add(valueRow.getValue());
            }
        }
        return selectedValues;
    }

    public int getColumnCount()
    {
        return COLUMN_NAMES.length;
    }

    public int getRowCount()
    {
        return mValueRows.size();
    }

    public Class getColumnClass(int columnIndex)
    {
        switch (columnIndex) {
            case CHECKBOX_COLUMN:
                return JCheckBox.class;
            default:
                return String.class;
        }
    }

    /**
     * No cell is editable, so clicks never start an editor, and selection changes come only
     * through this model's setter methods.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        return false;
    }

    /**
     * Only the checkbox column is written, and aValue must be a Boolean there. Writes to any other
     * column are ignored.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        switch (columnIndex) {
            case CHECKBOX_COLUMN:
                setSelected(((Boolean)aValue).booleanValue(), rowIndex);
                return;
            default:
                return;
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // rowIndex is not range-checked, so an out-of-range index throws from the list. The
        // checkbox column yields a Boolean.
        ValueRow rowData = (ValueRow)mValueRows.get(rowIndex);
        switch (columnIndex) {
            case CHECKBOX_COLUMN:
                return rowData.isSelected() ? true : false;
            case VALUE_LABEL_COLUMN:
                return rowData.getValueLabel();
            case VALUE_DESCRIPTION_COLUMN:
                return rowData.getDescription();
            default:
                throw new IllegalArgumentException("Unknown column " + columnIndex);
        }
    }

    /**
     * In mutually exclusive mode, selecting a row first clears every row. For example, with A
     * selected and B not, setSelected(true, 1) leaves only B selected. Deselecting never touches
     * other rows.
     */
    final void setSelected(boolean isSelected, int rowIndex)
    {
        // unselect all rows (unless there IS no mutual exclusivity)
        if (isSelected && mMutuallyExclusiveSelection) {
            for (Iterator iter = mValueRows.iterator(); iter.hasNext();) {
                ((ValueRow)iter.next()).setSelected(false);
            }
        }
        ((ValueRow)mValueRows.get(rowIndex)).setSelected(isSelected);
        fireTableRowsUpdated(rowIndex, rowIndex);
    }

    public String getColumnName(int column)
    {
        return COLUMN_NAMES[column];
    }

    /**
     * Selecting all throws IllegalStateException in mutually exclusive mode, while clearing all is
     * always allowed.
     */
    public void setAllSelected(boolean selected)
    {
        if (selected && mMutuallyExclusiveSelection) {
            throw new IllegalStateException("Cannot select multiple elements because they are mutually exclusive");
        }
        for (Iterator iter = mValueRows.iterator(); iter.hasNext();) {
            ((ValueRow)iter.next()).setSelected(selected);
        }
        fireTableDataChanged();
    }

    /**
     * Returns true for a model with no rows, since no unselected row is found.
     */
    public boolean allSelected()
    {
        for (Iterator iter = mValueRows.iterator(); iter.hasNext();) {
            ValueRow valueRow = (ValueRow)iter.next();
            if (!valueRow.isSelected()) {
                return false;
            }
        }
        return true;
    }

}
