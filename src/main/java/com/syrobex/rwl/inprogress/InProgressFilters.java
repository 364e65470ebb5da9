/*
 * Configures the filter header of the in-progress table. The constructor first passes a per-column
 * value-converter map to the base class. It then registers a filter editor for each filterable
 * column: value choosers for columns with fixed or provided value sets, text fields for free text,
 * and empty placeholders for the rest. Editor setup runs after the base constructor because the
 * image-count editor reads back the converter registered in that map.
 */
package com.syrobex.rwl.inprogress;

import com.syrobex.lib.desktoputilities.filtering.SearchDateItem;
import com.syrobex.lib.desktoputilities.table.AbstractWorklistTableFilters;
import com.syrobex.lib.desktoputilities.util.SiteCodeProvider;
import com.syrobex.lib.guiutilities.table.filterheader.ColumnFilterValueConverter;
import com.syrobex.lib.guiutilities.table.filterheader.ColumnFilterValueConverterMap;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class InProgressFilters extends AbstractWorklistTableFilters {

    public InProgressFilters(
        Map priorities,
        Map organizationCodeMap,
        Map modalityMap,
        Set organizations,
        SiteCodeProvider siteCodeProvider,
        LinkedHashMap patientClassMapping,
        LinkedHashMap patientLocationMapping,
        boolean patientAgeQueryImplemented,
        boolean patientInsuranceTypeSupported) {
        // The converter map is built statically because the `super` call must come first; the
        // editors are added only after it.
        super(createColumnFilterValueConverter(priorities, patientClassMapping));
        initializeFilterEditorRenderers(
            priorities,
            organizationCodeMap,
            organizations,
            modalityMap,
            siteCodeProvider,
            patientClassMapping,
            patientLocationMapping,
            patientAgeQueryImplemented,
            patientInsuranceTypeSupported);
    }

    private static ColumnFilterValueConverter createColumnFilterValueConverter(
        Map priorities,
        LinkedHashMap patientClassMapping) {
        // Only five columns get value converters. `PRIORITY` and `PATIENT_CLASS` translate values
        // through the supplied maps, while `STUDY_DATE` and `PATIENT_AGE` use date converters.
        ColumnFilterValueConverterMap converterMap = new ColumnFilterValueConverterMap();
        converterMap.putFilterValueConverter(
            InProgressColumn.PRIORITY,
            createWorklistPropertyKeyFilterValueConverter(priorities));
        converterMap.putFilterValueConverter(InProgressColumn.IMAGE_COUNT, createImageCountFilterValueConverter());
        converterMap.putFilterValueConverter(
            InProgressColumn.STUDY_DATE,
            createDateFilterConverter(InProgressColumn.STUDY_DATE));
        converterMap.putFilterValueConverter(
            InProgressColumn.PATIENT_AGE,
            createDateFilterConverter(InProgressColumn.PATIENT_AGE));
        converterMap.putFilterValueConverter(
            InProgressColumn.PATIENT_CLASS,
            createWorklistPropertyKeyFilterValueConverter(patientClassMapping));
        return converterMap;
    }

    private void initializeFilterEditorRenderers(
        Map priorities,
        Map organizationCodeMap,
        Set organizations,
        Map modalityMap,
        SiteCodeProvider siteCodeProvider,
        LinkedHashMap patientClassMapping,
        LinkedHashMap patientLocationMapping,
        boolean patientAgeQueryImplemented,
        boolean patientInsuranceTypeSupported) {
        // The flag is passed through unchanged, so the base class decides what a patient-age
        // filter looks like when the query is not implemented.
        addPatientAgeFilter(InProgressColumn.PATIENT_AGE, patientAgeQueryImplemented);
        addValueChooserFilter(
            InProgressColumn.ORGANIZATION,
            createOrganizationFilterEditor(InProgressColumn.ORGANIZATION, organizations, organizationCodeMap));
        addValueChooserFilter(InProgressColumn.PRIORITY, createPriorityFilterEditor(InProgressColumn.PRIORITY, priorities));
        // `getConverter` returns the image-count converter registered in
        // `createColumnFilterValueConverter`; removing that entry would leave this editor without
        // one.
        addValueChooserFilter(
            InProgressColumn.IMAGE_COUNT,
            createImageCountFilterEditor(InProgressColumn.IMAGE_COUNT, getConverter(InProgressColumn.IMAGE_COUNT)));
        addValueChooserFilter(InProgressColumn.MODALITY, createModalityFilterEditor(InProgressColumn.MODALITY, modalityMap));
        // Site codes come from a provider, not a fixed set, so the editor's choices can change
        // over time.
        addValueChooserFilter(InProgressColumn.SITE_CODE, createDynamicSiteFilterEditor(InProgressColumn.SITE_CODE, siteCodeProvider));
        addValueChooserFilter(
            InProgressColumn.STUDY_DATE,
            createDateFilterEditor(InProgressColumn.STUDY_DATE, createSearchStudyDateItems(), SearchDateItem.ALL_DATES));
        addValueChooserFilter(
            InProgressColumn.PATIENT_LOCATION,
            createPatientLocationFilterEditor(InProgressColumn.PATIENT_LOCATION, patientLocationMapping));
        addValueChooserFilter(
            InProgressColumn.PATIENT_CLASS,
            createPatientClassFilterEditor(InProgressColumn.PATIENT_CLASS, patientClassMapping));
        addTextFieldFilter(InProgressColumn.STUDY_DESCRIPTION);
        addTextFieldFilter(InProgressColumn.REPORTING_DOCTOR);
        addTextFieldFilter(InProgressColumn.PATIENT_NAME);
        addTextFieldFilter(InProgressColumn.PATIENT_ID);
        addTextFieldFilter(InProgressColumn.ACCESSION_NUMBER);
        addTextFieldFilter(InProgressColumn.READING_GROUP);
        addTextFieldFilter(InProgressColumn.ENTERING_ORGANIZATION);
        addTextFieldFilter(InProgressColumn.REFERRING_DOCTOR);
        // When the flag is false, no editor is registered for `PATIENT_INSURANCE_TYPE`, although
        // the match builder still defines a converter for it.
        if (patientInsuranceTypeSupported) {
            addTextFieldFilter(InProgressColumn.PATIENT_INSURANCE_TYPE);
        }
        //filter is not supported yet
        addEmptyFieldFilter(InProgressColumn.LOCK_OWNER);
        // `STATE`, `LOCAL_STATE` and `LOCK_STATE` get no `add...Filter` call at all here, unlike
        // these four placeholder columns.
        addEmptyFieldFilter(InProgressColumn.DATE_OF_BIRTH);
        addEmptyFieldFilter(InProgressColumn.OBSERVATION_DATE);
        addEmptyFieldFilter(InProgressColumn.REQUESTED_DATE_TIME);
    }
}
