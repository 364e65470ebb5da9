/*
 * Builds filter header editors for site and body-part columns whose choosable values come from a
 * provider that is read again each time the editor asks for its value map. Both factory methods
 * work the same way: an anonymous ValueChooserFilterProvider copies the provider's values into a
 * list, sorts it, and maps each value to a label that shows the value itself. A LinkedHashMap
 * holds the result, so the sorted order is kept.
 */
package com.syrobex.lib.desktoputilities.table;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.desktoputilities.filtering.AbstractTableFilters;
import com.syrobex.lib.desktoputilities.util.BodyPartProvider;
import com.syrobex.lib.desktoputilities.util.SiteCodeProvider;
import com.syrobex.lib.guiutilities.table.filterheader.ColumnFilterValueConverter;
import com.syrobex.lib.guiutilities.table.filterheader.FilterHeaderEditor;
import com.syrobex.lib.guiutilities.table.filterheader.ValueChooserFilterHeaderEditor;
import com.syrobex.lib.guiutilities.table.filterheader.ValueChooserFilterHeaderEditor.ValueChooserFilterProvider;
import com.syrobex.lib.guiutilities.table.filterheader.ValueDescriptionLabel;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractWorklistTableFilters extends AbstractTableFilters {

	public AbstractWorklistTableFilters(ColumnFilterValueConverter converter) {
		super(converter);
	}

	public FilterHeaderEditor createDynamicSiteFilterEditor(GenericTableColumn column, final SiteCodeProvider siteCodeProvider) {
		ValueChooserFilterProvider filterProvider = new ValueChooserFilterProvider() {
			@Override
			public Map getValueLabelMap() {
				Map<String, ValueDescriptionLabel> values = new LinkedHashMap<>();
				// Sorting runs on a fresh ArrayList copy, so the provider's own collection is
				// never handed to the sort. The LinkedHashMap keeps entries in the order the sort
				// returns, and a code that appears twice ends up as a single entry.
				List<String> sortedSites = CollectionUtilities.sort(new ArrayList(siteCodeProvider.getSiteCodes()));
				for (String site : sortedSites) {
					values.put(site, new ValueDescriptionLabel(site));
				}
				return values;
			}

			@Override
			public boolean isFilteringEnabled() {
				return false;
			}
		};

		// The column's value converter is looked up through getConverter from the base filters
		// class.
		return new ValueChooserFilterHeaderEditor(column, filterProvider, ValueChooserFilterHeaderEditor.MutualExclusivity.NONE, getConverter(column), true);
	}

	public FilterHeaderEditor createDynamicBodyPartFilterEditor(GenericTableColumn column, final BodyPartProvider bodyPartProvider) {
		ValueChooserFilterProvider filterProvider = new ValueChooserFilterProvider() {
			@Override
			public Map getValueLabelMap() {
				Map<String, ValueDescriptionLabel> values = new LinkedHashMap<>();
				// Same steps as the site editor, with each body-part name used as both key and
				// label text.
				List<String> sortedBodyPartList = CollectionUtilities.sort(new ArrayList(bodyPartProvider.getBodyPartList()));
				for (String bodyPart : sortedBodyPartList) {
					values.put(bodyPart, new ValueDescriptionLabel(bodyPart));
				}
				return values;
			}

			@Override
			public boolean isFilteringEnabled() {
				return false;
			}
		};

		return new ValueChooserFilterHeaderEditor(column, filterProvider, ValueChooserFilterHeaderEditor.MutualExclusivity.NONE, getConverter(column), true);
	}
}
