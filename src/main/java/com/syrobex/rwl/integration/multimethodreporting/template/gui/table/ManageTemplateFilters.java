/*
 * Builds the header filters for the template table: a text field for display name, work type and
 * procedure description, a value chooser for organization and modality, and an empty filter for
 * the other columns. The chooser editors are made per instance in a field initializer, which runs
 * after the superclass constructor, so the inherited converter and provider helpers already exist
 * when it runs. configureFilters then hands every column to a FilterConfigurator and returns the
 * resulting map, which the table keeps so it can reach each column's filter.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.gui.table;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.desktoputilities.filtering.gui.FilterConfigurator;
import com.syrobex.lib.desktoputilities.table.AbstractWorklistTableFilters;
import com.syrobex.lib.guiutilities.table.filterheader.ColumnFilterValueConverterMap;
import com.syrobex.lib.guiutilities.table.filterheader.FilterHeaderEditor;
import com.syrobex.lib.guiutilities.table.filterheader.ValueChooserFilterHeaderEditor;
import com.syrobex.lib.guiutilities.table.filterheader.ValueChooserFilterHeaderEditor.MutualExclusivity;
import com.syrobex.lib.guiutilities.table.filterheader.ValueDescriptionLabel;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.tableutils.ManageTemplateTableUtils;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.tableutils.Modality;
import com.syrobex.rwl.integration.multimethodreporting.template.gui.tableutils.Organization;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ManageTemplateFilters extends AbstractWorklistTableFilters {

	private static final List ALL_HEADER_FILTERABLE_COLUMNS = CollectionUtilities.finalList(
			ManageTemplateColumn.DISPLAY_NAME, ManageTemplateColumn.WORK_TYPE,
			ManageTemplateColumn.PROCEDURE_DESCRIPTION);

	/**
	 * Keys are the columns that get a value chooser, and the same key set tells the configurator
	 * which columns are chooser columns.
	 */
	private final Map VALUE_CHOOSER_FILTER_COLUMNS = createEditorMap();

	public ManageTemplateFilters() {
		super(new ColumnFilterValueConverterMap());

		// Each column gets exactly one filter kind, and text filtering is checked first, so a
		// column in both sets would get a text field.
		for (GenericTableColumn col : (List<GenericTableColumn>) ManageTemplateColumn.values()) {
			if (ALL_HEADER_FILTERABLE_COLUMNS.contains(col)) {
				addTextFieldFilter(col, CollectionUtilities.finalList(40));
			}
			else if (VALUE_CHOOSER_FILTER_COLUMNS.containsKey(col)) {
				addValueChooserFilter(col, (FilterHeaderEditor) VALUE_CHOOSER_FILTER_COLUMNS.get(col));
			}
			else {
				addEmptyFieldFilter(col);
			}
		}
	}

	private FilterHeaderEditor createOrganizationFilterEditor() {
		final Map organizations = new LinkedHashMap();

		for (Organization org : (List<Organization>) Organization.getValues(Organization.CODE_COMPARATOR)) {
			// Organizations are added in code order, and the LinkedHashMap keeps that order for
			// the chooser list, with the any-organization entry added last.
			organizations.put(org.getCode(), new ValueDescriptionLabel(org.getCode(), org.getDisplayName()));
		}

		organizations.put(Organization.ALL_ORGANIZATION.getCode(),
				new ValueDescriptionLabel(Organization.ALL_ORGANIZATION.getCode(), "<Any>"));

		return new ValueChooserFilterHeaderEditor(ManageTemplateColumn.ORGANIZATION_CODE,
				createValueChooserFilterProvider(organizations, false), MutualExclusivity.NONE,
				getConverter(ManageTemplateColumn.ORGANIZATION_CODE), true);
	}

	public Map configureFilters(ManageTemplateTable table) {
		FilterConfigurator configurator = new FilterConfigurator(table, this, VALUE_CHOOSER_FILTER_COLUMNS.keySet());
		for (GenericTableColumn col : (List<GenericTableColumn>) ManageTemplateColumn.values()) {
			configurator.addFilter(col);
		}

		return configurator.finish();
	}

	private Map createEditorMap() {
		Map mapToCreate = new HashMap();
		mapToCreate.put(ManageTemplateColumn.ORGANIZATION_CODE, createOrganizationFilterEditor());

		Map modalitiesMap = ManageTemplateTableUtils.buildModalityMap();
		// Adds the any-modality entry to the map before the map becomes the modality chooser's
		// choices.
		modalitiesMap.put(Modality.ALL_MODALITY.getCode(), "<Any>");
		mapToCreate.put(ManageTemplateColumn.MODALITY,
				createModalityFilterEditor(ManageTemplateColumn.MODALITY, modalitiesMap));

		return CollectionUtilities.finalMap(mapToCreate);
	}
}
