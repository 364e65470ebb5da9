/*
 * Turns the to-read table's column filters into a search Match and adds the to-read wire
 * constraints. The constructor hands the base builder a list of converters, each mapping one
 * ToReadColumn to a worklist attribute or to a dedicated converter, plus ToReadColumn.PRIORITY.
 * Each addWireConstraint call extends the match in place with order-status terms and, depending on
 * the current lock setting, either a lock-state term or an exclusion of orders locked or reserved
 * by other users. A search in which every clause already pins an accession number gets none of
 * these terms.
 */
package com.syrobex.rwl.toread;

import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.MatchUtilities;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import DataStructures.CollectionUtilities;

import TimeUtilities.TimeProvider;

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

public final class ToReadFilterMatchExpressionBuilder extends GenericFilterMatchExpressionBuilder {

	private final boolean mComputedOrderStatusQuerySupported;

	/**
	 * Not final: setShowOrdersLockedByOthers may change it later, and addWireConstraint reads it
	 * on each call, so a change applies to the next match built.
	 */
	private boolean mShowOrdersLockedByOthers;

	public ToReadFilterMatchExpressionBuilder(final boolean computedOrderStatusQuerySupported,
			final boolean showOrdersLockedByOthers) {
		this(TimeProvider.DEFAULT, computedOrderStatusQuerySupported,
			showOrdersLockedByOthers);
	}

	/**
	 * The time source is handed only to the observation-date converter; the two-argument
	 * constructor passes TimeProvider.DEFAULT.
	 */
	public ToReadFilterMatchExpressionBuilder(final TimeProvider timeProvider,
			final boolean computedOrderStatusQuerySupported, final boolean showOrdersLockedByOthers) {
		super(createConverters(timeProvider), ToReadColumn.PRIORITY);
		mComputedOrderStatusQuerySupported = computedOrderStatusQuerySupported;
		mShowOrdersLockedByOthers = showOrdersLockedByOthers;
	}

	@Override
	public Match addWireConstraint(final Match match, final MatchConverterLookup lookup) {
		addToReadConstraint(match, lookup, mComputedOrderStatusQuerySupported,
			mShowOrdersLockedByOthers);
		return match;
	}

	public void setShowOrdersLockedByOthers(final boolean showOrdersLockedByOthers) {
		mShowOrdersLockedByOthers = showOrdersLockedByOthers;
	}

	@SuppressWarnings("PMD.FormalParameterNamingConventions")
	public static void addToReadConstraint(final Match match, final MatchConverterLookup lookup,
			final boolean computedOrderStatusQuerySupported, final boolean showOrdersLockedByOthers) {
		// When each clause already holds an equals on the accession number, the status and lock
		// terms are skipped, so a search for a known accession number can return orders those
		// terms would otherwise hide.
		if (!GenericFilterMatchExpressionBuilder.allClausesContainAttributeEquals(match, WorklistOrder.AccessionNumber.getName())) {
			WorklistSearchUtilities.addStatusConstraints(match, lookup.getOrderStatus("ORDER_COMPLETED_STATUS"),
				computedOrderStatusQuerySupported);

			// true keeps every order whose lock state is one of the four states in
			// buildDictatableTerm, whoever holds the lock; false drops orders locked or reserved
			// by anyone other than the lookup's user.
			if (showOrdersLockedByOthers) {
				MatchUtilities.addTermToAllClauses(match, buildDictatableTerm());
			} else {
				WorklistSearchUtilities.addExcludeLockedAndReservedByOtherTerm(match, lookup.getUsername());
			}
		}

	}

	private static Term buildDictatableTerm() {

		final List<String> lockStates = CollectionUtilities.finalList("dictatable", "dictate-reserved", "dictate-parked",
			"dictate-locked");
		// The four states are merged into one operand so a single CONTAINSANY term matches a
		// procedure in any of them.
		final String operand = Operator.joinOperand(lockStates);

		return new Term(WorklistRequestedProcedure.LockState.getName(), Operator.CONTAINSANY, operand);
	}

	@SuppressWarnings("PMD.FormalParameterNamingConventions")
	private static List createConverters(final TimeProvider timeProvider) {
		// Matching style follows the column: contains-any for the free-text columns, exactly-in
		// for priority, patient location, patient class and site code, equals for accession number
		// and both lock columns, and dedicated converters where the filter value needs
		// translating, such as observation date, which is computed against the injected time
		// provider.
		return CollectionUtilities.finalList(exactlyInConverter(ToReadColumn.PRIORITY,
			WorklistScheduledProcedureStep.ScheduledProcedureStepPriority), containsAnyConverter(
			ToReadColumn.STUDY_DESCRIPTION, WorklistRequestedProcedure.StudyDescription), containsAnyConverter(
			ToReadColumn.ORGANIZATION, WorklistOrder.OrganizationCode), containsAnyConverter(ToReadColumn.MODALITY,
			WorklistScheduledProcedureStep.Modality), containsAnyConverter(ToReadColumn.REPORTING_DOCTOR,
			WorklistRequestedProcedure.ReportingDoctor), containsAnyConverter(ToReadColumn.PATIENT_NAME,
			WorklistPatient.PatientName),
			containsAnyConverter(ToReadColumn.READING_GROUP, WorklistOrder.ReadingGroups),
			containsAnyConverter(ToReadColumn.PATIENT_ID, WorklistPatient.PatientId), containsAnyConverter(
				ToReadColumn.REFERRING_DOCTOR, WorklistOrder.ReferringDoctor), containsAnyConverter(
				ToReadColumn.ENTERING_ORGANIZATION, WorklistOrder.EnteringOrganization),
			exactlyInConverter(ToReadColumn.PATIENT_LOCATION, WorklistPatient.PatientLocationDepartment),
			exactlyInConverter(ToReadColumn.PATIENT_CLASS, WorklistPatient.PatientClass),
			exactlyInConverter(ToReadColumn.SITE_CODE, WorklistOrder.SiteCode),
			exactlyInConverter(ToReadColumn.ORGANIZATION, WorklistOrder.OrganizationCode),
			equalsConverter(ToReadColumn.ACCESSION_NUMBER, WorklistOrder.AccessionNumber),
			equalsConverter(ToReadColumn.LOCK_OWNER, WorklistRequestedProcedure.LockOwner),
			equalsConverter(ToReadColumn.LOCK_STATE, WorklistRequestedProcedure.LockState),
			new StudyDateColumnFilterConverter(timeProvider, ToReadColumn.OBSERVATION_DATE),
			new StateColumnFilterMatchConverter(ToReadColumn.STATE),
			new PatientAgeColumnFilterConverter(ToReadColumn.PATIENT_AGE),
			new ImageCountColumnFilterMatchConverter(ToReadColumn.IMAGE_COUNT),
			containsAnyConverter(ToReadColumn.PATIENT_INSURANCE_TYPE, WorklistPatient.PatientInsuranceType));
	}
}
