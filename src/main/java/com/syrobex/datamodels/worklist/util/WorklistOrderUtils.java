package com.syrobex.datamodels.worklist.util;

import DataStructures.CollectionUtilities;

import DateUtilities.DateUtilities;
import DateUtilities.DicomAgeString;

import StringUtilities.StringCheck;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.datamodels.worklist.WorklistUser;
import com.syrobex.datamodels.worklistcommon.StateUtilities;
import com.syrobex.lib.logging.DebugUtilities;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Date helpers here use a fixed 365-day year and a February of 28 days, so results can drift by a
 * day per leap year crossed.
 */
public class WorklistOrderUtils {
	private static long DAY_IN_MILLISECONDS = 86400000L;
	private static final int[] DAYS_IN_MONTH = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	private static final int DAYS_IN_STANDARD_YEAR = 365;
	private static final long STANDARD_YEAR_IN_MS = DAY_IN_MILLISECONDS * DAYS_IN_STANDARD_YEAR;

	/**
	 * This order sets priority: observation time first, then requested time, then completion time.
	 */
	private static final List STUDY_DATE_PROPERTIES = CollectionUtilities.finalList(
			new ModelProperty[] { WorklistScheduledProcedureStep.ObservationDateTime,
					WorklistScheduledProcedureStep.RequestedDateTime, WorklistScheduledProcedureStep.CompletionDateTime });

	public static Function EXTRACT_ACCESSION_FROM_WII = new Function<WorkflowItemId, String>() {
		public String apply(WorkflowItemId from) {
			return from.getAccessionNumber();
		}
	};

	public static Function EXTRACT_PATIENT_ID_FROM_WII = new Function<WorkflowItemId, String>() {
		public String apply(WorkflowItemId from) {
			return from.getPatientId();
		}
	};

	public static Function EXTRACT_WORKFLOW_ITEM_ID = new Function<WorklistOrder, WorkflowItemId>() {
		public WorkflowItemId apply(WorklistOrder from) {
			return extractWorkflowItemId(from);
		}

	};

	public static Function EXTRACT_ACCESSION_FROM_ORDER = new Function<WorklistOrder, String>() {
		public String apply(WorklistOrder from) {
			return from.getAccessionNumber();
		}

	};

	/**
	 * Extracts the oldest value of the given date property over all scheduled
	 * procedure steps of a WorklistOrder.
	 */
	public static Date extractOldestDate(final WorklistOrder order, final ModelProperty worklistProperty) {
		Collection reqProcs = order.getRequestedProcedures();

		if (reqProcs == null) {
			return null;
		}

		Date oldestDate = null;

		for (Iterator itRp = reqProcs.iterator(); itRp.hasNext();) {
			WorklistRequestedProcedure reqProc = (WorklistRequestedProcedure) itRp.next();
			Collection scheduledProcs = reqProc.getScheduledProcedureSteps();
			// The steps collection is iterated without a null check, so each requested procedure
			// must return a non-null collection.
			for (Iterator itSps = scheduledProcs.iterator(); itSps.hasNext();) {
				WorklistScheduledProcedureStep scheduledProc = (WorklistScheduledProcedureStep) itSps.next();

				Date studyDate = (Date) scheduledProc.getProperty(worklistProperty);

				// A null first date is replaced by the next one, but a null date is never taken
				// once a date is held, so the result is the oldest non-null date unless only the
				// last step visited holds one.
				if (oldestDate == null || (studyDate != null && studyDate.before(oldestDate))) {
					oldestDate = studyDate;
				}

			}
		}
		return oldestDate;
	}

	/**
	 * Properties are tried in list order and the first one that yields any date wins; later
	 * properties are not compared, even if they hold an older date.
	 */
	public static Date extractOldestDate(final WorklistOrder order, final List worklistProperties) {
		for (Iterator i = worklistProperties.iterator(); i.hasNext();) {
			ModelProperty worklistPropertie = (ModelProperty) i.next();
			Date date = extractOldestDate(order, worklistPropertie);
			if (date != null) {
				return date;
			}
		}
		return null;
	}

	public static Date extractOldestDate(final WorklistOrder order) {
		return extractOldestDate(order, STUDY_DATE_PROPERTIES);
	}

