package com.syrobex.rwl.inprogress;

import static DataStructures.CollectionUtilities.finalList;
import static com.syrobex.lib.guiutilities.table.generic.DefaultColumnVisibility.NOT_VISIBLE;
import static com.syrobex.lib.guiutilities.table.generic.DefaultColumnVisibility.VISIBLE;
import static com.syrobex.lib.guiutilities.table.generic.TernarySortOrder.FIRST_DESCENDING;
import static com.syrobex.lib.guiutilities.table.generic.TernarySortOrder.NOT_SORTED;
import static com.syrobex.rwl.inprogress.InProgressColumn.*;
import static com.syrobex.rwl.todo.table.renderers.StateCellRenderer.noRenderOrderStatePredicate;
import static java.util.Collections.singleton;

import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.datamodels.worklist.WorklistUser;
import com.syrobex.lib.desktoputilities.table.renderers.StudyDateCellRenderer;
import com.syrobex.rwl.localstate.LocalOrderStateTracker;
import com.syrobex.rwl.localstate.LocalState;
import com.syrobex.rwl.todo.table.NonDictatableHighlighter;
import com.syrobex.rwl.todo.table.TodoTableCommonColumnFactory;
import com.syrobex.rwl.todo.table.TodoTableStructure;
import com.syrobex.rwl.util.LocalImageCountProvider;
import com.syrobex.rwl.util.SiteConfiguration;
import com.syrobex.rwl.util.TooltipProvider;
import com.syrobex.rwl.util.WorklistOrderState;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.rwl.util.extractors.LockOwnerPropertyExtractor;
import com.syrobex.rwl.util.extractors.OldestDateTimeOrderExtractor;
import com.syrobex.rwl.util.extractors.ReportingDoctorExtractor;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.jdesktop.swingx.decorator.SortOrder;

public class InProgressTableStructure extends TodoTableStructure {

    /**
     * Assigned once in the constructor, wrapped by finalList, and returned as is by
     * getHighlighters, so every caller gets this same list.
     */
    private List mHighlighters;

    public InProgressTableStructure(SiteConfiguration siteConfig, LocalImageCountProvider localImageCountProvider,
                                    LocalOrderStateTracker localOrderStateTracker, String userId,
                                    List orderStates, LinkedHashMap patientClasses,
                                    LinkedHashMap patientLocations, boolean hasPatientAge,
                                    boolean hasInsuranceType) {
        super(patientClasses, patientLocations);
        configureColumns(siteConfig, localImageCountProvider, localOrderStateTracker,
                         orderStates, hasPatientAge, hasInsuranceType);
        // Runs after configureColumns and passes this structure itself, so the priority
        // highlighter is built against a table whose PRIORITY column already exists.
        mHighlighters = finalList(createHighlighters(localOrderStateTracker, this, siteConfig, userId));
    }

