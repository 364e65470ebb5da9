/*
 * Supplies the SCOPE column value, which is true for public quick texts and false for private
 * ones.
 */
package com.syrobex.lib.desktoputilities.quicktext.gui.table;

import com.syrobex.datamodels.worklistcommon.mmr.QuickText;
import com.syrobex.lib.guiutilities.table.generic.ComparableExtractor;

public class QuickTextScopeExtractor implements ComparableExtractor {
    public Comparable extractValue(QuickText quickText) {
        // Autoboxed to Boolean, so its string form is "true" or "false", which matches the values
        // QuickTextTable uses to filter by scope.
        return !quickText.isPrivate();
    }

    @Override
    public Comparable extractValue(Object quickText) {
        return extractValue((QuickText) quickText);
    }

    public Object extractValue_2(Object quickText) {
        return extractValue((QuickText) quickText);
    }
}
