/*
 * Supplies the organization drop-down for the match editor. It builds the item list with the
 * sentinel first, so a new drop-down starts as unchanged, and shows each item by its display name.
 * For each edited row it also builds a field that links the row's organization to the editor's
 * result.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui;

import com.google.common.collect.Lists;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.table.ManageTemplateRow;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.tableutils.Organization;

import java.util.List;

public class OrganizationDropDown extends MatchEditorDropDown {

    /**
     * Public so that other code can recognise the "no choice" sentinel.
     */
    public static final Organization SELECT_ORGANIZATION_ITEM = Organization.createSpecial("SELECT",
            "<Select Organization>");

    public OrganizationDropDown() {
        // The helpers are static because they run before the superclass constructor finishes, when
        // no instance state exists yet.
        super(SELECT_ORGANIZATION_ITEM, createRenderer(), createItems());
    }

    private static List<?> createItems() {
        // Order is the sentinel, then the all-organizations entry, then every organization sorted
        // by display name.
        List<Organization> items = Lists.newArrayList(SELECT_ORGANIZATION_ITEM, Organization.ALL_ORGANIZATION);
        items.addAll(Organization.getValues(Organization.DISPLAY_NAME_COMPARATOR));
        return items;
    }

    private static MatchEditorDropDownStringRenderer createRenderer() {
        return new MatchEditorDropDownStringRenderer() {

            public String toString(Organization value) {
                return value.getDisplayName();
            }

            // The cast relies on createItems adding only Organization values.
            @Override
            public String toString(Object value) {
                return toString((Organization) value);
            }
        };
    }

    /**
     * The return type is narrowed to OrganizationModifiableField, so callers get the concrete
     * class without casting.
     */
    @Override
    public OrganizationModifiableField getModifiableField(final ManageTemplateRow row,
            final MatchEditorResult editorResult) {
        return new OrganizationModifiableField(row, editorResult);
    }

    /**
     * Pairs a row's organization with the editor's choice, and applyChange copies the choice to
     * the row.
     */
    public static class OrganizationModifiableField extends
            ManageTemplateMatchingMatchEditorModifiableField<Organization> {

        /**
         * The constructor is protected, so outside this package and its subclasses instances come
         * only from getModifiableField.
         */
        protected OrganizationModifiableField(ManageTemplateRow row, MatchEditorResult editorResult) {
            super(row, editorResult);
        }

        @Override
        public Organization getCurrentValue() {
            return getRow().getOrganization();
        }

        @Override
        public Organization getNewValue() {
            return getEditorResult().getOrganization();
        }

        @Override
        public void applyChange() {
            // The value is read from the editor result when this runs, not when the field was
            // created.
            getRow().setOrganization(getNewValue());
        }
    }
}
