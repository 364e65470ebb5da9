/*
 * Sets up the filter header of the history table. It installs value converters for the columns
 * whose filter values are not plain text, then registers an editor for each filterable column:
 * value choosers, text fields, or empty placeholders. The last-dictated chooser only offers ranges
 * shorter than the configured maximum, and its "All" entry is labelled with that maximum.
 * Converters must be in place before editors, because the image-count editor reads its converter
 * back from the base class.
 */
package com.syrobex.rwl.history;

import com.google.common.collect.Lists;
import com.syrobex.lib.desktoputilities.filtering.SearchDateItem;
import com.syrobex.lib.desktoputilities.table.AbstractWorklistTableFilters;
import com.syrobex.lib.desktoputilities.util.SiteCodeProvider;
import com.syrobex.lib.guiutilities.table.filterheader.ColumnFilterValueConverter;
import com.syrobex.lib.guiutilities.table.filterheader.ColumnFilterValueConverterMap;
import com.syrobex.lib.guiutilities.table.filterheader.FilterValueConverter;
import com.syrobex.lib.guiutilities.table.filterheader.ValueDescriptionLabel;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HistoryFilters extends AbstractWorklistTableFilters {
    /**
     * 24 × 30 = 720 hours.
     */
    private static final int THIRTY_DAYS_IN_HOURS = 24 * 30;
    /**
     * 24 × 7 = 168 hours.
     */
    private static final int SEVEN_DAYS_IN_HOURS = 24 * 7;
    private static final String LAST = "Last ";

    public HistoryFilters(Map priorityLabels,
                          Map organizationLabels,
                          Map modalityLabels,
                          Set organizations,
                          SiteCodeProvider siteCodeProvider,
                          long lastDictatedMaxHours,
                          LinkedHashMap patientClassLabels,
                          LinkedHashMap patientLocationLabels,
                          boolean patientAgeFilterEnabled,
                          boolean patientInsuranceEnabled) {
        // The converter map goes to the base class here. initializeFilterEditorRenderers then
        // relies on it through getConverter.
        super(createColumnFilterValueConverter(priorityLabels, patientClassLabels));
        initializeFilterEditorRenderers(priorityLabels, organizationLabels, organizations, modalityLabels,
            siteCodeProvider, lastDictatedMaxHours, patientClassLabels, patientLocationLabels, patientAgeFilterEnabled,
                patientInsuranceEnabled);
    }

    /**
     * Above 48 hours the label is in whole days, using integer division: 72 gives "Last 3 Days"
     * and 100 gives "Last 4 Days". Exactly 48 gives "Last 48 Hours".
     */
    private static String getLabel(long hours) {
        String labelString;
        if (hours > 48) {
            long label = hours / 24;
            labelString = LAST + label + " Days";
        } else {
            long label = hours;
            labelString = LAST + label + " Hours";
        }

        return labelString;
    }

    private static ColumnFilterValueConverter createColumnFilterValueConverter(
            Map priorityLabels,
            LinkedHashMap patientClassLabels) {
        ColumnFilterValueConverterMap converterMap = new ColumnFilterValueConverterMap();
        converterMap.putFilterValueConverter(HistoryColumn.PRIORITY, createWorklistPropertyKeyFilterValueConverter(priorityLabels));
        converterMap.putFilterValueConverter(HistoryColumn.IMAGE_COUNT, createImageCountFilterValueConverter());
        converterMap.putFilterValueConverter(HistoryColumn.STUDY_DATE, createDateFilterConverter(HistoryColumn.STUDY_DATE));
        converterMap.putFilterValueConverter(HistoryColumn.PATIENT_AGE, createDateFilterConverter(HistoryColumn.PATIENT_AGE));
        converterMap.putFilterValueConverter(HistoryColumn.LAST_DICTATED, createLastDictatedDateFilterConverter());
        converterMap.putFilterValueConverter(HistoryColumn.PATIENT_CLASS, createWorklistPropertyKeyFilterValueConverter(patientClassLabels));
        return converterMap;
    }

    private void initializeFilterEditorRenderers(Map priorityLabels, Map organizationLabels, Set organizations,
                                                 Map modalityLabels, SiteCodeProvider siteCodeProvider,
                                                 long lastDictatedMaxHours, LinkedHashMap patientClassLabels,
                                                 LinkedHashMap patientLocationLabels,
                                                 boolean patientAgeFilterEnabled,
                                                 boolean patientInsuranceFilterEnabled) {
        // The enabled flag is passed on, and the base class decides what a disabled age filter
        // does. The insurance filter, by contrast, is only added when its flag is set.
        addPatientAgeFilter(HistoryColumn.PATIENT_AGE, patientAgeFilterEnabled);
        addValueChooserFilter(HistoryColumn.ORGANIZATION, createOrganizationFilterEditor(HistoryColumn.ORGANIZATION,
                organizations, organizationLabels));
        addValueChooserFilter(HistoryColumn.PATIENT_LOCATION, createPatientLocationFilterEditor(
                HistoryColumn.PATIENT_LOCATION, patientLocationLabels));
        addValueChooserFilter(HistoryColumn.PATIENT_CLASS, createPatientClassFilterEditor(HistoryColumn.PATIENT_CLASS,
            patientClassLabels));
        addValueChooserFilter(HistoryColumn.PRIORITY, createPriorityFilterEditor(HistoryColumn.PRIORITY,
                priorityLabels));
        addValueChooserFilter(HistoryColumn.IMAGE_COUNT, createImageCountFilterEditor(HistoryColumn.IMAGE_COUNT,
            getConverter(HistoryColumn.IMAGE_COUNT)));
        addValueChooserFilter(HistoryColumn.MODALITY, createModalityFilterEditor(HistoryColumn.MODALITY,
                modalityLabels));
        addValueChooserFilter(HistoryColumn.SITE_CODE, createDynamicSiteFilterEditor(HistoryColumn.SITE_CODE, siteCodeProvider));
        // Study date gets the full list of search date items with ALL_DATES as its default. Last
        // dictated is built from a label map limited by the maximum hours.
        addValueChooserFilter(HistoryColumn.STUDY_DATE, createDateFilterEditor(HistoryColumn.STUDY_DATE,
            createSearchStudyDateItems(), SearchDateItem.ALL_DATES));
        addValueChooserFilter(HistoryColumn.LAST_DICTATED, createDateFilterEditor(HistoryColumn.LAST_DICTATED,
            SearchDateItem.ALL_DATES, createLastDictatedDateValueLabelMap(lastDictatedMaxHours)));
        addTextFieldFilter(HistoryColumn.STUDY_DESCRIPTION);
        addTextFieldFilter(HistoryColumn.PATIENT_NAME);
        addTextFieldFilter(HistoryColumn.PATIENT_ID);
        addTextFieldFilter(HistoryColumn.ACCESSION_NUMBER);
        addTextFieldFilter(HistoryColumn.READING_GROUP);
        addTextFieldFilter(HistoryColumn.ENTERING_ORGANIZATION);
        addTextFieldFilter(HistoryColumn.REFERRING_DOCTOR);
        if (patientInsuranceFilterEnabled) {
            addTextFieldFilter(HistoryColumn.PATIENT_INSURANCE_TYPE);
        }
        // These columns get an empty filter rather than a filter editor.
        addEmptyFieldFilter(HistoryColumn.DATE_OF_BIRTH);
        addEmptyFieldFilter(HistoryColumn.OBSERVATION_DATE);
        addEmptyFieldFilter(HistoryColumn.REQUESTED_DATE_TIME);
    }

    /**
     * The LinkedHashMap keeps the chooser in list order. Only ALL_DATES is relabelled, for example
     * 168 hours gives "All ( Last 7 Days )".
     */
    private static Map createLastDictatedDateValueLabelMap(long maxHours) {
        Collection items = createSearchLastDictatedDateItems(maxHours);
        Map map = new LinkedHashMap<>();
        for (Object item1 : items) {
            SearchDateItem item = (SearchDateItem) item1;
            String label;
            if (item.equals(SearchDateItem.ALL_DATES)) {
                label = "All ( " + getLabel(maxHours) + " )";
            } else {
                label = item.getLabel();
            }
            map.put(item, new ValueDescriptionLabel(label));
        }
        return map;
    }

    /**
     * One-way only: it renders the chosen item for display, and parsing text back always throws.
     */
    public static FilterValueConverter createLastDictatedDateFilterConverter() {
        return new FilterValueConverter() {
            @Override
            public String convertToString(List values) {
                // An empty selection and ALL_DATES both render as "", so "all" shows as no active
                // filter. More than one value, or a value that is not a SearchDateItem, is
                // rejected.
                if (values.isEmpty()) {
                    return "";
                }
                if (values.size() > 1) {
                    throw new IllegalArgumentException("We should have only one value in the " + HistoryColumn.LAST_DICTATED + " filter got values: " + values);
                }
                Object value = values.get(0);
                if (!(value instanceof SearchDateItem)) {
                    throw new IllegalArgumentException("Unsupported LAST DICTATED DATE filter value: " + value);
                }
                SearchDateItem filterValue = (SearchDateItem) value;
                if (filterValue.equals(SearchDateItem.ALL_DATES)) {
                    return "";
                }
                return filterValue.getLabel();
            }

            @Override
            public List convertFromString(String text) {
                throw new UnsupportedOperationException("convertFromString not supported for the patient o" + "rder " + "L" + "ast Dictated Date column");
            }
        };
    }


    /**
     * The hour-based items and TODAY are always offered. Each longer range is added only when the
     * maximum is strictly greater than it. Example: 168 adds 48 hours but not 7 or 30 days.
     * ALL_DATES always comes last.
     */
    private static List createSearchLastDictatedDateItems(long maxHours) {
        List searchLastDictatedDateItems = Lists.newArrayList(SearchDateItem.LAST_2_HOURS,
                SearchDateItem.LAST_6_HOURS, SearchDateItem.LAST_12_HOURS,
                SearchDateItem.LAST_24_HOURS, SearchDateItem.TODAY);
        if (maxHours > 48) {
            searchLastDictatedDateItems.add(SearchDateItem.LAST_48_HOURS);
        }
        if (maxHours > SEVEN_DAYS_IN_HOURS) {
            searchLastDictatedDateItems.add(SearchDateItem.LAST_7_DAYS);
        }
        if (maxHours > THIRTY_DAYS_IN_HOURS) {
            searchLastDictatedDateItems.add(SearchDateItem.LAST_30_DAYS);
        }
        searchLastDictatedDateItems.add(SearchDateItem.ALL_DATES);
        return searchLastDictatedDateItems;
    }
}
