/*
 * Measures how far an order's preliminary due date lies from the current time and wraps that
 * difference, with a fixed 15-minute warning period, in a DueInObject. The clock comes from an
 * injected TimeProvider, which defaults to TimeProvider.DEFAULT.
 */
package com.syrobex.rwl.util.extractors;

import TimeUtilities.TimeProvider;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.rwl.util.DueInObject;

import java.util.Date;

public class DueInExtractor implements WorklistOrderComparableExtractor {
    private static final long WARNING_PERIOD_IN_MINUTES = 15L;

    private final TimeProvider mTimeProvider;

    public DueInExtractor() {
        this(TimeProvider.DEFAULT);
    }

    /**
     * @param timeProvider A provider of the current time.
     */
    public DueInExtractor(final TimeProvider timeProvider) {
        mTimeProvider = timeProvider;
    }

    @Override
    public DueInObject extractValue(WorklistOrder worklistOrder) {
        Date dueDate = (Date)worklistOrder.getProperty(WorklistOrder.PreliminaryDueInDate);
        if (dueDate == null) {
            // Orders without a due date get the shared unknown marker instead of a computed
            // object.
            return DueInObject.UNKNOWN_DUE_DATE;
        }
        // The difference is positive while the due date lies ahead and negative once it has
        // passed.
        long diffInMilliseconds = dueDate.getTime() - mTimeProvider.getCurrentTime();
        return new DueInObject(diffInMilliseconds, WARNING_PERIOD_IN_MINUTES);
    }

}