    /**
     * Each column pairs an InProgressColumn key with a header, value type and extractor. Columns
     * with no visibility or sort given use the defaults of createColumn or of the factory.
     */
    private void configureColumns(SiteConfiguration siteConfig, LocalImageCountProvider localImageCountProvider,
                                  LocalOrderStateTracker localOrderStateTracker, List orderStates,
                                  boolean hasPatientAge, boolean hasInsuranceType) {
        TodoTableCommonColumnFactory columnFactory = new TodoTableCommonColumnFactory(this);
        // The state column receives the order states it can show and a predicate built for the
        // IN_PROGRESS state, which is shared with the to-do table renderers.
        columnFactory.createOrderStateColumn(STATE, orderStates, noRenderOrderStatePredicate(WorklistOrderState.IN_PROGRESS));
        // Hidden and unsorted by default. Its type comes from the LockState field of
        // WorklistRequestedProcedure rather than from a class.
        createColumn(LOCK_STATE, "Lock State", WorklistRequestedProcedure.LockState, NOT_VISIBLE, NOT_SORTED, false);
        // Values are read from the local order state tracker through the inherited
        // createStateExtractor, so this column follows local changes rather than server data.
        createColumn(LOCAL_STATE, "Local State", LocalState.class, createStateExtractor(localOrderStateTracker), NOT_VISIBLE, NOT_SORTED);
        createColumn(LOCK_OWNER, "Owner", WorklistUser.class, new LockOwnerPropertyExtractor());
        columnFactory.createOrderPriorityColumn(PRIORITY);
        columnFactory.createPatientNameColumn(PATIENT_NAME);
        columnFactory.createPatientClassColumn(PATIENT_CLASS, mPatientClassMapping);
        columnFactory.createPatientLocationColumn(PATIENT_LOCATION, mPatientLocationMapping, NOT_VISIBLE);
        // The only column here given an initial sort, FIRST_DESCENDING. Its tooltip text depends
        // on where the site configuration takes the study date from.
        createColumn(STUDY_DATE, "Study Date", Date.class, WorklistOrderUtils.createStudyDateExtractor(), VISIBLE, FIRST_DESCENDING,
                     new StudyDateCellRenderer(), TooltipProvider.getStudyDateTooltip(siteConfig.getStudyDateSource()));
        columnFactory.createOrganizationColumn(ORGANIZATION, siteConfig);
        columnFactory.createEnteringOrganizationColumn(ENTERING_ORGANIZATION);
        columnFactory.createSiteCodeColumn(SITE_CODE);
        columnFactory.createModalityColumn(MODALITY);
        columnFactory.createStudyDescriptionColumn(STUDY_DESCRIPTION, siteConfig);
        createColumn(REPORTING_DOCTOR, "Assigned To", String.class, new ReportingDoctorExtractor());
        columnFactory.createAccessionNumColumn(ACCESSION_NUMBER);
        // Registers ascending accession number as a permanent sort column as soon as that column
        // is created.
        addPermanentlySortedColumn(ACCESSION_NUMBER, SortOrder.ASCENDING);
        columnFactory.createImageCountColumn(IMAGE_COUNT, localImageCountProvider);
        columnFactory.createPatientIdColumn(PATIENT_ID);
        columnFactory.createReadingGroupColumn(READING_GROUP);
        // The hasPatientAge and hasInsuranceType flags come straight from the constructor and are
        // handed to the factory for the age and insurance columns.
        columnFactory.createPatientAgeColumn(PATIENT_AGE, hasPatientAge);
        columnFactory.createDateOfBirthColumn(DATE_OF_BIRTH);
        columnFactory.createReferringDoctorColumn(REFERRING_DOCTOR);
        // The value class is taken from the ObservationDateTime field itself. The extractor is
        // built for that same field, so the column type and the extracted values agree. The column
        // starts hidden and unsorted and has no tooltip.
        createColumn(OBSERVATION_DATE, "Observation Date",
                     WorklistScheduledProcedureStep.ObservationDateTime.getValueClass(),
                     new OldestDateTimeOrderExtractor(WorklistScheduledProcedureStep.ObservationDateTime),
                     NOT_VISIBLE, NOT_SORTED, new StudyDateCellRenderer(), null);
        columnFactory.createRequestedDateColumn(REQUESTED_DATE_TIME);
        columnFactory.createPatientInsuranceTypeColumn(PATIENT_INSURANCE_TYPE, hasInsuranceType);
    }

    /**
     * STATE is the only column the user cannot hide. The set comes from Collections.singleton and
     * cannot be modified.
     */
    @Override
    public Set getAlwaysVisibleColumns() {
        return singleton(STATE);
    }

    @Override
    public List getHighlighters() {
        return mHighlighters;
    }

    /**
     * Static, so it relies only on its arguments. The priority highlighter goes in first, keyed to
     * the PRIORITY column, followed by the non-dictatable highlighter for the logged-in user and
     * the local state tracker.
     */
    private static List createHighlighters(LocalOrderStateTracker localOrderStateTracker, TodoTableStructure tableStructure,
            SiteConfiguration siteConfig, String loggedInUserId) {
        List highlighters = new ArrayList();
        addPriorityHighlighter(tableStructure, siteConfig, highlighters, PRIORITY);
        highlighters.add(new NonDictatableHighlighter(loggedInUserId, localOrderStateTracker));
        return highlighters;
    }
}
