/*
 * Sets up the filter header for the to-read table: which filter editor each column gets and how
 * its filter values are converted. The constructor first builds a value-converter map for the
 * priority, image-count, observation-date, patient-age and patient-class columns and passes it to
 * the base class. It then registers an editor per column (choosers, text fields or empty ones)
 * using the same lookup maps and feature flags.
 */
package com.syrobex.rwl.toread;

import com.syrobex.lib.desktoputilities.filtering.SearchDateItem;
import com.syrobex.lib.desktoputilities.table.AbstractWorklistTableFilters;
import com.syrobex.lib.desktoputilities.util.SiteCodeProvider;
import com.syrobex.lib.guiutilities.table.filterheader.ColumnFilterValueConverter;
import com.syrobex.lib.guiutilities.table.filterheader.ColumnFilterValueConverterMap;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ToReadFilters extends AbstractWorklistTableFilters {

	public ToReadFilters(final Map<String, String> priorityMap, final Map<String, String> organizationMap,
			final Map<String, String> modalityMap, final Set<String> organizationCodes, final SiteCodeProvider siteCodeProvider,
			final LinkedHashMap<String, String> patientClassMap, final LinkedHashMap<String, String> patientLocationMap,
			final boolean patientAgeFeatureValue, final boolean patientInsuranceTypeFeatureValue) {
		// The converter map is built in a static helper because it is an argument to super, where
		// no instance method can be called yet.
		super(createColumnFilterValueConverter(priorityMap, patientClassMap));

		initializeFilterEditorRenderers(priorityMap, organizationMap, organizationCodes, modalityMap, siteCodeProvider,
			patientClassMap, patientLocationMap, patientAgeFeatureValue, patientInsuranceTypeFeatureValue);
	}

	private static ColumnFilterValueConverter createColumnFilterValueConverter(final Map<String, String> priorityMap,
			final LinkedHashMap<String, String> patientClassMap) {
		final ColumnFilterValueConverterMap filterValueConverterMap = new ColumnFilterValueConverterMap();
		// Priority and patient class convert values through the same maps that are later given to
		// their chooser editors, so the offered choices and the converted values come from one
		// source.
		filterValueConverterMap.putFilterValueConverter(ToReadColumn.PRIORITY,
			createWorklistPropertyKeyFilterValueConverter(priorityMap));
		filterValueConverterMap.putFilterValueConverter(ToReadColumn.IMAGE_COUNT, createImageCountFilterValueConverter());
		filterValueConverterMap.putFilterValueConverter(ToReadColumn.OBSERVATION_DATE,
			createDateFilterConverter(ToReadColumn.OBSERVATION_DATE));
		filterValueConverterMap.putFilterValueConverter(ToReadColumn.PATIENT_AGE,
			createDateFilterConverter(ToReadColumn.PATIENT_AGE));
		filterValueConverterMap.putFilterValueConverter(ToReadColumn.PATIENT_CLASS,
			createWorklistPropertyKeyFilterValueConverter(patientClassMap));
		return filterValueConverterMap;
	}

	private void initializeFilterEditorRenderers(final Map<String, String> priorityMap, final Map<String, String> organizationMap,
			final Set<String> organizationCodes, final Map<String, String> modalityMap, final SiteCodeProvider siteCodeProvider,
			final LinkedHashMap<String, String> patientClassMap, final LinkedHashMap<String, String> patientLocationMap,
			final boolean patientAgeFeatureValue, final boolean patientInsuranceTypeFeatureValue) {

		// The feature flag is passed on rather than checked here, so this call runs whether or not
		// patient age is enabled.
		addPatientAgeFilter(ToReadColumn.PATIENT_AGE, patientAgeFeatureValue);

		addValueChooserFilter(ToReadColumn.ORGANIZATION, createOrganizationFilterEditor(ToReadColumn.ORGANIZATION,
				organizationCodes, organizationMap));
		addValueChooserFilter(ToReadColumn.PATIENT_LOCATION,
			createPatientLocationFilterEditor(ToReadColumn.PATIENT_LOCATION, patientLocationMap));
		addValueChooserFilter(ToReadColumn.PATIENT_CLASS,
			createPatientClassFilterEditor(ToReadColumn.PATIENT_CLASS, patientClassMap));
		addValueChooserFilter(ToReadColumn.PRIORITY, createPriorityFilterEditor(ToReadColumn.PRIORITY, priorityMap));
		// getConverter reads back the image-count converter placed in the map given to super, so
		// this step depends on that map having been passed first.
		addValueChooserFilter(ToReadColumn.IMAGE_COUNT, createImageCountFilterEditor(ToReadColumn.IMAGE_COUNT,
				getConverter(ToReadColumn.IMAGE_COUNT)));
		addValueChooserFilter(ToReadColumn.MODALITY, createModalityFilterEditor(ToReadColumn.MODALITY, modalityMap));
		addValueChooserFilter(ToReadColumn.SITE_CODE,
			createDynamicSiteFilterEditor(ToReadColumn.SITE_CODE, siteCodeProvider));
		// The observation-date chooser is built from createSearchStudyDateItems together with
		// SearchDateItem.ALL_DATES.
		addValueChooserFilter(ToReadColumn.OBSERVATION_DATE, createDateFilterEditor(ToReadColumn.OBSERVATION_DATE,
				createSearchStudyDateItems(), SearchDateItem.ALL_DATES));

		addTextFieldFilter(ToReadColumn.STUDY_DESCRIPTION);
		addTextFieldFilter(ToReadColumn.REPORTING_DOCTOR);
		addTextFieldFilter(ToReadColumn.PATIENT_NAME);
		addTextFieldFilter(ToReadColumn.PATIENT_ID);
		addTextFieldFilter(ToReadColumn.ACCESSION_NUMBER);
		addTextFieldFilter(ToReadColumn.READING_GROUP);
		addTextFieldFilter(ToReadColumn.ENTERING_ORGANIZATION);
		addTextFieldFilter(ToReadColumn.REFERRING_DOCTOR);

		// When the flag is false no filter of any kind is added for the insurance-type column,
		// unlike the columns below, which get an explicit empty one.
		if (patientInsuranceTypeFeatureValue) {
			addTextFieldFilter(ToReadColumn.PATIENT_INSURANCE_TYPE);
		}

		// add no editors for these columns
		addEmptyFieldFilter(ToReadColumn.DUE_IN);
		addEmptyFieldFilter(ToReadColumn.LOCK_OWNER);
		addEmptyFieldFilter(ToReadColumn.DATE_OF_BIRTH);
		addEmptyFieldFilter(ToReadColumn.ACTUAL_OBSERVATION_DATE);
		addEmptyFieldFilter(ToReadColumn.COMPLETED_DATE);
		addEmptyFieldFilter(ToReadColumn.REQUESTED_DATE_TIME);
	}
}
