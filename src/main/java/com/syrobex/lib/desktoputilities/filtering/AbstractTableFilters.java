/*
 * Collects filter header editor and renderer pairs for a table's columns, and offers factories for
 * value-chooser editors and display converters. Each add method stores an editor as the key with a
 * matching renderer, whose converter comes from the shared ColumnFilterValueConverter. The create
 * methods build value-to-label maps in insertion order and wrap them in a
 * ValueChooserFilterProvider. The static converters built here only turn selected values into
 * display text; their convertFromString throws UnsupportedOperationException.
 */
package com.syrobex.lib.desktoputilities.filtering;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.desktoputilities.util.WorklistPropertyKey;
import com.syrobex.lib.guiutilities.table.filterheader.ColumnFilterValueConverter;
import com.syrobex.lib.guiutilities.table.filterheader.FilterHeaderEditor;
import com.syrobex.lib.guiutilities.table.filterheader.FilterValueConverter;
import com.syrobex.lib.guiutilities.table.filterheader.NoFilterHeaderEditor;
import com.syrobex.lib.guiutilities.table.filterheader.NoFilterHeaderRenderer;
import com.syrobex.lib.guiutilities.table.filterheader.TextFieldFilterHeaderEditor;
import com.syrobex.lib.guiutilities.table.filterheader.TextFieldFilterHeaderRenderer;
import com.syrobex.lib.guiutilities.table.filterheader.ValueChooserFilterHeaderEditor;
import com.syrobex.lib.guiutilities.table.filterheader.ValueChooserFilterHeaderEditor.MutualExclusivity;
import com.syrobex.lib.guiutilities.table.filterheader.ValueChooserFilterHeaderEditor.ValueChooserFilterProvider;
import com.syrobex.lib.guiutilities.table.filterheader.ValueChooserFilterHeaderRenderer;
import com.syrobex.lib.guiutilities.table.filterheader.ValueDescriptionLabel;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public abstract class AbstractTableFilters {

    /**
     * Keyed by editor using the editors' own equality. Being a HashMap, it does not keep the order
     * in which filters were added.
     */
    private final Map mFilterHeaderEditorRendererMap = new HashMap();
    private final ColumnFilterValueConverter mColumnFilterValueConverter;

    public AbstractTableFilters(ColumnFilterValueConverter converter) {
        mColumnFilterValueConverter = converter;
    }

    public Map getFilterHeaderEditorRendererMap() {
        // Read-only view backed by the live map, so later additions are visible to anyone holding
        // the view.
        return Collections.unmodifiableMap(mFilterHeaderEditorRendererMap);
    }

    public ColumnFilterValueConverter getColumnFilterValueConverter() {
        return mColumnFilterValueConverter;
    }

    public FilterValueConverter getConverter(GenericTableColumn column) {
        return mColumnFilterValueConverter.getConverter(column);
    }

    public void addValueChooserFilter(GenericTableColumn column, FilterHeaderEditor editor) {
        // The caller supplies the editor, for example from a create method below. Only the
        // renderer is built here, from the column's registered converter, which need not be the
        // converter the editor holds.
        mFilterHeaderEditorRendererMap.put(editor, new ValueChooserFilterHeaderRenderer(mColumnFilterValueConverter.getConverter(column)));
    }

    public void addTextFieldFilter(GenericTableColumn column, List autoCompletionValues) {
        FilterValueConverter converter = mColumnFilterValueConverter.getConverter(column);
        mFilterHeaderEditorRendererMap.put(new TextFieldFilterHeaderEditor(column, autoCompletionValues),
                new TextFieldFilterHeaderRenderer(converter));
    }

    public void addTextFieldFilter(GenericTableColumn column) {
        // Uses an empty, immutable completion list.
        addTextFieldFilter(column, Collections.emptyList());
    }

    public void addEmptyFieldFilter(GenericTableColumn column) {
        mFilterHeaderEditorRendererMap.put(new NoFilterHeaderEditor(column), new NoFilterHeaderRenderer());
    }

    public FilterHeaderEditor createOrganizationFilterEditor(GenericTableColumn column,
            Set cborOrganizationFilterValues, Map orgNames) {
        // LinkedHashMap keeps the chooser entries in the set's iteration order. Codes missing from
        // orgNames are labelled with the code itself.
        Map valueLabelMap = new LinkedHashMap();

        for (Iterator iter = cborOrganizationFilterValues.iterator(); iter.hasNext();) {
            String orgCode = (String) iter.next();
            String orgName = (String) orgNames.get(orgCode);
            if (orgName == null) {
                orgName = orgCode;
            }
            valueLabelMap.put(orgCode, new ValueDescriptionLabel(orgCode, orgName));
        }

        return new ValueChooserFilterHeaderEditor(column, createValueChooserFilterProvider(valueLabelMap, false),
                MutualExclusivity.NONE, getConverter(column), true);
    }

    public FilterHeaderEditor createPatientLocationFilterEditor(GenericTableColumn column, LinkedHashMap locationCodes) {
        Map enumerationValueLabelMap = new LinkedHashMap();
        // Values are the location codes in the given map's order, and a null name falls back to
        // the code. This is the only chooser in this class built with filtering enabled on its
        // provider.
        for (Iterator iter = locationCodes.entrySet().iterator(); iter.hasNext();) {
            Entry entry = (Entry) iter.next();
            String code = (String) entry.getKey();
            String name = (String) entry.getValue();

            if (name == null) {
                name = code;
            }
            enumerationValueLabelMap.put(code, new ValueDescriptionLabel(code, name));
        }

        return new ValueChooserFilterHeaderEditor(column, createValueChooserFilterProvider(enumerationValueLabelMap,
                true), MutualExclusivity.NONE, getConverter(column), true);
    }

    public FilterHeaderEditor createPatientClassFilterEditor(GenericTableColumn column,
            LinkedHashMap patientClassCodes) {
        LinkedHashMap valueLabelMap = new LinkedHashMap();

        for (Iterator iter = patientClassCodes.entrySet().iterator(); iter.hasNext();) {
            Entry entry = (Entry) iter.next();
            WorklistPropertyKey worklistPropertyKey = (WorklistPropertyKey) entry.getValue();

            // Unlike the other editors, a missing property is an error rather than a fallback; the
            // message names the key that had none.
            if (worklistPropertyKey == null) {
                throw new IllegalStateException("Patient class property should never be null."
                        + " Was null for patient class " + entry.getKey());
            }

            // The chooser value is the property's code, not the map key. Two keys whose properties
            // share a code collapse into one entry, and the later label wins.
            String patientClassCode = worklistPropertyKey.getCode();
            String patientClassName = worklistPropertyKey.getHumanReadableCode();

            if (patientClassName == null) {
                patientClassName = patientClassCode;
            }
            valueLabelMap.put(patientClassCode, new ValueDescriptionLabel(patientClassCode, patientClassName));
        }

        return new ValueChooserFilterHeaderEditor(column, createValueChooserFilterProvider(valueLabelMap, false),
                MutualExclusivity.NONE, getConverter(column), true);
    }

    public FilterHeaderEditor createModalityFilterEditor(GenericTableColumn column, Map modalityFilterValues) {
        Map valueLabelMap = new LinkedHashMap();
        for (Iterator modalities = modalityFilterValues.entrySet().iterator(); modalities.hasNext();) {
            Entry modality = (Entry) modalities.next();
            // Keys become chooser values and must be Strings for the label cast. A null
            // description is passed through unchanged.
            valueLabelMap
                    .put(modality.getKey(), new ValueDescriptionLabel((String) modality.getKey(), (String) modality.getValue()));
        }

        return new ValueChooserFilterHeaderEditor(column, createValueChooserFilterProvider(valueLabelMap, false),
                MutualExclusivity.NONE, getConverter(column), true);
    }

    public FilterHeaderEditor createPriorityFilterEditor(GenericTableColumn column, Map priorities) {
        Map valueLabelMap = new LinkedHashMap();
        for (Iterator iter = priorities.entrySet().iterator(); iter.hasNext();) {
            Entry entry = (Entry) iter.next();
            // The chooser value is the map key, while the label comes from the property's code and
            // readable code. A null property throws NullPointerException here.
            valueLabelMap.put(entry.getKey(), new ValueDescriptionLabel(((WorklistPropertyKey) entry.getValue()).getCode(),
                    ((WorklistPropertyKey) entry.getValue()).getHumanReadableCode()));
        }

        return new ValueChooserFilterHeaderEditor(column, createValueChooserFilterProvider(valueLabelMap, false),
                MutualExclusivity.NONE, getConverter(column), true);
    }

    public FilterHeaderEditor createImageCountFilterEditor(GenericTableColumn column, FilterValueConverter converter) {
        Map valueLabelMap = new LinkedHashMap();
        // Offers a single choice. Selecting it yields Boolean.TRUE, which
        // createImageCountFilterValueConverter renders as "With Images".
        valueLabelMap.put(Boolean.TRUE, new ValueDescriptionLabel("Hide Orders Without Images"));

        // Uses the converter passed in rather than the one registered for the column.
        return new ValueChooserFilterHeaderEditor(column, createValueChooserFilterProvider(valueLabelMap, false),
                MutualExclusivity.NONE, converter, false);
    }

    public FilterHeaderEditor createDateFilterEditor(GenericTableColumn column,
            Collection filterDateItems, SearchDateItem defaultValue) {
        Map valueLabelMap = createDateValueLabelMap(filterDateItems);

        return createDateFilterEditor(column, defaultValue, valueLabelMap);
    }

    public FilterHeaderEditor createDateFilterEditor(GenericTableColumn column,
            final SearchDateItem defaultSelectedFilterValue, Map valueLabelMap) {
        // Marks the choices as mutually exclusive and reports the given item as the default
        // selection.
        MutualExclusivity mutualExclusivity = new MutualExclusivity() {

            public Object getDefaultSelectedValue() {
                return defaultSelectedFilterValue;
            }

            public boolean isMutuallyExclusive() {
                return true;
            }
        };

        return new ValueChooserFilterHeaderEditor(column, createValueChooserFilterProvider(valueLabelMap, false),
                mutualExclusivity, getConverter(column), false);
    }

    private Map createDateValueLabelMap(Collection filterDateItems) {
        Map valueLabelMap = new LinkedHashMap();
        for (Iterator iter = filterDateItems.iterator(); iter.hasNext();) {
            SearchDateItem dateItem = (SearchDateItem) iter.next();
            // Each item is the value and key, and its label shows only the item's label text;
            // equal items collapse into one entry.
            valueLabelMap.put(dateItem, new ValueDescriptionLabel(dateItem.getLabel()));
        }
        return valueLabelMap;
    }

    /**
     * Returns the caller's map itself, not a copy, so later changes to that map show through the
     * provider.
     */
    public static ValueChooserFilterProvider createValueChooserFilterProvider(final Map valueDescriptionMap,
            final boolean isFilteringEnabled) {
        return new ValueChooserFilterProvider() {

            public Map getValueLabelMap() {
                return valueDescriptionMap;
            }

            public boolean isFilteringEnabled() {
                return isFilteringEnabled;
            }
        };
    }

    public static FilterValueConverter createDateFilterConverter(final GenericTableColumn column) {
        return new FilterValueConverter() {

            // Only the first selected value counts. An empty selection or ALL_DATES gives the
            // empty string, any other SearchDateItem gives its label, and anything else raises
            // IllegalArgumentException.
            public String convertToString(List filterValues) {
                if (filterValues.isEmpty()) {
                    return "";
                }

                Object filterValue = filterValues.get(0);
                if (!(filterValue instanceof SearchDateItem)) {
                    throw new IllegalArgumentException("Unsupported " + column + " filter value: " + filterValue);
                }

                SearchDateItem dateItem = (SearchDateItem) filterValue;
                if (SearchDateItem.ALL_DATES.equals(dateItem)) {
                    return "";
                }

                return dateItem.getLabel();
            }

            public List convertFromString(String valueStringList) {
                throw new UnsupportedOperationException("convertFromString not supported for the " + column + " column");
            }
        };
    }

    public static FilterValueConverter createWorklistPropertyKeyFilterValueConverter(final Map codePropertyMap) {
        return new FilterValueConverter() {

            private static final String SEPARATOR = "/";

            public List convertFromString(String valueString) {
                throw new UnsupportedOperationException("convertFromString not supported");
            }

            public String convertToString(List filterValues) {
                String convertedFilterValues = "";

                // Example: values whose readable codes are X and Y build "X/Y/", then the trailing
                // separator is cut to give "X/Y". An empty list stays "".
                for (Iterator iter = filterValues.iterator(); iter.hasNext();) {
                    Object modalityTypeFilterValue = iter.next();
                    // Values are looked up by their toString text, and a miss falls back to
                    // WorklistPropertyKey.buildUnknownWorklistPropertyKey with that text.
                    WorklistPropertyKey worklistPropertyKey = (WorklistPropertyKey) codePropertyMap.get(modalityTypeFilterValue.toString());

                    if (worklistPropertyKey == null) {
                        worklistPropertyKey = WorklistPropertyKey.buildUnknownWorklistPropertyKey(modalityTypeFilterValue.toString());
                    }

                    convertedFilterValues += worklistPropertyKey.getHumanReadableCode() + SEPARATOR;
                }
                if (convertedFilterValues.endsWith(SEPARATOR)) {
                    convertedFilterValues = convertedFilterValues.substring(0, convertedFilterValues.length() - 1);
                }
                return convertedFilterValues;
            }
        };
    }

    public static FilterValueConverter createImageCountFilterValueConverter() {
        return new FilterValueConverter() {

            public List convertFromString(String valueString) {
                throw new UnsupportedOperationException("convertFromString not supported");
            }

            // Accepts only an empty list or a first value of Boolean.TRUE, matching the single
            // TRUE choice the image-count editor offers. FALSE or a non-Boolean value raises
            // IllegalArgumentException.
            public String convertToString(List filterValues) {
                if (filterValues.isEmpty()) {
                    return "";
                }

                Object filterValue = filterValues.get(0);
                if (!(filterValue instanceof Boolean)) {
                    throw new IllegalArgumentException("IMAGE COUNT filter value requires Boolean value, not "
                            + filterValue + " of class " + filterValue.getClass());
                }

                Boolean hideEmptyOrders = (Boolean) filterValue;
                if (!hideEmptyOrders.booleanValue()) {
                    throw new IllegalArgumentException("Unsupported image count filter: " + hideEmptyOrders);
                }

                return "With Images";
            }
        };
    }

    public static Collection createSearchStudyDateItems() {
        // Date choices in display order, starting with ALL_DATES, which the date converter turns
        // into an empty filter string.
        return CollectionUtilities.finalList(new SearchDateItem[] { SearchDateItem.ALL_DATES, SearchDateItem.TODAY,
                SearchDateItem.LAST_12_HOURS, SearchDateItem.LAST_24_HOURS, SearchDateItem.LAST_48_HOURS,
                SearchDateItem.LAST_7_DAYS, SearchDateItem.LAST_30_DAYS, SearchDateItem._60_TO_90_DAYS,
                SearchDateItem.OVER_30_DAYS });
    }

    public void addPatientAgeFilter(GenericTableColumn column, boolean patientAgeFilterEnabled) {
        // When disabled, the column still gets a header pair, but one that offers no filter.
        if (patientAgeFilterEnabled) {
            // Reuses the single-choice date chooser with the age items and preselects ALL_DATES.
            addValueChooserFilter(column, createDateFilterEditor(column, createSearchPatientAgeItems(),
                    SearchDateItem.ALL_DATES));
        } else {
            addEmptyFieldFilter(column);
        }
    }

    public static Collection createSearchPatientAgeItems() {
        // Age choices for addPatientAgeFilter, in display order.
        return CollectionUtilities.finalList(new SearchDateItem[] { SearchDateItem.ALL_AGES,
                SearchDateItem.UNDER_18_YEARS, SearchDateItem.OVER_18_YEARS });
    }

}
