/*
 * Tracks pairs of study and series UIDs in two time-ordered queues and reports arrivals and
 * expiries to weakly referenced DataModelChangeListener objects. addPending puts a pair on the
 * primary queue, where it lasts primaryDelayMs (30 s); addModels puts models on the secondary
 * queue, where they last secondaryDelayMs (600 s). Entries expire lazily on every add and every
 * contains query, and also through a single-shot Swing Timer that scheduleFlush rearms until both
 * queues are empty. An entry is always removed before it is appended again with a fresh timestamp,
 * so the head of each queue is its oldest entry.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Timer;

public class ModelChangeQueue
{
    private Timer flushTimer;

    private LinkedList primaryQueue = new LinkedList();
    private LinkedList secondaryQueue = new LinkedList();
    private List listeners = new ArrayList();

    public static final boolean flushOnChange = true;
    public static final boolean trackingEnabled = true;
    public static final int secondaryDelayMs = 600000;
    public static final long primaryDelayMs = 30000;

    /**
     * Returns the milliseconds until the soonest head-of-queue expiry across both queues, or
     * Integer.MAX_VALUE when both are empty.
     */
    private int nextDelay()
    {
        int delay = Integer.MAX_VALUE;

        if (!primaryQueue.isEmpty())
        {
            delay = remainingDelay(primaryQueue, primaryDelayMs);
        }

        if (!secondaryQueue.isEmpty())
        {
            int minDelay = remainingDelay(secondaryQueue, secondaryDelayMs);

            if (minDelay < delay)
            {
                delay = minDelay;
            }
        }
        return delay;
    }

    private boolean queuesEmpty()
    {
        return primaryQueue.isEmpty() && secondaryQueue.isEmpty();
    }

    /**
     * Time left for the head entry is flushDelay minus the entry's age. Example: a head stamped at
     * 1,000,000 ms, a current time of 1,010,000 ms and the primary delay of 30,000 give 30,000 -
     * 1,010,000 + 1,000,000 = 20,000 ms. The result is negative once the entry is overdue.
     */
    private int remainingDelay(LinkedList queue, long flushDelay)
    {
        return (int) ((flushDelay - System.currentTimeMillis()) + ((PendingEntry) queue.getFirst()).timestamp);
    }

    public void addPending(String studyUid, String seriesUid)
    {
        PendingEntry entry = new PendingEntry(studyUid, seriesUid);
        // PendingEntry equality uses only the two UIDs, so these removals drop any older entry for
        // the same pair. Leaving the secondary queue fires no event.
        secondaryQueue.remove(entry);
        // Listeners hear of the pair only when it was not already in the primary queue. A repeat
        // call just renews the pair's timestamp by moving it to the tail.
        boolean changed = !primaryQueue.remove(entry);
        primaryQueue.add(entry);

        if (changed)
        {
            notifyListeners(true, false, studyUid, seriesUid);
        }

        expireEntries();
        scheduleFlush();
    }

    public boolean containsModel(DataModel model)
    {
        return matchesModel(model, primaryQueue);
    }

    /**
     * When seriesId is non-null, matchesEntry matches on the series UID alone, so studyUid does
     * not narrow this search.
     */
    public boolean containsStudySeries(String studyUid, String seriesUid)
    {
        return matchesEntry(studyUid, seriesUid, primaryQueue);
    }

    public boolean containsStudy(String studyUid)
    {
        return matchesEntry(studyUid, null, primaryQueue);
    }

    public boolean containsSeries(String seriesId)
    {
        return matchesEntry(null, seriesId, primaryQueue);
    }

    public boolean containsSeriesPending(String seriesId)
    {
        return matchesEntry(null, seriesId, secondaryQueue);
    }

    public boolean containsPendingModel(DataModel model)
    {
        return matchesModel(model, secondaryQueue);
    }

    /**
     * Removes only the first secondary-queue entry with this series UID and fires a removal event
     * for it; the primary queue is not touched.
     */
    public void removeStudy(String seriesId)
    {
        removeMatching(seriesId, false);
    }

    private void removeMatching(String seriesId, boolean addToPrimary)
    {
        LinkedList queue = addToPrimary ? primaryQueue : secondaryQueue;
        Iterator it = queue.iterator();
        while (it.hasNext())
        {
            PendingEntry entry = (PendingEntry) it.next();
            if (entry.seriesUid.equals(seriesId))
            {
                it.remove();
                fireChange(addToPrimary, true, entry.studyUid, entry.seriesUid, entry.model);
                break;
            }
        }
    }

    private PendingEntry findEntry(List queue, String seriesId)
    {
        for (Iterator it = queue.iterator(); it.hasNext();)
        {
            PendingEntry entry = (PendingEntry) it.next();
            if (entry.seriesUid.equals(seriesId))
            {
                return entry;
            }
        }
        return null;
    }

    private boolean matchesModel(DataModel model, List queue)
    {
        String seriesId = (String) model.getProperty(DicomAttribute.SeriesInstanceUID);
        String studyUid = (String) model.getProperty(DicomAttribute.StudyInstanceUID);
        return matchesEntry(studyUid, seriesId, queue);
    }

    private boolean matchesEntry(String studyUid, String seriesId, List queue)
    {
        // Every query expires overdue entries first, so a contains call can fire events.
        expireEntries();

        if (seriesId != null)
        {
            return hasEntry(queue, seriesId);
        }
        else
        {
            // Without a series UID, any entry of the study matches; if studyUid is also null,
            // nothing matches.
            for (Iterator it = queue.iterator(); it.hasNext();)
            {
                PendingEntry entry = (PendingEntry) it.next();
                if (entry.studyUid.equals(studyUid))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasEntry(List queue, String seriesId)
    {
        return findEntry(queue, seriesId) != null;
    }

    public void addModels(List models)
    {
        for (Iterator it = models.iterator(); it.hasNext();)
        {
            DataModel model = (DataModel) it.next();
            addPendingModel(model);
        }

        expireEntries();
        scheduleFlush();
    }

    private void addPendingModel(DataModel model)
    {
        String seriesId = (String) model.getProperty(DicomAttribute.SeriesInstanceUID);
        String studyUid = (String) model.getProperty(DicomAttribute.StudyInstanceUID);

        PendingEntry entry = new PendingEntry(model, studyUid, seriesId);
        // Uses the same replace-and-append rule as addPending, but on the secondary queue, and
        // keeps the model in the entry so events can carry it.
        boolean changed = !secondaryQueue.remove(entry);
        secondaryQueue.add(entry);

        if (changed)
        {
            fireChange(false, false, studyUid, seriesId, model);
        }
    }

    private void expireEntries()
    {
        expire(secondaryQueue, secondaryDelayMs, false);
        expire(primaryQueue, primaryDelayMs, true);
    }

    private void expire(LinkedList queue, long flushDelay, boolean expireToSecondary)
    {
        // Stops at the first entry still within flushDelay; because heads are oldest, every later
        // entry is younger.
        while (queue.size() > 0)
        {
            long lastAddition = ((PendingEntry) queue.getFirst()).timestamp;
            if (System.currentTimeMillis() - lastAddition < flushDelay)
            {
                break;
            }
            PendingEntry entry = (PendingEntry) queue.removeFirst();
            // Each expired entry is reported as removed. Primary-queue expiries pass added=true
            // and secondary ones added=false; nothing is moved between queues here.
            fireChange(expireToSecondary, true, entry.studyUid, entry.seriesUid, entry.model);
        }
    }

    private void scheduleFlush()
    {
        expireEntries();

        if (queuesEmpty())
        {
            return;
        }
        else
        {
            // Clamped to at least 1 ms, which keeps the timer delay positive even when the head is
            // already due.
            int delay = Math.max(1, nextDelay());
            // Only one timer is pending at a time: the previous one is stopped before a new
            // single-shot timer replaces it.
            if (flushTimer != null)
            {
                flushTimer.stop();
            }

            ActionListener listener = new ActionListener()
            {
                public void actionPerformed(ActionEvent action)
                {
                    ModelChangeQueue.onTimerFired(ModelChangeQueue.this);
                }

            };
            flushTimer = new Timer(delay, listener);
            flushTimer.setRepeats(false);
            flushTimer.start();
        }
    }

    private void notifyListeners(boolean added, boolean removed, String studyUid, String seriesUid)
    {
        EventQueueUtilities.ensureEventDispatcherThread();
        fireChange(added, removed, studyUid, seriesUid, null);
    }

    private void fireChange(boolean added, boolean removed, String studyUid, String seriesId, DataModel model)
    {
        // Dead references are dropped first. Dispatch runs over a copy, so a listener may add or
        // remove listeners while it handles the event.
        purgeListeners();
        List listenersCopy = new ArrayList(listeners);
        // The event receives removed as given and the negation of added.
        DataModelChangeEvent event = new DataModelChangeEvent(this, removed, !added, studyUid, seriesId, model);
        for (Iterator it = listenersCopy.iterator(); it.hasNext();)
        {
            DataModelChangeListener listener = (DataModelChangeListener) ((WeakReference) it.next()).get();
            if (listener != null)
            {
                listener.handle(event);
            }
        }
    }

    public void addListener(DataModelChangeListener listener)
    {
        purgeListeners();
        // Listeners are held weakly, so the queue does not keep them alive; a listener with no
        // other strong reference is dropped silently once it is collected.
        listeners.add(new WeakReference(listener));
    }

    public void removeListener(DataModelChangeListener listener)
    {
        purgeListeners();

        WeakReference match = null;
        for (Iterator it = listeners.iterator(); it.hasNext();)
        {
            WeakReference weakRef = (WeakReference) it.next();
            DataModelChangeListener entry = (DataModelChangeListener) weakRef.get();
            // Listeners are compared by identity, not equals, and only the first matching
            // reference is removed.
            if (entry == listener)
            {
                match = weakRef;
                break;
            }
        }

        if (match != null)
        {
            listeners.remove(match);
        }
    }

    private void purgeListeners()
    {
        // remove references to dead listeners
        for (Iterator it = listeners.iterator(); it.hasNext();)
        {
            WeakReference weakRef = (WeakReference) it.next();
            if (weakRef.get() == null)
            {
                it.remove();
            }
        }
    }

    public boolean hasNoListeners()
    {
        // Does not purge first, so cleared references still count as listeners.
        return listeners.isEmpty();
    }

    /**
     * Timer callback: rerunning scheduleFlush expires due entries and rearms the timer if anything
     * remains.
     */
    public static void onTimerFired(ModelChangeQueue mgr)
    {
        mgr.scheduleFlush();
    }
}
