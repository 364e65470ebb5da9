/*
 * Supplies the quick text's name as the sort and filter value for the NAME column.
 */
package com.syrobex.lib.desktoputilities.quicktext.gui.table;

import com.syrobex.datamodels.worklistcommon.mmr.QuickText;
import com.syrobex.lib.guiutilities.table.generic.ComparableExtractor;

public class QuickTextNameExtractor implements ComparableExtractor {
    public Comparable extractValue(QuickText quickText) {
        return quickText.getName();
    }

    @Override
    public Comparable extractValue(Object quickText) {
        return extractValue((QuickText) quickText);
    }

    /**
     * Returns the same value as extractValue, cast to Object.
     */
    public Object extractValue_2(Object quickText) {
        return extractValue((QuickText) quickText);
    }
}
