/*
 * Supplies the row's study description as the sortable value of the description column, casting
 * each generic row to ManageTemplateRow first.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui.table;

import com.syrobex.lib.guiutilities.table.generic.ComparableExtractor;

public class TemplateProcedureDescriptionExtractor implements ComparableExtractor {

    public Comparable extractValue(final ManageTemplateRow row) {
        return row.getStudyDescription();
    }

    @Override
    public Comparable extractValue(final Object row) {
        return extractValue((ManageTemplateRow) row);
    }
}
