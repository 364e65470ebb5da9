/*
 * Defines the overview worklist table. The constructor passes the status and category maps to the
 * parent structure, then creates each column through the shared column factory or direct
 * createColumn calls, and finally builds the highlighter list once. Accession number is registered
 * as the permanent ascending sort, and the state column is reported as always visible. The only
 * highlighter is tied to the priority column.
 */
package com.syrobex.rwl.overview;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.lib.desktoputilities.table.renderers.StudyDateCellRenderer;
import com.syrobex.lib.guiutilities.table.generic.DefaultColumnVisibility;
import com.syrobex.lib.guiutilities.table.generic.TernarySortOrder;
import com.syrobex.rwl.todo.table.TodoTableCommonColumnFactory;
import com.syrobex.rwl.todo.table.TodoTableStructure;
import com.syrobex.rwl.util.LocalImageCountProvider;
import com.syrobex.rwl.util.SiteConfiguration;
import com.syrobex.rwl.util.TooltipProvider;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.rwl.util.extractors.OldestDateTimeOrderExtractor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.jdesktop.swingx.decorator.SortOrder;

public class OverviewTableStructure extends TodoTableStructure {

	/**
	 * Built once in the constructor; getHighlighters returns this same list on every call.
	 */
	private List mHighlighters;

	public OverviewTableStructure(SiteConfiguration siteConfiguration, LocalImageCountProvider localImageCountProvider, List enabledOrderStates,
			LinkedHashMap studyStatusMap, LinkedHashMap categoryMap, boolean nationalHealthServiceNumberMode) {
		super(studyStatusMap, categoryMap);

		// The columns are created before the highlighters, which are built against this structure
		// and its PRIORITY column.
		configureColumns(siteConfiguration, localImageCountProvider, enabledOrderStates, nationalHealthServiceNumberMode);
		mHighlighters = CollectionUtilities.finalList(
				createHighlighters(this, siteConfiguration)
			);
	}

	private void configureColumns(SiteConfiguration siteConfig, LocalImageCountProvider localImageCountProvider, List enabledOrderStates, boolean nationalHealthServiceNumberMode) {
		// Each factory call registers a column on this structure under its OverviewColumn key. The
		// extra arguments feed per-column options such as the allowed order states, local image
		// counts or the NHS-number age mode.
		TodoTableCommonColumnFactory order = new TodoTableCommonColumnFactory(this);
		order.createOrderStateColumn(OverviewColumn.STATE, enabledOrderStates);
		order.createImpressionColumn(OverviewColumn.IMPRESSION);
		order.createOrderPriorityColumn(OverviewColumn.PRIORITY);
		order.createImageCountColumn(OverviewColumn.IMAGE_COUNT, localImageCountProvider);
		order.createPatientNameColumn(OverviewColumn.PATIENT_NAME);
		order.createDateOfBirthColumn(OverviewColumn.DATE_OF_BIRTH);
		order.createPatientAgeColumn(OverviewColumn.PATIENT_AGE, nationalHealthServiceNumberMode);
		order.createPatientLocationColumn(OverviewColumn.PATIENT_LOCATION, mPatientLocationMapping, DefaultColumnVisibility.VISIBLE);
		// Study date is built directly: its values are Date objects taken by the
		// WorklistOrderUtils extractor, and it is shown by default and unsorted. Its tooltip
		// depends on which study date source the site configuration names.
		createColumn(OverviewColumn.STUDY_DATE, "Study Date", Date.class, WorklistOrderUtils.createStudyDateExtractor(), DefaultColumnVisibility.VISIBLE, TernarySortOrder.NOT_SORTED, new StudyDateCellRenderer(), TooltipProvider.getStudyDateTooltip(siteConfig.getStudyDateSource()));
		order.createOrganizationColumn(OverviewColumn.ORGANIZATION, siteConfig);
		order.createReferringDoctorColumn(OverviewColumn.REFERRING_DOCTOR);
		order.createSiteCodeColumn(OverviewColumn.SITE_CODE);
		order.createModalityColumn(OverviewColumn.MODALITY);
		order.createStudyDescriptionColumn(OverviewColumn.STUDY_DESCRIPTION, siteConfig);
		order.createAccessionNumColumn(OverviewColumn.ACCESSION_NUMBER);
		// Registered just after the accession number column is created, so that column already
		// exists; ascending accession order stays as a permanent sort key.
		addPermanentlySortedColumn(OverviewColumn.ACCESSION_NUMBER, SortOrder.ASCENDING);
		order.createPatientIdColumn(OverviewColumn.PATIENT_ID);
		// Hidden by default and without a tooltip. The value type comes from the
		// CompletionDateTime attribute itself, and the extractor reads that attribute from the
		// order's scheduled procedure steps.
		createColumn(OverviewColumn.COMPLETED_DATE, "Completed Date", WorklistScheduledProcedureStep.CompletionDateTime.getValueClass(), new OldestDateTimeOrderExtractor(WorklistScheduledProcedureStep.CompletionDateTime), DefaultColumnVisibility.NOT_VISIBLE, TernarySortOrder.NOT_SORTED, new StudyDateCellRenderer(), null);
		// Follows the completed date column's pattern but reads ObservationDateTime instead.
		createColumn(OverviewColumn.OBSERVATION_DATE, "Observation Date", WorklistScheduledProcedureStep.ObservationDateTime.getValueClass(), new OldestDateTimeOrderExtractor(WorklistScheduledProcedureStep.ObservationDateTime), DefaultColumnVisibility.NOT_VISIBLE, TernarySortOrder.NOT_SORTED, new StudyDateCellRenderer(), null);
		order.createRequestedDateColumn(OverviewColumn.REQUESTED_DATE_TIME);
	}

    @Override
	public Set getAlwaysVisibleColumns() {
		// A one-element set, so the state column is the only one reported as always visible.
		return Collections.singleton(OverviewColumn.STATE);
	}

    @Override
	public List getHighlighters() {
		return mHighlighters;
	}

	private static List createHighlighters(TodoTableStructure processor, SiteConfiguration siteConfiguration) {
		// A raw list of highlighter configurations filled by the inherited helper; it ends up with
		// one entry, the priority highlighter for the PRIORITY column.
		ArrayList configs = new ArrayList();
		addPriorityHighlighter(processor, siteConfiguration, configs, OverviewColumn.PRIORITY);
		return configs;
	}
}
