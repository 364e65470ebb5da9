/*
 * Builds a criteria panel once, on the first call of getSearchCriteriaPanel, and reports the
 * attribute names of its rows to a subclass. createPanel seeds the panel with rows matched from
 * the given names, listens for changes of the rows property, and wraps the panel under a
 * three-column header. Subclasses supply getAttributeName, which is used both for the initial
 * matching and for the reports, and handleSearchAttributesChanged, which receives those reported
 * names.
 */
package GuiUtilities.Util;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Builds a {@link SearchCriteriaPanel} whose rows are kept by attribute name: the panel starts
 * with a row for each of the given names that a definition holds, and each change of the rows
 * hands the names of the rows' attributes to {@link #handleSearchAttributesChanged}.
 */
public abstract class SearchCriteriaPanelBuilder
{
    private final List mDefinitions;
    private final List mAttributeNames;
    private final String mAttributeLabel;
    private final String mOperatorLabel;
    /**
     * Set on the first call of getSearchCriteriaPanel and returned unchanged on every later call.
     */
    private AbstractCriteriaPanel mPanel;

    /**
     * @param definitions The {@link SearchCriterionDefinition}s that the rows choose among
     * @param attributeNames The names of the attributes of the first rows
     */
    public SearchCriteriaPanelBuilder(List definitions, List attributeNames, String attributeLabel, String operatorLabel)
    {
        mDefinitions = definitions;
        // A null list becomes empty, so createInitialRows then yields no rows.
        mAttributeNames = attributeNames == null ? new ArrayList() : attributeNames;
        mAttributeLabel = attributeLabel;
        mOperatorLabel = operatorLabel;
    }

    public abstract String getAttributeName(Object attribute);

    public abstract void handleSearchAttributesChanged(List newAttributes);

    public AbstractCriteriaPanel getSearchCriteriaPanel()
    {
        if (mPanel == null)
        {
            mPanel = createPanel();
        }
        return mPanel;
    }

    private AbstractCriteriaPanel createPanel()
    {
        final SearchCriteriaPanel criteriaPanel = new SearchCriteriaPanel(mDefinitions, createInitialRows(), null);
        criteriaPanel.addPropertyChangeListener(SearchCriteriaPanel.PROPERTIES_ROWS, new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                // The property's new value is read as a RowValue array; the names keep row order,
                // one per row, duplicates included, so rows on attributes A and B report [name(A),
                // name(B)].
                RowValue[] rows = (RowValue[]) evt.getNewValue();
                List names = new ArrayList(rows.length);
                for (int i = 0; i < rows.length; i++)
                {
                    names.add(getAttributeName(rows[i].getAttribute()));
                }
                handleSearchAttributesChanged(names);
            }
        });
        // Only forwards reset, setRows and getRows to the inner criteria panel, which it shows in
        // its centre under the header.
        AbstractCriteriaPanel panel = new AbstractCriteriaPanel()
        {
            public void reset()
            {
                criteriaPanel.reset();
            }

            public void setRows(List rowValues)
            {
                criteriaPanel.setRows(rowValues);
            }

            public RowValue[] getRows()
            {
                return criteriaPanel.getRows();
            }
        };
        JPanel header = new JPanel(new GridLayout(1, 3, 5, 0));
        header.add(new JLabel(mAttributeLabel));
        header.add(new JLabel(mOperatorLabel));
        // Keeps the header at three equal grid columns, with the last one untitled.
        header.add(new JLabel(""));
        panel.setLayout(new BorderLayout());
        panel.add(header, BorderLayout.NORTH);
        panel.add(criteriaPanel, BorderLayout.CENTER);
        return panel;
    }

    /**
     * For each given name in order, takes the first definition whose attribute has that name and
     * adds a row with that attribute, its first operator (null if it has none) and an empty value.
     * Names that match no definition add nothing: names [size, owner] with a definition only for
     * owner give one row.
     */
    private List createInitialRows()
    {
        List rows = new ArrayList();
        for (Iterator i = mAttributeNames.iterator(); i.hasNext();)
        {
            Object name = i.next();
            for (Iterator d = mDefinitions.iterator(); d.hasNext();)
            {
                SearchCriterionDefinition def = (SearchCriterionDefinition) d.next();
                // getAttributeName is called on every definition's attribute until a match, and
                // equals is called on its result, so it must return non-null for each of them.
                if (getAttributeName(def.getAttribute()).equals(name))
                {
                    Object[] operators = def.getOperatorList();
                    rows.add(new RowValue(def.getAttribute(), operators.length > 0 ? operators[0] : null, ""));
                    // Stops at the first match, so each occurrence of a name yields at most one
                    // row, even when several definitions share that name.
                    break;
                }
            }
        }
        return rows;
    }
}
