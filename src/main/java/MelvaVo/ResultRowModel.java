package MelvaVo;

import com.syrobex.lib.guiutilities.table.generic.GenericModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The rows of the protocol table: one LabeledItem per rule, selected when the rule is public,
 * active when it is among the active rules. A row is changed by replacing it with a new item; a
 * change of the Active box made in the table is reported to the row filter.
 */
public class ResultRowModel implements GenericModel
{
    /**
     * Rows are replaced, never changed in place, so a LabeledItem a caller holds goes stale once
     * its row changes.
     */
    private final List rows = new ArrayList();
    private DisplayUpdateListener rowFilter;

    public LabeledItem rowAt(int index)
    {
        return (LabeledItem) rows.get(index);
    }

    public int rowCount()
    {
        return rows.size();
    }

    public List getRows()
    {
        // The live list, not a copy: changes to it change the model.
        return rows;
    }

    /**
     * Rows for the private, then the public rules (selected); those among the active rules are
     * active. A null collection adds nothing.
     */
    public void replaceRows(Collection privateRules, Collection publicRules, Collection activeRules)
    {
        // Private rows come first, then public ones. The row filter hears nothing of these rows.
        rows.clear();
        addRows(privateRules, false, activeRules);
        addRows(publicRules, true, activeRules);
    }

    private void addRows(Collection rules, boolean selected, Collection activeRules)
    {
        if (rules == null)
        {
            return;
        }
        for (Iterator it = rules.iterator(); it.hasNext();)
        {
            StudyViewDefinition rule = (StudyViewDefinition) it.next();
            // A null active collection leaves every row inactive.
            rows.add(new LabeledItem(rule, selected, activeRules != null && activeRules.contains(rule)));
        }
    }

    /**
     * Puts the rule in the row of the same UUID, keeping its flags; a rule with no row gets a new
     * unselected, inactive row.
     */
    public void updateRow(StudyViewDefinition rule)
    {
        for (int i = 0; i < rows.size(); i++)
        {
            LabeledItem row = rowAt(i);
            // Matched by UUID, so an edited rule takes over its row. The first match wins.
            if (row.getViewDefinition().getUuid().equals(rule.getUuid()))
            {
                rows.set(i, new LabeledItem(rule, row.isSelected(), row.getFlagValue()));
                return;
            }
        }
        rows.add(new LabeledItem(rule, false, false));
    }

    /** The rule in the row, which keeps its selection and takes the Active flag. */
    public void setRowValue(LabeledItem row, StudyViewDefinition rule, boolean active)
    {
        replace(row, new LabeledItem(rule, row.isSelected(), active));
    }

    public void setRowValue(LabeledItem row, StudyViewDefinition rule)
    {
        replace(row, new LabeledItem(rule, row.isSelected(), row.getFlagValue()));
    }

    /** The row's selection (the rule is public). */
    public void setRowFlag(LabeledItem row, Boolean selected)
    {
        replace(row, new LabeledItem(row.getViewDefinition(), selected.booleanValue(), row.getFlagValue()));
    }

    /**
     * The table's Active check box: the row takes the new Active flag and the row filter hears of
     * it.
     */
    public void setSelected(LabeledItem row, Boolean active)
    {
        replace(row, new LabeledItem(row.getViewDefinition(), row.isSelected(), active.booleanValue()));
        if (rowFilter != null)
        {
            // Only this setter tells the row filter, and it passes the rule of the replaced row.
            rowFilter.notifyChanged(row.getViewDefinition(), active.booleanValue());
        }
    }

    public void removeRow(LabeledItem row)
    {
        rows.remove(row);
    }

    public void clearRows()
    {
        rows.clear();
    }

    public void setRowFilter(DisplayUpdateListener rowFilter)
    {
        this.rowFilter = rowFilter;
    }

    private void replace(LabeledItem row, LabeledItem newRow)
    {
        // A row not in the list, for instance one already replaced, is left alone and nothing is
        // added.
        int index = rows.indexOf(row);
        if (index >= 0)
        {
            rows.set(index, newRow);
        }
    }
}
