package com.syrobex.rwl.history;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.datamodels.worklist.WorklistUser;
import com.syrobex.lib.desktoputilities.table.renderers.StudyDateCellRenderer;
import com.syrobex.lib.guiutilities.table.generic.DefaultColumnVisibility;
import com.syrobex.lib.guiutilities.table.generic.TernarySortOrder;
import com.syrobex.rwl.todo.table.TodoTableCommonColumnFactory;
import com.syrobex.rwl.todo.table.TodoTableStructure;
import com.syrobex.rwl.todo.table.renderers.StateCellRenderer;
import com.syrobex.rwl.util.LocalImageCountProvider;
import com.syrobex.rwl.util.SiteConfiguration;
import com.syrobex.rwl.util.TooltipProvider;
import com.syrobex.rwl.util.WorklistOrderState;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.rwl.util.extractors.LastDictatedDateExtractor;
import com.syrobex.rwl.util.extractors.LockOwnerPropertyExtractor;
import com.syrobex.rwl.util.extractors.OldestDateTimeOrderExtractor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.jdesktop.swingx.decorator.SortOrder;

public class HistoryTableStructure extends TodoTableStructure {

  /**
   * Filled once in the constructor; getHighlighters returns this same list on every call.
   */
  private List mHighlighters;

  /**
   * dictatedDateSource is what LastDictatedDateExtractor reads dates from; the panel builder
   * passes the current user name. extraStates goes to the state column.
   */
  public HistoryTableStructure(SiteConfiguration siteConfiguration,
      LocalImageCountProvider imageCountProvider,
      String dictatedDateSource,
      List extraStates,
      LinkedHashMap patientClassMapping,
      LinkedHashMap patientLocationMapping,
      boolean isPatientAgeSupported,
      boolean isPatientInsuranceTypeSupported) {

    // Must come first: configureColumns uses mPatientClassMapping and mPatientLocationMapping,
    // which are set from these arguments.
    super(patientClassMapping, patientLocationMapping);

    configureColumns(siteConfiguration, imageCountProvider, dictatedDateSource,
        extraStates, isPatientAgeSupported, isPatientInsuranceTypeSupported);
    // Built after configureColumns because the priority highlighter refers to the PRIORITY column,
    // which must already exist.
    this.mHighlighters = CollectionUtilities.finalList(createHighlighters(this, siteConfiguration));
  }

