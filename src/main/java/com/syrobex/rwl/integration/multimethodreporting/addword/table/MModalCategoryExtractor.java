/*
 * Returns each MModalWord's category as the comparison value for the Category column, which
 * MModalWordTableStructure wires in through an IdentityExtractorFactory.
 */
package com.syrobex.rwl.integration.multimethodreporting.addword.table;

import com.syrobex.lib.guiutilities.table.generic.ComparableExtractor;
import com.syrobex.rwl.integration.multimethodreporting.addword.MModalWord;

/**
 * Extract a category for comparison in the table.
 */
public class MModalCategoryExtractor implements ComparableExtractor<MModalWord> {
    public Comparable extractValue(MModalWord a_row) {
        return a_row.getCategory();
    }
}
