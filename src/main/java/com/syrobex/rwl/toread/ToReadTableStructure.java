/*
 * Defines the columns and row highlighters of the to-read table. The constructor hands the patient
 * mappings to the superclass, creates every column in configureColumns, and only then builds the
 * highlighters. That order is needed because the due highlighters look up the DUE_IN column index,
 * which exists only after the columns are created. The highlighter list is built once and returned
 * on every getHighlighters call, and STATE is the only column kept always visible.
 */
package com.syrobex.rwl.toread;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.datamodels.worklist.WorklistUser;
import com.syrobex.lib.desktoputilities.table.renderers.StudyDateCellRenderer;
import com.syrobex.lib.guiutilities.table.generic.DefaultColumnVisibility;
import com.syrobex.lib.guiutilities.table.generic.TernarySortOrder;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.localstate.LocalState;
import com.syrobex.rwl.todo.table.AlmostDueHighlighter;
import com.syrobex.rwl.todo.table.NonDictatableHighlighter;
import com.syrobex.rwl.todo.table.OverdueHighlighter;
import com.syrobex.rwl.todo.table.TodoTableCommonColumnFactory;
import com.syrobex.rwl.todo.table.TodoTableStructure;
import com.syrobex.rwl.todo.table.renderers.DueInCellRenderer;
import com.syrobex.rwl.todo.table.renderers.StateCellRenderer;
import com.syrobex.rwl.util.DueInObject;
import com.syrobex.rwl.util.LocalImageCountProvider;
import com.syrobex.rwl.util.SiteConfiguration;
import com.syrobex.rwl.util.TooltipProvider;
import com.syrobex.rwl.util.WorklistOrderState;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.rwl.util.extractors.DueInExtractor;
import com.syrobex.rwl.util.extractors.LockOwnerPropertyExtractor;
import com.syrobex.rwl.util.extractors.OldestDateTimeOrderExtractor;
import com.syrobex.rwl.util.extractors.ReportingDoctorExtractor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.jdesktop.swingx.decorator.SortOrder;

public class ToReadTableStructure extends TodoTableStructure {
  /**
   * Built once in the constructor and never replaced.
   */
  private final List mHighlighters;

  @SuppressWarnings("PMD.ExcessiveParameterList") //Yes, there are a lot of parameters
  public ToReadTableStructure(SiteConfiguration siteConfiguration, LocalImageCountProvider imageCountProvider,
      LocalOrderStateTracker stateTracker, String currentUsername, List customStates,
      LinkedHashMap patientClassMapping, LinkedHashMap patientLocationMapping,
      boolean isPatientAgeQueryImplemented, boolean isPatientInsuranceTypeQuerySupported) {
    // configureColumns later reads mPatientClassMapping and mPatientLocationMapping, which this
    // call supplies.
    super(patientClassMapping, patientLocationMapping);

    configureColumns(siteConfiguration, imageCountProvider, stateTracker, customStates,
        isPatientAgeQueryImplemented, isPatientInsuranceTypeQuerySupported);

    // Must follow configureColumns, since createHighlighters resolves the DUE_IN column index from
    // this structure.
    mHighlighters = CollectionUtilities.finalList(createHighlighters(stateTracker, this, siteConfiguration, currentUsername));
  }

