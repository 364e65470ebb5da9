/*
 * Supplies the row's Organization as the sortable value of the organization code column, casting
 * generic rows to ManageTemplateRow.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui.table;

import com.syrobex.lib.guiutilities.table.generic.ComparableExtractor;

public class TemplateOrganizationCodeExtractor implements ComparableExtractor {

    public Comparable extractValue(final ManageTemplateRow row) {
        return row.getOrganization();
    }

    @Override
    public Comparable extractValue(final Object row) {
        return extractValue((ManageTemplateRow) row);
    }

}
