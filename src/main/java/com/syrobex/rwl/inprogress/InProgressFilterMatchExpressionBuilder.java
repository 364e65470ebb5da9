/*
 * Builds the search `Match` sent to the worklist service for the in-progress view. The public
 * constructor supplies the default clock, and the private one hands a fixed list of per-column
 * converters plus `PRIORITY` to the generic base builder. `addWireConstraint` first adds status
 * terms for the configured in-progress statuses to the given root. When configured, it then adds a
 * term excluding orders locked or reserved by users other than the current one. The static
 * overload applies only the status step, for callers without an instance.
 */
package com.syrobex.rwl.inprogress;

import DataModels.SearchFramework.Match;

import DataStructures.CollectionUtilities;

import TimeUtilities.TimeProvider;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.lib.desktoputilities.filtering.ColumnFilterMatchConverter;
import com.syrobex.lib.desktoputilities.filtering.GenericFilterMatchExpressionBuilder;
import com.syrobex.lib.desktoputilities.filtering.StudyDateColumnFilterConverter;
import com.syrobex.lib.guiutilities.table.filtering.MatchConverterLookup;
import com.syrobex.rwl.todo.filtering.ImageCountColumnFilterMatchConverter;
import com.syrobex.rwl.todo.filtering.PatientAgeColumnFilterConverter;
import com.syrobex.rwl.todo.filtering.StateColumnFilterMatchConverter;
import com.syrobex.worklistservice.lib.WorklistSearchUtilities;

import java.util.List;

public final class InProgressFilterMatchExpressionBuilder extends GenericFilterMatchExpressionBuilder {

    /**
     * Held as an immutable copy, so later changes to the caller's list do not alter the query.
     */
    private final ImmutableList mInProgressStatuses;
    private final boolean mComputedOrderStatusQuerySupported;
    /**
     * When true, the exclusion term for orders locked or reserved by others is added after the
     * status terms.
     */
    private final boolean mHideOrdersReservedByOthers;

    public InProgressFilterMatchExpressionBuilder(
        List inProgressStatuses,
        boolean computedOrderStatusQuerySupported,
        boolean hideOrdersReservedByOthers) {
        // Only the study-date converter uses the time provider; this constructor fixes it to
        // `TimeProvider.DEFAULT`.
        this(
            TimeProvider.DEFAULT,
            inProgressStatuses,
            computedOrderStatusQuerySupported,
            hideOrdersReservedByOthers);
    }

    private InProgressFilterMatchExpressionBuilder(
        TimeProvider timeProvider,
        List inProgressStatuses,
        boolean computedOrderStatusQuerySupported,
        boolean hideOrdersReservedByOthers) {
        // The converter list is built in a static method because the `super` call must come first
        // and cannot use instance state.
        super(createConverters(timeProvider), InProgressColumn.PRIORITY);
        // Guava's `copyOf` throws `NullPointerException` for a null list or any null element, so
        // nulls fail here at construction.
        mInProgressStatuses = ImmutableList.copyOf(inProgressStatuses);
        mComputedOrderStatusQuerySupported = computedOrderStatusQuerySupported;
        mHideOrdersReservedByOthers = hideOrdersReservedByOthers;
    }

    @Override
    public Match addWireConstraint(Match root, MatchConverterLookup matchConverterLookup) {
        // The static overload returns the same root it was given, so `result` and `root` are one
        // object mutated in place.
        Match result = addWireConstraint(root, mInProgressStatuses, mComputedOrderStatusQuerySupported);
        if (mHideOrdersReservedByOthers) {
            // The username comes from the lookup at query time, so one builder serves whichever
            // user is logged in.
            WorklistSearchUtilities.addExcludeLockedAndReservedByOtherTerm(result, matchConverterLookup.getUsername());
        }
        return result;
    }

    public static Match addWireConstraint(
        Match root,
        List inProgressStatuses,
        boolean computedOrderStatusQuerySupported) {
        // Adds the status terms directly onto `root`; returning `root` lets callers chain or
        // assign without a copy.
        WorklistSearchUtilities.addStatusConstraints(root, inProgressStatuses, computedOrderStatusQuerySupported);
        return root;
    }

    private static List createConverters(TimeProvider timeProvider) {
        // `containsAnyConverter` is used for free-text columns, `exactlyInConverter` for columns
        // picked from fixed value sets, and `equalsConverter` for single exact identifiers. Study
        // date, patient age, state and image count need dedicated converters. `DATE_OF_BIRTH`,
        // `OBSERVATION_DATE`, `REQUESTED_DATE_TIME` and `LOCAL_STATE` have no converter in this
        // list.
        return CollectionUtilities.finalList(new ColumnFilterMatchConverter[] {
            exactlyInConverter(
                InProgressColumn.PRIORITY,
                WorklistScheduledProcedureStep.ScheduledProcedureStepPriority),
            containsAnyConverter(InProgressColumn.STUDY_DESCRIPTION, WorklistRequestedProcedure.StudyDescription),
            containsAnyConverter(InProgressColumn.ORGANIZATION, WorklistOrder.OrganizationCode),
            containsAnyConverter(InProgressColumn.MODALITY, WorklistScheduledProcedureStep.Modality),
            containsAnyConverter(InProgressColumn.REPORTING_DOCTOR, WorklistRequestedProcedure.ReportingDoctor),
            containsAnyConverter(InProgressColumn.PATIENT_NAME, WorklistPatient.PatientName),
            containsAnyConverter(InProgressColumn.READING_GROUP, WorklistOrder.ReadingGroups),
            containsAnyConverter(InProgressColumn.PATIENT_ID, WorklistPatient.PatientId),
            containsAnyConverter(InProgressColumn.REFERRING_DOCTOR, WorklistOrder.ReferringDoctor),
            containsAnyConverter(InProgressColumn.ENTERING_ORGANIZATION, WorklistOrder.EnteringOrganization),
            exactlyInConverter(InProgressColumn.PATIENT_LOCATION, WorklistPatient.PatientLocationDepartment),
            exactlyInConverter(InProgressColumn.PATIENT_CLASS, WorklistPatient.PatientClass),
            exactlyInConverter(InProgressColumn.SITE_CODE, WorklistOrder.SiteCode),
            exactlyInConverter(InProgressColumn.ORGANIZATION, WorklistOrder.OrganizationCode),
            equalsConverter(InProgressColumn.ACCESSION_NUMBER, WorklistOrder.AccessionNumber),
            equalsConverter(InProgressColumn.LOCK_OWNER, WorklistRequestedProcedure.LockOwner),
            equalsConverter(InProgressColumn.LOCK_STATE, WorklistRequestedProcedure.LockState),

            new StudyDateColumnFilterConverter(timeProvider, InProgressColumn.STUDY_DATE),
            new PatientAgeColumnFilterConverter(InProgressColumn.PATIENT_AGE),
            new StateColumnFilterMatchConverter(InProgressColumn.STATE),
            new ImageCountColumnFilterMatchConverter(InProgressColumn.IMAGE_COUNT),
            containsAnyConverter(InProgressColumn.PATIENT_INSURANCE_TYPE, WorklistPatient.PatientInsuranceType)});
    }
}
