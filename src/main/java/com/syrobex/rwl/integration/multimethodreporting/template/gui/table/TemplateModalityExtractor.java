/*
 * Supplies the row's Modality as the sortable value of the modality column, casting each generic
 * row to ManageTemplateRow first.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui.table;

import com.syrobex.lib.guiutilities.table.generic.ComparableExtractor;

public class TemplateModalityExtractor implements ComparableExtractor {
    public Comparable extractValue(final ManageTemplateRow row) {
        return row.getModality();
    }

    @Override
    public Comparable extractValue(final Object row) {
        return extractValue((ManageTemplateRow) row);
    }
}
