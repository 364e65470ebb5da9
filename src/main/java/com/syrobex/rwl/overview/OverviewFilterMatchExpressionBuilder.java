/*
 * Builds search match expressions for the overview worklist. The constructor hands the superclass
 * a fixed list of per-column converters that turn column filter values into search terms, and
 * addWireConstraint then narrows a resulting match to a study-date window. The window's two
 * limits, in hours, are stored at construction. The same time provider is given to the study-date
 * converter and to the window, so both use one clock, and the three-argument constructor lets
 * callers supply that clock.
 */
package com.syrobex.rwl.overview;

import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.MatchUtilities;

import DataStructures.CollectionUtilities;

import TimeUtilities.TimeProvider;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.lib.desktoputilities.filtering.ColumnFilterMatchConverter;
import com.syrobex.lib.desktoputilities.filtering.GenericFilterMatchExpressionBuilder;
import com.syrobex.lib.desktoputilities.filtering.SearchDateItem;
import com.syrobex.lib.desktoputilities.filtering.StudyDateColumnFilterConverter;
import com.syrobex.lib.guiutilities.table.filtering.MatchConverterLookup;
import com.syrobex.rwl.todo.filtering.ImageCountColumnFilterMatchConverter;
import com.syrobex.rwl.todo.filtering.ImpressionColumnFilterConverter;
import com.syrobex.rwl.todo.filtering.PatientAgeColumnFilterConverter;
import com.syrobex.worklistservice.lib.WorklistSearchUtilities;

import java.util.List;

public class OverviewFilterMatchExpressionBuilder extends GenericFilterMatchExpressionBuilder {
	private final long mOverviewQueryLowerLimitTimeInHours;
	private final long mOverviewQueryHigherLimitTimeInHours;
	private final TimeProvider mTimeProvider;

	/**
	 * Delegates with TimeProvider.DEFAULT as the clock; the limits are taken as given, with no
	 * range check.
	 */
	public OverviewFilterMatchExpressionBuilder(long overviewQueryLowerLimitTimeInHours, long overviewQueryHigherLimitTimeInHours) {
		this(TimeProvider.DEFAULT, overviewQueryLowerLimitTimeInHours, overviewQueryHigherLimitTimeInHours);
	}

	public OverviewFilterMatchExpressionBuilder(TimeProvider timeProvider, long overviewQueryLowerLimitTimeInHours, long overviewQueryHigherLimitTimeInHours) {
		super(createConverters(timeProvider), OverviewColumn.PRIORITY);
		mTimeProvider = timeProvider;
		mOverviewQueryLowerLimitTimeInHours = overviewQueryLowerLimitTimeInHours;
		mOverviewQueryHigherLimitTimeInHours = overviewQueryHigherLimitTimeInHours;
	}

	/**
	 * Resolves the study-date property name from the lookup and applies the same window as the
	 * String overload.
	 */
	@Override
	public Match addWireConstraint(Match baseMatch, MatchConverterLookup lookup) {
		return addWireConstraint(baseMatch, lookup.getStudyDatePropertyName());
	}

	/**
	 * Adds a lower and a higher study-date bound to every clause of baseMatch in place and returns
	 * that same object. The lower limit is passed negated and the higher limit as is, each cast to
	 * int, so limits of 72 and 24 give offsets of -72 and 24 to SearchDateItem.getDate with the
	 * stored time provider.
	 */
	public Match addWireConstraint(Match baseMatch, String propertyName) {
		MatchUtilities.addTermToAllClausesRegardlessTermValue(baseMatch, WorklistSearchUtilities.buildStudyDateLowerBoundTerm(propertyName, SearchDateItem.getDate(mTimeProvider, 11, -(int)mOverviewQueryLowerLimitTimeInHours)));
		MatchUtilities.addTermToAllClausesRegardlessTermValue(baseMatch, WorklistSearchUtilities.buildStudyDateHigherBoundTerm(propertyName, SearchDateItem.getDate(mTimeProvider, 11, (int)mOverviewQueryHigherLimitTimeInHours)));
		return baseMatch;
	}

	/**
	 * Lists the converter for each filtered column; columns with no entry here, such as STATE or
	 * the date columns other than STUDY_DATE, contribute no converter of their own.
	 */
	private static List<ColumnFilterMatchConverter> createConverters(TimeProvider timeProvider) {
		return CollectionUtilities.finalList(
				exactlyInConverter(OverviewColumn.PRIORITY, WorklistScheduledProcedureStep.ScheduledProcedureStepPriority),
				new ImpressionColumnFilterConverter(OverviewColumn.IMPRESSION),
				containsAnyConverter(OverviewColumn.STUDY_DESCRIPTION, WorklistRequestedProcedure.StudyDescription),
				containsAnyConverter(OverviewColumn.ORGANIZATION, WorklistOrder.OrganizationCode),
				containsAnyConverter(OverviewColumn.MODALITY, WorklistScheduledProcedureStep.Modality),
				containsAnyConverter(OverviewColumn.PATIENT_NAME, WorklistPatient.PatientName),
				containsAnyConverter(OverviewColumn.PATIENT_ID, WorklistPatient.PatientId),
				containsAnyConverter(OverviewColumn.REFERRING_DOCTOR, WorklistOrder.ReferringDoctor),
				exactlyInConverter(OverviewColumn.PATIENT_LOCATION, WorklistPatient.PatientLocationDepartment),
				exactlyInConverter(OverviewColumn.SITE_CODE, WorklistOrder.SiteCode),
				exactlyInConverter(OverviewColumn.ORGANIZATION, WorklistOrder.OrganizationCode),
				equalsConverter(OverviewColumn.ACCESSION_NUMBER, WorklistOrder.AccessionNumber),
				new StudyDateColumnFilterConverter(timeProvider, OverviewColumn.STUDY_DATE),
				new PatientAgeColumnFilterConverter(OverviewColumn.PATIENT_AGE),
				new ImageCountColumnFilterMatchConverter(OverviewColumn.IMAGE_COUNT)
				);
	}
}
