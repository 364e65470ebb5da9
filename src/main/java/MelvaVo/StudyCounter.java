package MelvaVo;

import java.util.Collection;
import java.util.Set;

/**
 * Counts the requests that hold each key; a key is active while a request holds it.
 */
public interface StudyCounter
{
    /** Every key of the collection is active already. */
    boolean allCounted(Collection keys);

    void increment(Collection keys);

    void decrement(Collection keys);

    /**
     * The keys that at least one request holds right now.
     */
    Set activeKeys();
}
