/*
 * Checks SeriesLoadRequestQueue: nothing is pending before start. After start, images come in
 * priority and comparator order, each listed once. A requester's new request replaces its earlier
 * one.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrobex.lib.imaging.ImageId;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class SeriesLoadRequestQueueTest {

    /**
     * A HashSet has no order, so any order in the pending list comes from the queue.
     */
    private static Set images(int... indexes) {
        Set set = new HashSet();
        for (int index : indexes) {
            set.add(new ImageId(index));
        }
        return set;
    }

    /**
     * The expected pending list, in the given order; equals on lists compares element by element.
     */
    private static List ids(int... indexes) {
        Object[] ids = new Object[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            ids[i] = new ImageId(indexes[i]);
        }
        return Arrays.asList(ids);
    }

    @Test
    void loadsNothingBeforeStartThenHighestPriorityFirstInImageOrder() {
        SeriesLoadRequestQueue queue = new SeriesLoadRequestQueue();
        // Orders images by ascending series header index; the subtraction is exact for these small
        // indexes.
        queue.setComparator(new Comparator() {
            @Override
            public int compare(Object a, Object b) {
                return ((ImageId) a).getSeriesHeaderIndex() - ((ImageId) b).getSeriesHeaderIndex();
            }
        });
        Object background = new Object();
        Object focused = new Object();
        queue.enqueue(background, images(9, 7), SeriesPriorityState.NORMAL, false);
        queue.enqueue(focused, images(3, 1, 7), SeriesPriorityState.FOCUSED_SELECTED, false);

        assertEquals(Collections.emptyList(), queue.getPendingImageIds());
        assertFalse(queue.isScheduled(new ImageId(3)));

        queue.start();
        // The expected 1, 3, 7, 9 matches the focused request's images sorted first (1, 3, 7),
        // then the rest of the background's (9), with 7 listed once.
        assertEquals(ids(1, 3, 7, 9), queue.getPendingImageIds());
        assertTrue(queue.isScheduled(new ImageId(9)));
        // Index 2 was never requested by anyone.
        assertFalse(queue.isScheduled(new ImageId(2)));
    }

    @Test
    void aNewRequestOfTheSameRequesterReplacesItsEarlierOne() {
        SeriesLoadRequestQueue queue = new SeriesLoadRequestQueue();
        Object view = new Object();
        queue.enqueue(view, images(1, 2), SeriesPriorityState.SELECTED, false);

        // The set's order does not matter, but the requester and the priority must both match.
        assertTrue(queue.isQueued(view, images(2, 1), SeriesPriorityState.SELECTED));
        assertFalse(queue.isQueued(view, images(1, 2), SeriesPriorityState.NORMAL));
        assertFalse(queue.isQueued(new Object(), images(1, 2), SeriesPriorityState.SELECTED));

        // Same requester, so after start only 5 is pending and 1 and 2 are gone.
        queue.enqueue(view, images(5), SeriesPriorityState.SELECTED, false);
        queue.start();
        assertEquals(ids(5), queue.getPendingImageIds());
    }
}
