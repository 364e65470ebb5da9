package MelvaVo;

import java.util.Comparator;

/**
 * The load tasks of one series reader, taken in the order of the image comparator. Nothing is
 * taken before start.
 */
public class TaskQueue2 {
    private Comparator comparator;
    private boolean started = false;

    public synchronized void setComparator(Comparator comparator) {
        this.comparator = comparator;
    }

    /** Starts taking tasks; a second call does nothing. */
    public synchronized void start() {
        started = true;
    }
}
