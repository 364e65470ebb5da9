/*
 * Checks that a study at midnight on March 3 is not before the boundary getDayBoundary gives for
 * seven days before an afternoon time on March 10, so the current time of day does not push the
 * range's first day out.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * The prior date range that hanging protocols and study comparison take priors from.
 */
class PriorSelectionTest {

    @Test
    void aStudyOnTheRangesFirstDayIsNotOlderThanTheRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MARCH, 10, 14, 30, 15);
        calendar.set(Calendar.MILLISECOND, 250);
        Date current = calendar.getTime();
        calendar.set(2024, Calendar.MARCH, 3, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date firstDay = calendar.getTime();

        assertFalse(firstDay.before(PriorSelection.getDayBoundary(current, -7, false)));
    }
}
