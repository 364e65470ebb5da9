/*
 * Sets up the filter header of the overview table. The constructor first gives the superclass a
 * map of value converters that turn chosen filter values into strings. It then registers an editor
 * for each filterable column, ranging from value choosers and text fields to empty filters.
 * Editors that need a converter fetch it through getConverter, so the converter map has to exist
 * before they are built, which the super call ensures. The study-date chooser is shaped by the
 * query's lower limit in hours, which decides the preset ranges offered and the label of the
 * catch-all entry.
 */
package com.syrobex.rwl.overview;

import com.google.common.collect.Lists;
import com.syrobex.lib.desktoputilities.filtering.SearchDateItem;
import com.syrobex.lib.desktoputilities.table.AbstractWorklistTableFilters;
import com.syrobex.lib.desktoputilities.util.SiteCodeProvider;
import com.syrobex.lib.guiutilities.table.filterheader.ColumnFilterValueConverter;
import com.syrobex.lib.guiutilities.table.filterheader.ColumnFilterValueConverterMap;
import com.syrobex.lib.guiutilities.table.filterheader.FilterHeaderEditor;
import com.syrobex.lib.guiutilities.table.filterheader.FilterValueConverter;
import com.syrobex.lib.guiutilities.table.filterheader.ValueChooserFilterHeaderEditor;
import com.syrobex.lib.guiutilities.table.filterheader.ValueDescriptionLabel;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.rwl.todo.filtering.SearchImpressionItem;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OverviewFilters extends AbstractWorklistTableFilters {
	public OverviewFilters(Map<String, String> priorityKeyLabelMap,
			Map<String, String> organizationCodeMap,
			Map<String, String> modalityLabelMap,
			Set<String> organizations,
			SiteCodeProvider dynamicSiteCodeProvider,
			LinkedHashMap<String, String> patientLocationMap,
			final boolean isPatientAgeQueryImplemented,
			final long lowerLimitTimeInHours) {
		// The converter map is built by a static method because instance members cannot be used
		// before the super call completes.
		super(createColumnFilterValueConverter(priorityKeyLabelMap));

		initializeFilterEditorRenderers(
				priorityKeyLabelMap,
				organizationCodeMap,
				organizations,
				modalityLabelMap,
				dynamicSiteCodeProvider,
				patientLocationMap,
				isPatientAgeQueryImplemented,
				lowerLimitTimeInHours);
	}

	private static ColumnFilterValueConverter createColumnFilterValueConverter(Map<String, String> priorityKeyLabelMap) {
		ColumnFilterValueConverterMap columnFilterValueConverter = new ColumnFilterValueConverterMap();
		columnFilterValueConverter.putFilterValueConverter(OverviewColumn.IMPRESSION, createImpressionFilterValueConverter(OverviewColumn.IMPRESSION));
		columnFilterValueConverter.putFilterValueConverter(OverviewColumn.PRIORITY, createWorklistPropertyKeyFilterValueConverter(priorityKeyLabelMap));
		columnFilterValueConverter.putFilterValueConverter(OverviewColumn.IMAGE_COUNT, createImageCountFilterValueConverter());
		columnFilterValueConverter.putFilterValueConverter(OverviewColumn.STUDY_DATE, createDateFilterConverter(OverviewColumn.STUDY_DATE));
		columnFilterValueConverter.putFilterValueConverter(OverviewColumn.PATIENT_AGE, createDateFilterConverter(OverviewColumn.PATIENT_AGE));

		return columnFilterValueConverter;
	}

	private void initializeFilterEditorRenderers(Map<String, String> priorityKeyLabelMap,
			Map<String, String> organizationCodeMap,
			Set<String> organizations,
			Map<String, String> modalityLabelMap,
			SiteCodeProvider dynamicSiteCodeProvider,
			LinkedHashMap<String, String> patientLocationMap,
			final boolean isPatientAgeQueryImplemented,
			final long lowerLimitTimeInHours) {
		addValueChooserFilter(OverviewColumn.IMPRESSION, createImpressionFilterEditor(OverviewColumn.IMPRESSION));
		addPatientAgeFilter(OverviewColumn.PATIENT_AGE, isPatientAgeQueryImplemented);
		addValueChooserFilter(OverviewColumn.ORGANIZATION, createOrganizationFilterEditor(OverviewColumn.ORGANIZATION, organizations, organizationCodeMap));
		addValueChooserFilter(OverviewColumn.PATIENT_LOCATION, createPatientLocationFilterEditor(OverviewColumn.PATIENT_LOCATION, patientLocationMap));
		addValueChooserFilter(OverviewColumn.PRIORITY, createPriorityFilterEditor(OverviewColumn.PRIORITY, priorityKeyLabelMap));
		// Fetches the IMAGE_COUNT converter from the map that was passed to the super call.
		addValueChooserFilter(OverviewColumn.IMAGE_COUNT, createImageCountFilterEditor(OverviewColumn.IMAGE_COUNT, getConverter(OverviewColumn.IMAGE_COUNT)));
		addValueChooserFilter(OverviewColumn.MODALITY, createModalityFilterEditor(OverviewColumn.MODALITY, modalityLabelMap));
		addValueChooserFilter(OverviewColumn.SITE_CODE, createDynamicSiteFilterEditor(OverviewColumn.SITE_CODE, dynamicSiteCodeProvider));
		// Both the presets offered and the label of ALL_DATES come from the lower limit passed to
		// the constructor.
		addValueChooserFilter(OverviewColumn.STUDY_DATE, createDateFilterEditor(OverviewColumn.STUDY_DATE, SearchDateItem.ALL_DATES, createStudyDateValueLabelMap(lowerLimitTimeInHours)));
		addTextFieldFilter(OverviewColumn.STUDY_DESCRIPTION);
		addTextFieldFilter(OverviewColumn.PATIENT_NAME);
		addTextFieldFilter(OverviewColumn.PATIENT_ID);
		addTextFieldFilter(OverviewColumn.ACCESSION_NUMBER);
		addTextFieldFilter(OverviewColumn.REFERRING_DOCTOR);
		addEmptyFieldFilter(OverviewColumn.DATE_OF_BIRTH);
		addEmptyFieldFilter(OverviewColumn.OBSERVATION_DATE);
		addEmptyFieldFilter(OverviewColumn.REQUESTED_DATE_TIME);
	}

	/**
	 * Converts only the first selected value, since the impression chooser is mutually exclusive.
	 * An empty list or ALL_ORDERS gives an empty string, any other SearchImpressionItem gives its
	 * label, and a value of another type raises IllegalArgumentException. Parsing from a string is
	 * not supported and throws.
	 */
	private static FilterValueConverter createImpressionFilterValueConverter(final GenericTableColumn column) {
		return new FilterValueConverter() {
			@Override
			public List convertFromString(final String filterValueString) {
				throw new UnsupportedOperationException("convertFromString not supported");
			}

			@Override
			public String convertToString(final List filterValues) {
				if (filterValues.isEmpty()) {
					return "";
				}

				Object filterValue = filterValues.get(0);
				if (!(filterValue instanceof SearchImpressionItem)) {
					throw new IllegalArgumentException("Unsupported " + column + " filter value: " + filterValue);
				}

				SearchImpressionItem searchImpressionItem = (SearchImpressionItem) filterValue;
				if (SearchImpressionItem.ALL_ORDERS.equals(searchImpressionItem)) {
					return "";
				}

				return searchImpressionItem.getLabel();
			}
		};
	}

	/**
	 * Builds a single-choice editor that starts on ALL_ORDERS and lists every SearchImpressionItem
	 * in the order values() returns them, which the LinkedHashMap preserves.
	 */
	public FilterHeaderEditor createImpressionFilterEditor(final GenericTableColumn column) {
		ValueChooserFilterHeaderEditor.MutualExclusivity mutualExclusivity = new ValueChooserFilterHeaderEditor.MutualExclusivity() {
			@Override
			public Object getDefaultSelectedValue() {
				return SearchImpressionItem.ALL_ORDERS;
			}

			@Override
			public boolean isMutuallyExclusive() {
				return true;
			}
		};

		Map<Object, ValueDescriptionLabel> valueLabelMap = new LinkedHashMap<>();
		for (SearchImpressionItem item : SearchImpressionItem.values()) {
			valueLabelMap.put(item, new ValueDescriptionLabel(item.getLabel()));
		}

		return new ValueChooserFilterHeaderEditor(
				column,
				createValueChooserFilterProvider(valueLabelMap, false),
				mutualExclusivity,
				getConverter(column),
				false);
	}

	/**
	 * Above 48 hours the limit is shown in whole days by integer division, so 72 gives "Last 3
	 * Days" and 100 gives "Last 4 Days"; at 48 or less it stays in hours, so 48 gives "Last 48
	 * Hours".
	 */
	private static String getLabel(long lowerLimitTimeInHours) {
		if (lowerLimitTimeInHours > 48) {
			return "Last " + lowerLimitTimeInHours/24 + " Days";
		}
		return "Last " + lowerLimitTimeInHours + " Hours";
	}

	private static Map<Object, ValueDescriptionLabel> createStudyDateValueLabelMap(long lowerLimitTimeInHours) {
		Collection<SearchDateItem> items = createSearchStudyDateItems(lowerLimitTimeInHours);

		Map<Object, ValueDescriptionLabel> valueLabelMap = new LinkedHashMap<>();

		for (SearchDateItem item : items) {
			String label;
			// Only the catch-all entry gets a custom label naming the lower limit, such as "All (
			// Last 3 Days )" for 72 hours; the other entries keep their own labels.
			if (item.equals(SearchDateItem.ALL_DATES)) {
				label = "All ( " + getLabel(lowerLimitTimeInHours) + " )";
			} else {
				label = item.getLabel();
			}

			valueLabelMap.put(item, new ValueDescriptionLabel(label));
		}

		return valueLabelMap;
	}

	/**
	 * Always offers the 2, 6 and 12 hour presets and TODAY. It then adds each longer preset only
	 * when the lower limit strictly exceeds it, and ends with ALL_DATES. A limit of 72 yields 2h,
	 * 6h, 12h, today, 24h, 48h and all; a limit of exactly 24 leaves out the 24 hour preset.
	 */
	private static Collection<SearchDateItem> createSearchStudyDateItems(long lowerLimitTimeInHours) {
		List<SearchDateItem> items = Lists.newArrayList(
				SearchDateItem.LAST_2_HOURS,
				SearchDateItem.LAST_6_HOURS,
				SearchDateItem.LAST_12_HOURS,
				SearchDateItem.TODAY);

		if (lowerLimitTimeInHours > 24) {
			items.add(SearchDateItem.LAST_24_HOURS);
		}

		if (lowerLimitTimeInHours > 48) {
			items.add(SearchDateItem.LAST_48_HOURS);
		}

		if (lowerLimitTimeInHours > 168) {
			items.add(SearchDateItem.LAST_7_DAYS);
		}

		items.add(SearchDateItem.ALL_DATES);

		return items;
	}
}
