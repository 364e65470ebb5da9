/*
 * Declares the two columns of the Add Word table, each with its title, value type, comparison
 * extractor, default visibility, sort order and width, and creates the filters that
 * MModalWordTable attaches later. The default sort is by written form and then by category.
 */
package com.syrobex.rwl.integration.multimethodreporting.addword.table;

import com.google.common.collect.Sets;
import com.syrobex.lib.guiutilities.table.generic.ColumnDefault;
import com.syrobex.lib.guiutilities.table.generic.DefaultColumnVisibility;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.lib.guiutilities.table.generic.GenericTableStructure;
import com.syrobex.lib.guiutilities.table.generic.IdentityExtractorFactory;
import com.syrobex.lib.guiutilities.table.generic.TernarySortOrder;
import com.syrobex.rwl.integration.multimethodreporting.addword.Category;

import java.util.Set;

/**
 * Table structure for Add Word table.
 */
public class MModalWordTableStructure extends GenericTableStructure {

    private MModalWordFilters mFilters;

    public MModalWordTableStructure() {
        // The written form column is visible by default, is the first ascending sort key and
        // starts 150 wide.
        createColumn(MModalWordColumn.WORD,
                "Written as",
                String.class,
                new IdentityExtractorFactory(new MModalWordWrittenFormExtractor()),
                null,
                null,
                null,
                new ColumnDefault(DefaultColumnVisibility.VISIBLE, TernarySortOrder.FIRST_ASCENDING, 150),
                "Written as");

        // Values in this column are Category objects, so CategoryTableCellRenderer is supplied to
        // show their label; the column is the second ascending sort key.
        createColumn(MModalWordColumn.CLASS,
                "Category",
                Category.class,
                new IdentityExtractorFactory(new MModalCategoryExtractor()),
                null,
                new CategoryTableCellRenderer(),
                null,
                new ColumnDefault(DefaultColumnVisibility.VISIBLE, TernarySortOrder.SECOND_ASCENDING, 150),
                "Category");

        // MModalWordTable reaches these filters through getFilters in its constructor and attaches
        // them to the header.
        mFilters = new MModalWordFilters();
    }

    @Override
    public Set getAlwaysVisibleColumns() {
        // A new set is returned on each call and it holds only WORD.
        return Sets.newHashSet(MModalWordColumn.WORD);
    }

    public MModalWordFilters getFilters() {
        return mFilters;
    }
}
