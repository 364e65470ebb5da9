package com.syrobex.rwl.integration.multimethodreporting.addword.table;

import com.syrobex.lib.guiutilities.table.generic.ComparableExtractor;
import com.syrobex.rwl.integration.multimethodreporting.addword.MModalWord;

/**
 * Extract the written form for comparison in the table.
 */
public class MModalWordWrittenFormExtractor implements ComparableExtractor<MModalWord> {
    /**
     * Used as the primary sort key for the Written as column.
     */
    public Comparable extractValue(MModalWord a_row) {
        return a_row.getWrittenForm();
    }
}