  @SuppressWarnings("PMD.GodClass")
  private void configureColumns(SiteConfiguration siteConfiguration, LocalImageCountProvider imageCountProvider,
      LocalOrderStateTracker stateTracker, List customStates,
      boolean isPatientAgeQueryImplemented, boolean isPatientInsuranceTypeQuerySupported) {

    TodoTableCommonColumnFactory factory = new TodoTableCommonColumnFactory(this);

    // custom and common columns
    factory.createOrderStateColumn(ToReadColumn.STATE, customStates,
        StateCellRenderer.noRenderOrderStatePredicate(WorklistOrderState.TO_READ));
    createColumn(ToReadColumn.LOCK_STATE, "Lock State",
        WorklistRequestedProcedure.LockState, DefaultColumnVisibility.NOT_VISIBLE,
        TernarySortOrder.NOT_SORTED, false);
    // Local state is read from the state tracker through the extractor rather than from the order
    // itself; hidden and unsorted by default.
    createColumn(ToReadColumn.LOCAL_STATE, "Local State", LocalState.class, createStateExtractor(stateTracker),
        DefaultColumnVisibility.NOT_VISIBLE, TernarySortOrder.NOT_SORTED);
    createColumn(ToReadColumn.DUE_IN, "Due In", DueInObject.class, new DueInExtractor(), new DueInCellRenderer());
    createColumn(ToReadColumn.LOCK_OWNER, "Owner", WorklistUser.class, new LockOwnerPropertyExtractor());
    factory.createOrderPriorityColumn(ToReadColumn.PRIORITY);
    factory.createPatientNameColumn(ToReadColumn.PATIENT_NAME);
    factory.createPatientClassColumn(ToReadColumn.PATIENT_CLASS, mPatientClassMapping);
    factory.createPatientLocationColumn(ToReadColumn.PATIENT_LOCATION, mPatientLocationMapping, DefaultColumnVisibility.NOT_VISIBLE);
    // Visible by default and sorted first descending; the tooltip follows the site's configured
    // study date source.
    createColumn(ToReadColumn.OBSERVATION_DATE, "Study Date", Date.class, WorklistOrderUtils.createStudyDateExtractor(),
        DefaultColumnVisibility.VISIBLE, TernarySortOrder.FIRST_DESCENDING, new StudyDateCellRenderer(),
        TooltipProvider.getStudyDateTooltip(siteConfiguration.getStudyDateSource()));
    factory.createOrganizationColumn(ToReadColumn.ORGANIZATION, siteConfiguration);
    factory.createEnteringOrganizationColumn(ToReadColumn.ENTERING_ORGANIZATION);
    factory.createSiteCodeColumn(ToReadColumn.SITE_CODE);
    factory.createModalityColumn(ToReadColumn.MODALITY);
    factory.createStudyDescriptionColumn(ToReadColumn.STUDY_DESCRIPTION, siteConfiguration);
    createColumn(ToReadColumn.REPORTING_DOCTOR, "Assigned To", String.class, new ReportingDoctorExtractor());
    factory.createAccessionNumColumn(ToReadColumn.ACCESSION_NUMBER);
    // Besides being a column, accession number is registered as a permanent ascending sort.
    addPermanentlySortedColumn(ToReadColumn.ACCESSION_NUMBER, SortOrder.ASCENDING);
    factory.createImageCountColumn(ToReadColumn.IMAGE_COUNT, imageCountProvider);
    factory.createPatientIdColumn(ToReadColumn.PATIENT_ID);
    factory.createReadingGroupColumn(ToReadColumn.READING_GROUP);
    // The capability flags from the builder decide how the age and insurance type columns are
    // created.
    factory.createPatientAgeColumn(ToReadColumn.PATIENT_AGE, isPatientAgeQueryImplemented);
    factory.createDateOfBirthColumn(ToReadColumn.DATE_OF_BIRTH);
    factory.createReferringDoctorColumn(ToReadColumn.REFERRING_DOCTOR);
    // The column class is taken from the observation attribute's value class so the column type
    // matches the extracted value; hidden and unsorted by default.
    createColumn(ToReadColumn.ACTUAL_OBSERVATION_DATE, "Observation Date",
        WorklistScheduledProcedureStep.ObservationDateTime.getValueClass(),
        new OldestDateTimeOrderExtractor(WorklistScheduledProcedureStep.ObservationDateTime),
        DefaultColumnVisibility.NOT_VISIBLE,
        TernarySortOrder.NOT_SORTED,
        new StudyDateCellRenderer(), null);
    // Built like the observation date column from the completion attribute, but with default
    // visibility and sort order.
    createColumn(ToReadColumn.COMPLETED_DATE, "Completed Date",
        WorklistScheduledProcedureStep.CompletionDateTime.getValueClass(),
        new OldestDateTimeOrderExtractor(WorklistScheduledProcedureStep.CompletionDateTime),
        new StudyDateCellRenderer());
    factory.createRequestedDateColumn(ToReadColumn.REQUESTED_DATE_TIME);
    factory.createPatientInsuranceTypeColumn(ToReadColumn.PATIENT_INSURANCE_TYPE, isPatientInsuranceTypeQuerySupported);
  }

  @Override
  public List getHighlighters() {
    return mHighlighters;
  }

  @Override
  public Set getAlwaysVisibleColumns() {
    return Collections.singleton(ToReadColumn.STATE);
  }

  /**
   * Highlighters are appended in order: priority, almost due, overdue, then non-dictatable; both
   * due highlighters use the DUE_IN column index.
   */
  private static List createHighlighters(LocalOrderStateTracker stateTracker,
      TodoTableStructure todoTable, SiteConfiguration siteConfiguration, String currentUserName) {
    List highlighters = new ArrayList();
    addPriorityHighlighter(todoTable, siteConfiguration, highlighters, ToReadColumn.PRIORITY);
    highlighters.add(new AlmostDueHighlighter(todoTable.getColumnIndex(ToReadColumn.DUE_IN)));
    highlighters.add(new OverdueHighlighter(todoTable.getColumnIndex(ToReadColumn.DUE_IN)));
    highlighters.add(new NonDictatableHighlighter(currentUserName, stateTracker));
    return highlighters;
  }
}
