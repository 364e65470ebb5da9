/*
 * Supplies the row's isPublic result as the sortable value of the scope column, casting each
 * generic row to ManageTemplateRow first.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui.table;

import com.syrobex.lib.guiutilities.table.generic.ComparableExtractor;

public class TemplateScopeExtractor implements ComparableExtractor {

    public Comparable extractValue(final ManageTemplateRow row) {
        return row.isPublic();
    }

    @Override
    public Comparable extractValue(final Object row) {
        return extractValue((ManageTemplateRow) row);
    }
}
