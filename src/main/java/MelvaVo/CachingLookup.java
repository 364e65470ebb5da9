/*
 * Caches, per SessionSeries, the entry list that MammographyUtil.getInspectors builds, and gathers
 * the entries for a whole study by running each of its remaining series through that cache. The
 * cache is a WeakHashMap shared by the synchronized per-series methods. addEntry only evicts a
 * series, so the next lookup for it rebuilds the list.
 */
package MelvaVo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

public class CachingLookup implements KvCollectionAccess {
    /**
     * Weak keys let an entry disappear once its SessionSeries is otherwise unreachable. Keys are
     * matched with equals.
     */
    private final WeakHashMap cache = new WeakHashMap();

    @Override
    public synchronized Collection getEntriesFor(SessionSeries item) {
        if (StudyList.isPlaceholder(item)) {
            return Collections.EMPTY_LIST;
        }
        // Empty lists are never stored, so a series with no inspectors is recomputed on every
        // call.
        if (cache.get(item) != null) {
            return (Collection) cache.get(item);
        }
        List list = MammographyUtil.getInspectors(item);
        if (!list.isEmpty()) {
            cache.put(item, list);
        }
        return list;
    }

    @Override
    public synchronized void addEntry(SessionSeries item) {
        // Eviction only; the list is rebuilt lazily by the next getEntriesFor call.
        cache.remove(item);
    }
    
    @Override
    public Collection getEntriesForItem(SessionStudy study) {
        if(study == null) {
            return Collections.EMPTY_LIST;
        }
        List allEntries = new ArrayList();
        List seriesList = study.getSeries();
        seriesList = StudyList.removeFiltered(seriesList, true);
        for(Iterator iterator = seriesList.iterator(); iterator.hasNext();) {
            SessionSeries series = (SessionSeries)iterator.next();
            // Each series goes through the cached, synchronized lookup; the study-level loop
            // itself holds no lock between series.
            allEntries.addAll(getEntriesFor(series));
        }
        return allEntries;
    }
    
    /**
     * The argument is ignored; entries come only from getInspectors.
     */
    @Override
    public void setEntries(List list) {
    }
}