	/**
	 * Extracts the patient' date of birth from the given order. If one is not
	 * found then it will return null
	 */
	public static Date extractPatientDateOfBirth(final WorklistOrder order) {
		WorklistPatient worklistPatient = (WorklistPatient) order.getProperty(WorklistOrder.Patient);
		if (worklistPatient != null) {
			return extractDateOfBirth(worklistPatient);
		}
		return null;
	}

	public static Date extractDateOfBirth(final WorklistPatient worklistPatient) {
		if (worklistPatient == null) {
			return null;
		}

		Date patientDob = null;
		String patientDobLit = (String) worklistPatient.getProperty(WorklistPatient.DateOfBirthLiteral);

		// A non-blank literal takes precedence over the stored date; if parsing the literal fails,
		// null is returned rather than falling back to the stored date.
		if (StringUtils.isNotBlank(patientDobLit)) {
			try {
				patientDob = DateUtilities.parseDateTime(patientDobLit);
			}
			catch (ParseException e) {
				DebugUtilities.printException("Unable to parse patient date of birth" + " for patient ID: "
						+ worklistPatient.getPatientId(), e);
			}
		}
		else {
			patientDob = (Date) worklistPatient.getProperty(WorklistPatient.DateOfBirth);
		}

		return patientDob;
	}

	/**
	 * Returns the age of the patient in number of milli-sec. You can convert
	 * the resulting milli-sec to any format you need (ie: day, month, year).
	 * The resulting age is signed: it is negative when the date of birth comes
	 * after the study timestamp. Leap years are ignored, every year is counted
	 * as a standard year of 365 days.
	 */
	public static Long computeAge(Date dob, Date studyTimestamp) {
		// this code below is only in case we get mixed up date, this function
		// only care about the absolute difference and return appropriate sign
		boolean swap = dob.getTime() > studyTimestamp.getTime();
		Date startingDate = swap ? studyTimestamp : dob;
		Date endingDate = swap ? dob : studyTimestamp;

		// Get 2 java.util.Calendar objects to compute the difference
		Calendar dobCalendar = Calendar.getInstance();
		dobCalendar.setTime(startingDate);
		Calendar studyCalendar = Calendar.getInstance();
		studyCalendar.setTime(endingDate);

		// intialization of key values
		int years = studyCalendar.get(Calendar.YEAR) - dobCalendar.get(Calendar.YEAR);
		// Day-of-year values use fixed month lengths, so 1 March is day 60 in every year.
		int days = daysSinceBeginingOfStandardYear(studyCalendar) - daysSinceBeginingOfStandardYear(dobCalendar);

		// the day difference lies between -364 and +364; a negative result
		// means the last year is not complete, so borrow one year
		if (days < 0) {
			--years;
			days = DAYS_IN_STANDARD_YEAR + days;
		}

		// Only whole days count; the time of day on either date is ignored.
		return toAge(years, days) * (swap ? -1 : 1);
	}

	// THIS FUNCTION IMPLENTS THE RULES FOR ONE SCHEDULED PROCEDURE STEP:
	// ============================================================================================================================
	public static DicomAgeString computeAgeInDicomFormat(WorklistPatient patient, WorklistOrder order) {

		if (patient == null || order == null) {
			return null;
		}

		Date dob = extractDateOfBirth(patient);
		if (dob == null) {
			return null;
		}

		Date oldestDate = extractOldestDate(order);
		if (oldestDate == null) {
			return null;
		}

		return DateUtilities.calculateAge(dob, oldestDate);
	}

	// THIS FUNCTION IMPLENTS THE RULES FOR ONE SCHEDULED PROCEDURE STEP:
	// ============================================================================================================================
	public static Long computeAge(Date dob, WorklistScheduledProcedureStep scheduledProcedureStep) {
		// Null is returned when the step has no date or the date of birth is null.
		Date nonNullDate = extractNonNullDate(scheduledProcedureStep);
		if (nonNullDate == null) {
			return null;
		}

		if (dob == null) {
			return null;
		}

		return computeAge(dob, nonNullDate);
	}

