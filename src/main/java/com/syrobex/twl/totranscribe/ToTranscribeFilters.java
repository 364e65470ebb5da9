/*
 * Sets up the column filters of the to-transcribe table header. Organization, priority and
 * modality get value-chooser editors built from the supplied maps and site codes. Free-text
 * columns get text-field filters, and date, age, lock and doctor columns get empty-field filters.
 * The priority map is used twice: once for the value converter given to the base class and once
 * for the priority chooser.
 */
package com.syrobex.twl.totranscribe;

import com.syrobex.lib.desktoputilities.filtering.AbstractTableFilters;
import com.syrobex.lib.guiutilities.table.filterheader.ColumnFilterValueConverter;
import com.syrobex.lib.guiutilities.table.filterheader.ColumnFilterValueConverterMap;
import com.syrobex.twl.table.ToTranscribeColumn;

import java.util.Map;
import java.util.Set;

public class ToTranscribeFilters extends AbstractTableFilters{

    /**
     * The maps and set are raw types. The priority map feeds both the converter and its editor,
     * while the site codes and sorted organizations feed only the organization editor.
     */
    public ToTranscribeFilters(Map priorityFilterMap, Map sortedOrganizations, Map modalityFilterMap,
            Set siteCodes) {
        super(createColumnFilterValueConverter(priorityFilterMap));
        initializeFilterEditorRenderers(priorityFilterMap, sortedOrganizations, siteCodes, modalityFilterMap);
    }

    private static ColumnFilterValueConverter createColumnFilterValueConverter(Map map) {
        ColumnFilterValueConverterMap columnFilterValueConverterMap = new ColumnFilterValueConverterMap();
        // Only PRIORITY is given a value converter; no other column has an entry in this map.
        columnFilterValueConverterMap.putFilterValueConverter(ToTranscribeColumn.PRIORITY,
                createWorklistPropertyKeyFilterValueConverter(map));
        return columnFilterValueConverterMap;
    }

    private void initializeFilterEditorRenderers(Map priorityFilterMap, Map organizationMap, Set siteCodes, Map modalityToIconMap) {
        // The organization chooser is built from both the site codes and the organization map.
        addValueChooserFilter(ToTranscribeColumn.ORGANIZATION,
                createOrganizationFilterEditor(ToTranscribeColumn.ORGANIZATION, siteCodes, organizationMap));
        addValueChooserFilter(ToTranscribeColumn.PRIORITY, createPriorityFilterEditor(ToTranscribeColumn.PRIORITY, priorityFilterMap));
        addValueChooserFilter(ToTranscribeColumn.MODALITY, createModalityFilterEditor(ToTranscribeColumn.MODALITY, modalityToIconMap));
        addTextFieldFilter(ToTranscribeColumn.STUDY_DESCRIPTION);
        addTextFieldFilter(ToTranscribeColumn.REPORTING_DOCTOR);
        addTextFieldFilter(ToTranscribeColumn.PATIENT_NAME);
        addTextFieldFilter(ToTranscribeColumn.PATIENT_ID);
        addTextFieldFilter(ToTranscribeColumn.ACCESSION_NUMBER);
        addTextFieldFilter(ToTranscribeColumn.ENTERING_ORGANIZATION);
        addTextFieldFilter(ToTranscribeColumn.REFERRING_DOCTOR);
        addEmptyFieldFilter(ToTranscribeColumn.LOCK_OWNER);
        addEmptyFieldFilter(ToTranscribeColumn.ACTUAL_OBSERVATION_DATE);
        addEmptyFieldFilter(ToTranscribeColumn.COMPLETED_DATE);
        addEmptyFieldFilter(ToTranscribeColumn.REQUESTED_DATE_TIME);
        addEmptyFieldFilter(ToTranscribeColumn.REPORTED_DATE_TIME);
        // REPORTING_DOCTOR also has a text-field filter above, so that column is registered with
        // two filter kinds.
        addEmptyFieldFilter(ToTranscribeColumn.REPORTING_DOCTOR);
        addEmptyFieldFilter(ToTranscribeColumn.PATIENT_AGE);
        addEmptyFieldFilter(ToTranscribeColumn.LOCK_STATE);
    }
}
