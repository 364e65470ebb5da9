/*
 * Supplies a row's active flag as the comparable value for a generic table column; the Object
 * overload casts to ManageTemplateRow, so any other row type throws ClassCastException.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui;

import com.syrobex.lib.guiutilities.table.generic.ComparableExtractor;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.table.ManageTemplateRow;

/*
 * Extracts if a row is active
 */
public class TemplateActiveExtractor implements ComparableExtractor {
    public Comparable extractValue(ManageTemplateRow row) {
        return row.getPreferenceObjects().isActive();
    }

    @Override
    public Comparable extractValue(Object row) {
        return extractValue((ManageTemplateRow) row);
    }
}
