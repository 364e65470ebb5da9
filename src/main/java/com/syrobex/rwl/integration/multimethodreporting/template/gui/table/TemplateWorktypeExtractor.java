/*
 * Supplies the row's template identifier as the sortable value of the work type column, casting
 * generic rows to ManageTemplateRow.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui.table;

import com.syrobex.lib.guiutilities.table.generic.ComparableExtractor;

public class TemplateWorktypeExtractor implements ComparableExtractor {

    public Comparable extractValue(final ManageTemplateRow row) {
        return row.getTemplateIdentifier();
    }

    @Override
    public Comparable extractValue(final Object row) {
        return extractValue((ManageTemplateRow) row);
    }
}
