/*
 * Turns history-table filter settings into search Match expressions and adds the constraints every
 * history query carries. The converter list maps each filterable history column to a worklist
 * field or to a dedicated converter, and it is handed to the generic builder. addWireConstraint
 * narrows a match, in every clause, to orders recorded by the given user and recorded within a
 * time window. The window runs from the configured number of hours before now to one hour after
 * now. The same time provider and hour limit feed both the window and the last-dictated converter.
 */
package com.syrobex.rwl.history;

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
import com.syrobex.rwl.todo.filtering.LastDictatedDateColumnFilterConverter;
import com.syrobex.rwl.todo.filtering.PatientAgeColumnFilterConverter;
import com.syrobex.rwl.todo.filtering.StateColumnFilterMatchConverter;
import com.syrobex.worklistservice.lib.WorklistSearchUtilities;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryFilterMatchExpressionBuilder extends GenericFilterMatchExpressionBuilder {
    /**
     * 1000 × 60 × 60 = 3,600,000 ms.
     */
    private static final int HOUR_IN_MILLISECONDS = 1000 * 60 * 60;
    private final String mRecordedByUserName;
    /**
     * Also passed to the last-dictated converter, so the window and the filter share one limit.
     */
    private final long mLastDictatedDateTimeMaxInHours;
    private final TimeProvider mTimeProvider;

    public HistoryFilterMatchExpressionBuilder(String recordedByUserName, long lastDictatedDateTimeMaxInHours) {
        this(recordedByUserName, lastDictatedDateTimeMaxInHours, TimeProvider.DEFAULT);
    }

    public HistoryFilterMatchExpressionBuilder(String recordedByUserName, long hours,
                                               TimeProvider timeProvider) {
        // The converters are built from the constructor arguments because the super call must come
        // first, before the fields are set.
        super(createConverters(timeProvider, hours), HistoryColumn.PRIORITY);
        mLastDictatedDateTimeMaxInHours = hours;
        mTimeProvider = timeProvider;
        mRecordedByUserName = recordedByUserName;
    }

    @Override
    public Match addWireConstraint(Match filterTemplateExpression, MatchConverterLookup columnConverterLookup) {
        // The column converter lookup is not used. Only the fixed user and date constraints are
        // added.
        return addWireConstraint(filterTemplateExpression);
    }

    /**
     * Modifies the given match in place and returns the same object. CachedWorklistOrderProvider
     * passes a fresh, empty Match here.
     */
    public Match addWireConstraint(Match matchExpression) {
        MatchUtilities.addTermToAllClauses(matchExpression,
                WorklistSearchUtilities.buildRecordedByUserNameContainsTerm(mRecordedByUserName));
        // Upper bound is one hour ahead of the current time
        Date now = new Date(mTimeProvider.getCurrentTime() + HOUR_IN_MILLISECONDS);
        MatchUtilities.addTermToAllClausesRegardlessTermValue(matchExpression,
                WorklistSearchUtilities.buildHigherBoundRecordingDateContainsTerm(now));
        // The hour count is narrowed to int and negated, so values beyond the int range do not
        // keep their value. Example: 72 hours with now at 10:00 gives a window from 10:00 three
        // days earlier to 11:00 today.
        Date lowerBoundDate = SearchDateItem.getDate(mTimeProvider, Calendar.HOUR_OF_DAY,
                -(int) mLastDictatedDateTimeMaxInHours);
        MatchUtilities.addTermToAllClausesRegardlessTermValue(matchExpression,
                WorklistSearchUtilities.buildLowerBoundRecordingDateContainsTerm(lowerBoundDate));
        return matchExpression;
    }

    private static List createConverters(TimeProvider timeProvider, long lastDictatedDateTimeMaxInHours) {
        // The order of entries is the order passed to the generic builder. The ORGANIZATION column
        // appears both as a contains-any and as an exactly-in converter.
        return CollectionUtilities.finalList(new ColumnFilterMatchConverter[]{
            exactlyInConverter(HistoryColumn.PRIORITY, WorklistScheduledProcedureStep.ScheduledProcedureStepPriority),
            containsAnyConverter(HistoryColumn.STUDY_DESCRIPTION, WorklistRequestedProcedure.StudyDescription),
            containsAnyConverter(HistoryColumn.ORGANIZATION, WorklistOrder.OrganizationCode),
            containsAnyConverter(HistoryColumn.MODALITY, WorklistScheduledProcedureStep.Modality),
            containsAnyConverter(HistoryColumn.PATIENT_NAME, WorklistPatient.PatientName),
            containsAnyConverter(HistoryColumn.READING_GROUP, WorklistOrder.ReadingGroups),
            containsAnyConverter(HistoryColumn.PATIENT_ID, WorklistPatient.PatientId),
            containsAnyConverter(HistoryColumn.REFERRING_DOCTOR, WorklistOrder.ReferringDoctor),
            containsAnyConverter(HistoryColumn.ENTERING_ORGANIZATION, WorklistOrder.EnteringOrganization),
            exactlyInConverter(HistoryColumn.PATIENT_LOCATION, WorklistPatient.PatientLocationDepartment),
            exactlyInConverter(HistoryColumn.PATIENT_CLASS, WorklistPatient.PatientClass),
            exactlyInConverter(HistoryColumn.SITE_CODE, WorklistOrder.SiteCode),
            exactlyInConverter(HistoryColumn.ORGANIZATION, WorklistOrder.OrganizationCode),
            equalsConverter(HistoryColumn.ACCESSION_NUMBER, WorklistOrder.AccessionNumber),
            new StudyDateColumnFilterConverter(timeProvider, HistoryColumn.STUDY_DATE),
            new PatientAgeColumnFilterConverter(HistoryColumn.PATIENT_AGE),
            new LastDictatedDateColumnFilterConverter(timeProvider, HistoryColumn.LAST_DICTATED,
                lastDictatedDateTimeMaxInHours),
            new ImageCountColumnFilterMatchConverter(HistoryColumn.IMAGE_COUNT),
            new StateColumnFilterMatchConverter(HistoryColumn.STATE),
            containsAnyConverter(HistoryColumn.PATIENT_INSURANCE_TYPE, WorklistPatient.PatientInsuranceType)
        });
    }
}