	// THIS FUNCTION IMPLENTS THE RULES FOR ONE SCHEDULED PROCEDURE STEP:
	// ============================================================================================================================
	public static void addComputedPatientAge(Date dob, WorklistScheduledProcedureStep scheduledProcedureStep) {
		Long age = computeAge(dob, scheduledProcedureStep);
		// A null age is stored as is, which replaces any earlier computed age.
		scheduledProcedureStep.setProperty(WorklistScheduledProcedureStep.ComputedPatientAge, age);
	}

	// Converts years and days to milli-sec, assuming standard years of 365
	// days.
	public static Long toAge(int years, int days) {
		// The arithmetic is int until the final multiply, so years * 365 + days must fit an int;
		// for example 2 years and 3 days give 733 days, or 63331200000 ms.
		return ((years * DAYS_IN_STANDARD_YEAR) + days) * DAY_IN_MILLISECONDS;
	}

	// Not implemented: months vary in length, so converting them to a fixed
	// duration would introduce jitter.
	public static Long toAge(int years, int months, int days) {
		throw new IllegalStateException(
				"This function has not been implemented "
						+ "because it cannot be written without introducing month-to-month jitter. "
						+ "eg: " + "12feb + 1 month = 14.416666th of march!?");
	}

	/**
	 * Returns the date reached by adding the given number of milli-sec to the
	 * given day. It assumes correct input and ignores leap years.
	 */
	public static Date findDate(Date day, long milliSec) {
		// Example: 400 days of milliseconds gives 1 year and 35 days; for negative input the year
		// count is negative and the day count is made positive.
		int years = (int) (milliSec / STANDARD_YEAR_IN_MS);
		int days = Math.abs((int) ((milliSec % STANDARD_YEAR_IN_MS) / DAY_IN_MILLISECONDS));

		int approximateMonths = 0;

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(day);
		int daysIndex = 0;
		if (milliSec >= 0) {
			daysIndex = calendar.get(Calendar.DAY_OF_MONTH) + days;
		}
		else {
			// For negative offsets, counting runs backward from the end of the starting month,
			// with fixed month lengths.
			daysIndex = days + DAYS_IN_MONTH[calendar.get(Calendar.MONTH)] - calendar.get(Calendar.DAY_OF_MONTH);
		}

		int currentMonth = calendar.get(Calendar.MONTH);
		// Month lengths come from the fixed table, so February always has 28 days here.
		while (daysIndex > DAYS_IN_MONTH[month(currentMonth)]) {
			daysIndex -= DAYS_IN_MONTH[month(currentMonth)];
			if (milliSec >= 0) {
				currentMonth++;
			}
			else {
				currentMonth--;
			}
		}
		if (currentMonth < 0) {
			// This moves a negative month count further from zero so that the division below
			// rounds toward an earlier year.
			currentMonth -= 12;
		}

		// Every 12 months of overflow carry into one year.
		approximateMonths = currentMonth < 0 ? (currentMonth + 1) / 12 : currentMonth / 12;

		Calendar retVal = Calendar.getInstance();
		retVal.set(Calendar.YEAR, years + approximateMonths + calendar.get(Calendar.YEAR));
		retVal.set(Calendar.MONTH, month(currentMonth));
		if (milliSec >= 0) {
			retVal.set(Calendar.DAY_OF_MONTH, daysIndex);
			// The time is pinned to 11:00 AM with zero seconds, so results from the same day
			// compare equal.
			setStandardHour(retVal);
		}
		else {
			retVal.set(Calendar.DAY_OF_MONTH, DAYS_IN_MONTH[month(currentMonth)] - daysIndex);
			setStandardHour(retVal);
		}
		return retVal.getTime();
	}

	public static WorkflowItemId extractWorfklowItemId(WorklistOrder order) {
		return new WorkflowItemId(order.getAccessionNumber(), order.getPatient().getPatientId());
	}

	public static ImmutableList extractWorkflowItemIds(List orders) {
		return ImmutableList.copyOf(Lists.transform(orders, EXTRACT_WORKFLOW_ITEM_ID));
	}

