/*
 * Defines a roster table with one column, which is visible and sorted ascending first. Each cell
 * value is a SortableRosterEntry wrapping the row's RosterContact, and RosterCellRenderer draws
 * it.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.table.generic.DefaultColumnVisibility;
import com.syrobex.lib.guiutilities.table.generic.TernarySortOrder;

public class EntryColumnDefinition extends RosterTableStructure {
    private static final String ENTRY_TITLE = "Entry";

    public EntryColumnDefinition () {
        super();
    }

    @Override
    public void initColumns()
    {
        // The position counter post-increments, so columns added in sequence get consecutive
        // indices; this single column lands at index 0.
        int position = 0;
        addColumn(
            RosterColumns.ENTRY_INFO_COLUMN,
            position++,
            ENTRY_TITLE,
            SortableRosterEntry.class,
            createEntryExtractor(),
            new RosterCellRenderer(),
            DefaultColumnVisibility.VISIBLE,
            TernarySortOrder.FIRST_ASCENDING
        );
    }

    private static TableComparableExtractor createEntryExtractor()
    {
        // Each call builds a new SortableRosterEntry around the given contact, so the value sorted
        // and rendered is this wrapper, not the raw contact.
        return new TableComparableExtractor() {
            @Override
            public SortableRosterEntry extractComparable(RosterContact rosterItem) {
                return new SortableRosterEntry(rosterItem);
            }
        };
    }
}