  private void configureColumns(SiteConfiguration siteConfiguration,
      LocalImageCountProvider imageCountProvider,
      String dictatedDateSource,
      List extraStates,
      boolean isPatientAgeSupported,
      boolean isPatientInsuranceTypeSupported) {

    TodoTableCommonColumnFactory columnFactory = new TodoTableCommonColumnFactory(this);

    // The state column gets extraStates and a renderer predicate built for the DICTATED state.
    columnFactory.createOrderStateColumn(HistoryColumn.STATE,
        extraStates,
        StateCellRenderer.noRenderOrderStatePredicate(WorklistOrderState.DICTATED));

    // The only column here with FIRST_DESCENDING, so the table initially sorts by newest Last
    // Dictated date.
    createColumn(HistoryColumn.LAST_DICTATED, "Last Dictated", Date.class,
        new LastDictatedDateExtractor(dictatedDateSource), DefaultColumnVisibility.VISIBLE,
        TernarySortOrder.FIRST_DESCENDING, new StudyDateCellRenderer(), null);

    columnFactory.createOrderPriorityColumn(HistoryColumn.PRIORITY);

    columnFactory.createPatientNameColumn(HistoryColumn.PATIENT_NAME);

    columnFactory.createPatientClassColumn(HistoryColumn.PATIENT_CLASS, mPatientClassMapping);

    // Patient location is created hidden by default, unlike patient class.
    columnFactory.createPatientLocationColumn(HistoryColumn.PATIENT_LOCATION, mPatientLocationMapping,
        DefaultColumnVisibility.NOT_VISIBLE);

    // The tooltip comes from the site's configured study date source, so it reflects that setting.
    createColumn(HistoryColumn.STUDY_DATE, "Study Date", Date.class,
        WorklistOrderUtils.createStudyDateExtractor(), DefaultColumnVisibility.VISIBLE,
        TernarySortOrder.NOT_SORTED, new StudyDateCellRenderer(),
        TooltipProvider.getStudyDateTooltip(siteConfiguration.getStudyDateSource()));

    columnFactory.createOrganizationColumn(HistoryColumn.ORGANIZATION, siteConfiguration);

    columnFactory.createEnteringOrganizationColumn(HistoryColumn.ENTERING_ORGANIZATION);

    columnFactory.createSiteCodeColumn(HistoryColumn.SITE_CODE);

    columnFactory.createModalityColumn(HistoryColumn.MODALITY);

    columnFactory.createStudyDescriptionColumn(HistoryColumn.STUDY_DESCRIPTION, siteConfiguration);

    columnFactory.createAccessionNumColumn(HistoryColumn.ACCESSION_NUMBER);
    // Accession number stays sorted ascending permanently, in addition to any user sort.
    addPermanentlySortedColumn(HistoryColumn.ACCESSION_NUMBER, SortOrder.ASCENDING);

    // Uses the same cached count provider that the panel's listener watches.
    columnFactory.createImageCountColumn(HistoryColumn.IMAGE_COUNT, imageCountProvider);

    columnFactory.createPatientIdColumn(HistoryColumn.PATIENT_ID);

    columnFactory.createReadingGroupColumn(HistoryColumn.READING_GROUP);

    // The support flag is handed to the factory, which decides how the age column behaves when age
    // queries are unsupported.
    columnFactory.createPatientAgeColumn(HistoryColumn.PATIENT_AGE, isPatientAgeSupported);

    columnFactory.createDateOfBirthColumn(HistoryColumn.DATE_OF_BIRTH);

    columnFactory.createReferringDoctorColumn(HistoryColumn.REFERRING_DOCTOR);

    // Completion dates use OldestDateTimeOrderExtractor over the scheduled steps'
    // CompletionDateTime, with the value class taken from that property.
    createColumn(HistoryColumn.COMPLETED_DATE, "Completed Date",
        WorklistScheduledProcedureStep.CompletionDateTime.getValueClass(),
        new OldestDateTimeOrderExtractor(WorklistScheduledProcedureStep.CompletionDateTime),
        new StudyDateCellRenderer());

    // Observation date follows the same pattern as completion date but starts hidden and unsorted.
    createColumn(HistoryColumn.OBSERVATION_DATE, "Observation Date",
        WorklistScheduledProcedureStep.ObservationDateTime.getValueClass(),
        new OldestDateTimeOrderExtractor(WorklistScheduledProcedureStep.ObservationDateTime),
        DefaultColumnVisibility.NOT_VISIBLE, TernarySortOrder.NOT_SORTED, new StudyDateCellRenderer(), null);

    columnFactory.createRequestedDateColumn(HistoryColumn.REQUESTED_DATE_TIME);

    // The lock state column starts hidden and unsorted; its last argument is false.
    createColumn(HistoryColumn.LOCK_STATE, "Lock State", WorklistRequestedProcedure.LockState,
        DefaultColumnVisibility.NOT_VISIBLE, TernarySortOrder.NOT_SORTED, false);

    createColumn(HistoryColumn.LOCK_OWNER, "Owner", WorklistUser.class,
        new LockOwnerPropertyExtractor());

    columnFactory.createPatientInsuranceTypeColumn(HistoryColumn.PATIENT_INSURANCE_TYPE,
        isPatientInsuranceTypeSupported);
  }

  @Override
  public Set getAlwaysVisibleColumns() {
    // STATE is returned as the only column the user cannot hide.
    return Collections.singleton(HistoryColumn.STATE);
  }

  @Override
  public List getHighlighters() {
    return mHighlighters;
  }

  /**
   * Adds only the priority highlighter, tied to the PRIORITY column and the site's priority
   * settings.
   */
  private static List createHighlighters(TodoTableStructure structure,
      SiteConfiguration siteConfiguration) {
    ArrayList highlighters = new ArrayList();

    addPriorityHighlighter(structure, siteConfiguration, highlighters,
        HistoryColumn.PRIORITY);

    return highlighters;
  }

}