	public static void setStandardHour(Calendar target) {
		// HOUR is the 12-hour field; with AM_PM set to 0 this means 11 AM.
		target.set(Calendar.HOUR, 11);
		target.set(Calendar.AM_PM, 0);
		target.set(Calendar.MINUTE, 0);
		target.set(Calendar.SECOND, 0);
		target.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Extracts the first study date property of a ScheduledProcedureStep that
	 * is not null.
	 */
	public static Date extractNonNullDate(WorklistScheduledProcedureStep scheduledProcedureStep) {

		for (Iterator it = STUDY_DATE_PROPERTIES.iterator(); it.hasNext();) {
			ModelProperty dateProperty = (ModelProperty) it.next();
			Date studyDate = (Date) scheduledProcedureStep.getProperty(dateProperty);
			if (studyDate != null) {
				return studyDate;
			}
		}

		return null;
	}

	/**
	 * The month is zero-based as in Calendar, so daysSinceBeginingOfStandardYear(1, 1) is 32.
	 */
	public static int daysSinceBeginingOfStandardYear(int Month, int Day) {
		int retVal = 0;
		for (int i = 0; i < Month; ++i) {
			retVal += DAYS_IN_MONTH[i];
		}
		return retVal + Day;
	}

	private static int month(int month) {
		int retVal = month;
		// Negative month indices wrap around, so -1 maps to 11 and 13 maps to 1.
		while (retVal < 0) {
			retVal += 12;
		}
		return retVal % 12;
	}

	private static int daysSinceBeginingOfStandardYear(Calendar calendar) {
		return daysSinceBeginingOfStandardYear(calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * to know whether it is possible to add an impression in an addendum or
	 * report an historical or active addendum
	 * 
	 * @param userName
	 * @param isRestricted
	 * @return possible to add an impression in an addendum or report an
	 *         historical or active addendum
	 */
	public static boolean isPossibleToAddImpressionWithRestriction(WorklistOrder order, String userName, boolean isRestricted) {
		boolean orderIsBeingDictated = isBeingDictated(order);
		boolean isLockedByCurrentUser = isLockedByUser(order, userName);

		// A restriction always wins; otherwise the action is blocked only while the order is
		// dictate-locked by someone other than this user.
		if (isRestricted) {
			// impression or historical or report active addendum is
			// restricted
			return false;
		}
		else if (!orderIsBeingDictated) {
			// not being dictated
			return true;
		}
		else if (isLockedByCurrentUser) {
			// locked by current user
			return true;
		}

		return false;
	}

	private static boolean isBeingDictated(WorklistOrder order) {
		String finalState = OrderStatusUtilities.computeLowestState(order);
		// compareStates returns 0 here only for "dictate-locked"; an unknown state name maps to
		// index -1 and never matches.
		if (finalState != null && StateUtilities.compareStates(finalState, "dictate-locked") == 0) {
			return true;
		}
		return false;
	}

	public static Set getLockOwnersUsernames(WorklistOrder order) {
		Set lockOwners = new HashSet();
		for (WorklistUser worklistUser : (Set<WorklistUser>) getLockOwnersWorklistUsers(order)) {
			// Users with blank usernames are left out, so they can never match in isLockedByUser.
			if (!StringCheck.isStringBlank(worklistUser.getUsername())) {
				lockOwners.add(worklistUser.getUsername());
			}
		}
		return lockOwners;
	}

	/**
	 * returns the worklist users that has lock the given order
	 * @param order
	 * @return distinct lockOwners that are returned
	 */
	public static Set getLockOwnersWorklistUsers(WorklistOrder order){
		Set lockOwners = new HashSet();
		// Each requested procedure holds at most one lock owner, and the set removes duplicates
		// across procedures.
		for (WorklistRequestedProcedure requestedProcedure : (Collection<WorklistRequestedProcedure>) order.getRequestedProcedures()) {
			WorklistUser lockOwner = (WorklistUser) requestedProcedure.getProperty(WorklistRequestedProcedure.LockOwner);
			if (lockOwner == null) {
				continue;
			}
			lockOwners.add(lockOwner);
		}		
		return lockOwners;
	}
	
	private static boolean isLockedByUser(WorklistOrder order, String userName) {
		return getLockOwnersUsernames(order).contains(userName);
	}

	public static ImmutableList transformToAccessionNumbers(Collection workflowItemIds) {
		return ImmutableList.copyOf(Collections2.transform(workflowItemIds, EXTRACT_ACCESSION_FROM_WII));
	}
	
	public static WorkflowItemId extractWorkflowItemId(WorklistOrder order) {
		return new WorkflowItemId(order.getAccessionNumber(), order.getPatient().getPatientId());
	}

}
