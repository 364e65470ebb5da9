/*
 * Supplies the row's template name as the sortable value of the name column, casting each generic
 * row to ManageTemplateRow first.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui.table;

import com.syrobex.lib.guiutilities.table.generic.ComparableExtractor;

public class TemplateNameExtractor implements ComparableExtractor {
    public Comparable extractValue(final ManageTemplateRow row) {
        return row.getTemplateName();
    }

    @Override
    public Comparable extractValue(final Object row) {
        return extractValue((ManageTemplateRow) row);
    }
}
