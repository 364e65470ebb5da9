/*
 * Defines the template management table: its columns, their default visibility and sort, and a
 * filter object. The constructor registers seven columns through the inherited createColumn. Each
 * column pairs a key with a header, a value class, an extractor that reads one field from a
 * ManageTemplateRow, defaults and a title. The organization and modality columns use their own
 * renderers, and study description uses an inline one. Active is the only column given a mutator
 * factory.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui.table;

import DataStructures.CollectionUtilities;

import StringUtilities.StringCheck;

import com.syrobex.lib.desktoputilities.table.renderers.ScopeColumnRenderer;
import com.syrobex.lib.guiutilities.table.generic.ColumnDefault;
import com.syrobex.lib.guiutilities.table.generic.DefaultColumnVisibility;
import com.syrobex.lib.guiutilities.table.generic.ExtractorFactory;
import com.syrobex.lib.guiutilities.table.generic.GenericModel;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.lib.guiutilities.table.generic.GenericTableStructure;
import com.syrobex.lib.guiutilities.table.generic.IdentityExtractorFactory;
import com.syrobex.lib.guiutilities.table.generic.Mutator;
import com.syrobex.lib.guiutilities.table.generic.MutatorFactory;
import com.syrobex.lib.guiutilities.table.generic.TernarySortOrder;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.TemplateActiveExtractor;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.TemplateActiveMutator;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.tableutils.Modality;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.tableutils.Organization;

import java.awt.Component;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ManageTemplateTableStructure extends GenericTableStructure {

    private final ManageTemplateFilters mFilters;

    public ManageTemplateTableStructure() {

        // Boolean column filled from the row's isPublic value, drawn by ScopeColumnRenderer and
        // unsorted by default.
        createColumn(ManageTemplateColumn.SCOPE, "Public", Boolean.class, new IdentityExtractorFactory(new TemplateScopeExtractor()), new ColumnDefault(DefaultColumnVisibility.VISIBLE, TernarySortOrder.NOT_SORTED, null),
                "Public", new ScopeColumnRenderer());

        // Calls the nine-argument overload directly so it can pass a mutator factory. The two
        // nulls fill the renderer slot and the slot after it, in the same order the private helper
        // uses.
        createColumn(ManageTemplateColumn.ACTIVE, "Active", Boolean.class, new IdentityExtractorFactory(new TemplateActiveExtractor()), createActiveMutatorFactory(), null, null, new ColumnDefault(
                DefaultColumnVisibility.VISIBLE, TernarySortOrder.NOT_SORTED, null), "Active");

        createColumn(ManageTemplateColumn.DISPLAY_NAME, "Template", String.class, new IdentityExtractorFactory(new TemplateNameExtractor()), new ColumnDefault(DefaultColumnVisibility.VISIBLE,
                TernarySortOrder.FIRST_ASCENDING, null), "Template", null);

        // The only column hidden by default. It shows the row's template identifier, and it can be
        // hidden because it is not in the always-visible set.
        createColumn(ManageTemplateColumn.WORK_TYPE, "Work Type", String.class, new IdentityExtractorFactory(new TemplateWorktypeExtractor()), new ColumnDefault(DefaultColumnVisibility.NOT_VISIBLE,
                TernarySortOrder.FIRST_ASCENDING, null), "Work Type", null);

        createColumn(ManageTemplateColumn.ORGANIZATION_CODE, "Org Code", Organization.class, new IdentityExtractorFactory(new TemplateOrganizationCodeExtractor()), new ColumnDefault(
                DefaultColumnVisibility.VISIBLE, TernarySortOrder.FIRST_ASCENDING, null), "Organization Code", new OrganizationRenderer());

        createColumn(ManageTemplateColumn.MODALITY, "Modality", Modality.class, new IdentityExtractorFactory(new TemplateModalityExtractor()), new ColumnDefault(DefaultColumnVisibility.VISIBLE,
                TernarySortOrder.FIRST_ASCENDING, null), "Modality", new ModalityRenderer());

        createColumn(ManageTemplateColumn.PROCEDURE_DESCRIPTION, "Study Description", String.class,
                new IdentityExtractorFactory(new TemplateProcedureDescriptionExtractor()), new ColumnDefault(DefaultColumnVisibility.VISIBLE, TernarySortOrder.NOT_SORTED, null), "Study Description",
                new DefaultTableCellRenderer() {
                    // Shown in place of a blank description, the same text ModalityRenderer uses
                    // for ALL_MODALITY.
                    private final String mDefaultValue = "<Any>";

                    @Override
                    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
                            final boolean hasFocus, final int row, final int column) {
                        // Assumes the column's value is a String, as its declared class states.
                        String text = (String) value;
                        if (StringCheck.isStringBlank(text)) {
                            text = mDefaultValue;
                        }
                        return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
                    }
                });

        // Built once per structure, after the columns; getFilters hands out this same instance
        // each time.
        mFilters = new ManageTemplateFilters();

    }

    /**
     * Shortcut for columns that cannot be edited. It passes null for the mutator factory and for
     * the slot after the renderer, and moves the title to the last position the overload expects.
     */
    @SuppressWarnings("unchecked")
    private void createColumn(final GenericTableColumn column, final String headerName, final Class columnClass,
            final ExtractorFactory extractor, final ColumnDefault columnDefault, final String title, final TableCellRenderer renderer) {

        createColumn(column, headerName, columnClass, extractor, null, renderer, null, columnDefault, title);

    }

    public ManageTemplateFilters getFilters() {
        return this.mFilters;
    }

    @Override
    public Set getAlwaysVisibleColumns() {
        // Four columns that cannot be hidden; scope, work type and organization code are the ones
        // left out.
        return CollectionUtilities.finalSet(new GenericTableColumn[]{ManageTemplateColumn.DISPLAY_NAME, ManageTemplateColumn.MODALITY,
                ManageTemplateColumn.PROCEDURE_DESCRIPTION, ManageTemplateColumn.ACTIVE});
    }

    /**
     * Builds the mutators for the Active column from the table's model.
     */
    private MutatorFactory createActiveMutatorFactory() {
        return new MutatorFactory() {
            public Mutator create(final ManageTemplateModel model) {
                return new TemplateActiveMutator(model);
            }

            @Override
            public Mutator create(final GenericModel model) {
                // Narrows the generic model, so a model that is not a ManageTemplateModel throws
                // ClassCastException here.
                return this.create((ManageTemplateModel) model);
            }

        };
    }

}
