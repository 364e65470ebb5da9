/*
 * Describes the quick text table: the default SCOPE and NAME columns, the header filters for the
 * given columns, and which columns must always stay visible. Subclasses add further columns
 * through createAdditionalColumns.
 */
package com.syrobex.lib.desktoputilities.quicktext.gui.table;

import com.google.common.collect.Sets;
import com.syrobex.lib.desktoputilities.table.renderers.ScopeColumnRenderer;
import com.syrobex.lib.guiutilities.table.generic.ColumnDefault;
import com.syrobex.lib.guiutilities.table.generic.DefaultColumnVisibility;
import com.syrobex.lib.guiutilities.table.generic.GenericTableStructure;
import com.syrobex.lib.guiutilities.table.generic.IdentityExtractorFactory;
import com.syrobex.lib.guiutilities.table.generic.TernarySortOrder;

import java.util.List;
import java.util.Set;

public abstract class QuickTextTableStructure extends GenericTableStructure {
    private QuickTextFilters mFilters;
    private List mColumns;

    public QuickTextTableStructure(List columns) {
        // Stored without copying, so later changes to the caller's list affect
        // getAlwaysVisibleColumns.
        mColumns = columns;
        mFilters = new QuickTextFilters(columns);
        createDefaultColumns();
        // Called from this constructor, so a subclass override runs before the subclass's own
        // field initializers and constructor body.
        createAdditionalColumns();
    }

    public abstract void createAdditionalColumns();

    private void createDefaultColumns() {
        createColumn(QuickTextColumn.SCOPE, "Public", String.class,
            new IdentityExtractorFactory(new QuickTextScopeExtractor()), null, new ScopeColumnRenderer(), null,
            new ColumnDefault(DefaultColumnVisibility.VISIBLE, TernarySortOrder.NOT_SORTED, 25), "Public");

        // NAME is the default sort column, in ascending order.
        createColumn(QuickTextColumn.NAME, "Quick Text", String.class,
            new IdentityExtractorFactory(new QuickTextNameExtractor()), null, null, null,
            new ColumnDefault(DefaultColumnVisibility.VISIBLE, TernarySortOrder.FIRST_ASCENDING, 175), "Quick Text");
    }

    @Override
    public Set getAlwaysVisibleColumns() {
        // Every column passed to the constructor counts as always visible; a new set is built on
        // each call.
        return Sets.newHashSet(mColumns);
    }

    public QuickTextFilters getFilters() {
        return mFilters;
    }
}
