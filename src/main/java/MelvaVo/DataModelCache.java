/*
 * Keeps weak references to DataModel objects, grouped by series UID, so a model can be found again
 * while something else still holds it, but the cache never keeps it alive. add and getModel both
 * first drain the reference queue, dropping references the garbage collector has cleared and
 * removing a UID's entry once its list is empty. Each UID's list is in insertion order, and
 * getModel scans it from the end so the newest live model wins. The public methods are
 * synchronized on the instance, and the private helpers run only under that lock.
 */
package MelvaVo;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * This class implements a cache that holds weak references to the latest
 * DataModel object for each SeriesInstanceUID.  Each instance of this
 * class maintains its own cache.  Instances of this class are thread-safe
 */
public class DataModelCache
{
    /**
     * Series UID to a LinkedList of SeriesReference, oldest first.
     */
    private final Map referencesBySeriesUid = new HashMap();
    /**
     * The collector enqueues each SeriesReference here after clearing it, and purgeCleared polls
     * it.
     */
    private final ReferenceQueue referenceQueue = new ReferenceQueue();

    public synchronized void add(DataModel series)
    {
        purgeCleared();
        String seriesInstanceUid = (String)series.getProperty(DicomAttribute.SeriesInstanceUID);
        List references = getReferences(seriesInstanceUid);
        references.add(new SeriesReference(series, referenceQueue, seriesInstanceUid));
        // The put is needed because getReferences returns a new, unregistered list for an unseen
        // UID; for a known UID it stores the same list again.
        referencesBySeriesUid.put(seriesInstanceUid, references);
    }

    /**
     * An unknown UID yields an empty list that is not stored, so readers need no null check, but
     * additions to it are lost unless put.
     */
    private List getReferences(String seriesUid)
    {
        List references = (List)referencesBySeriesUid.get(seriesUid);
        if (references == null)
        {
            references = new LinkedList();
        }
        return references;
    }

    public synchronized DataModel getModel(String seriesUid)
    {
        purgeCleared();
        List references = getReferences(seriesUid);
        if (references.isEmpty())
        {
            return null;
        }
        // Walk backwards, returning the first non-null reference - this is the most recently added
        // series object that is still reachable
        ListIterator listIterator = references.listIterator(references.size());
        while (listIterator.hasPrevious())
        {
            // A reference can be cleared but not yet enqueued, so get() may return null even right
            // after purgeCleared; such entries are skipped.
            DataModel model = (DataModel)((Reference)listIterator.previous()).get();
            if (model != null)
            {
                return model;
            }
        }
        return null;
    }

    private void purgeCleared()
    {
        SeriesReference ref = (SeriesReference)referenceQueue.poll();
        while (ref != null)
        {
            List references = getReferences(ref.getSeriesUid());
            references.remove(ref);
            // Dropping empty lists stops UIDs from piling up; if the UID is already unmapped, the
            // fresh list is empty and the map removal does nothing.
            if (references.isEmpty())
            {
                referencesBySeriesUid.remove(ref.getSeriesUid());
            }
            ref = (SeriesReference)referenceQueue.poll();
        }
    }

    /**
     * Carries its UID because the referent can no longer be read once cleared, and purgeCleared
     * needs the UID to find the owning list.
     */
    private static class SeriesReference extends WeakReference
    {
        private final String seriesUid;

        SeriesReference(DataModel dataModel, ReferenceQueue queue, String seriesUid)
        {
            super(dataModel, queue);
            this.seriesUid = seriesUid;
        }

        public String getSeriesUid()
        {
            return seriesUid;
        }
    }
}
