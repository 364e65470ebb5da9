/*
 * Resolves a fixed list of series keys to locations, first from the location cache and then, for
 * the keys the cache lacks, through one batch request made by a client built on the search URL
 * builder. Each result is a two-element array: the location, or a DataModelHolder when a data
 * model is known, or an IOException, followed by the key. Fetched locations whose type is
 * AVAILABLE are added to the cache. When anything throws, each key with no result yet gets an
 * IOException caused by that exception. Cancelling before call starts makes it return null.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;
import DataStructures.GenericCache;

import com.syrobex.datamodels.DataModel;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.concurrent.CancellableCallable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.Transformer;

public class CachedSeriesLocationLoader implements CancellableCallable {
    private boolean cancelled = false;
    private final InteleBrowserSearchUrlBuilder searchService;
    private final List locations;
    private final SeriesLocator progressListener;
    private final GenericCache locationCache;
	private final DataModelCache dataModelLookup;

    public CachedSeriesLocationLoader(InteleBrowserSearchUrlBuilder builder, List seriesKeys, SeriesLocator imageSet, GenericCache cache, DataModelCache dataModelLookup) {
        this.searchService = builder;
        this.progressListener = imageSet;
        this.locationCache = cache;
		this.dataModelLookup = dataModelLookup;

        // The keys are copied, so later changes to the caller's list do not change what is loaded.
        List unmodifiableSeriesKeys = Collections.unmodifiableList(new ArrayList(seriesKeys));
        this.locations = unmodifiableSeriesKeys;
    }

    @Override
    public Object call() throws Exception {
        // Cancellation is only checked here; a call already past this point runs to the end.
        if (cancelled) {
            return null;
        }
        List series = new ArrayList();
        try {
            // Cache hits go straight into series; keys keeps only the misses, and only they are
            // sent to the server.
            List keys = splitCached(locations, series);
            if (keys.isEmpty()) {
                return series;
            }
            // One UID per missed key; reply element i is paired with keys.get(i) below.
            List seriesUids = collectLocationIds(keys);
            SeriesMoverClient client = new SeriesMoverClient(searchService);
            List seriesLocations = client.filterLocations(seriesUids);
            if (seriesLocations == null) {
                // A null reply becomes a list of nulls of the same length, so each missed key
                // still gets an IOException from loadSeries.
                seriesLocations = Collections.nCopies(seriesUids.size(), null);
            }
            // The loop follows the reply's size, not the number of keys.
            for (int i = 0; i < seriesLocations.size(); i++) {
                PacsSeriesLocation sl = (PacsSeriesLocation) seriesLocations.get(i);
                series.add(loadSeries((StudySeriesKey) keys.get(i), sl));
            }
        } catch (Exception e) {
            DebugManager.getDefault().printException("Unexpected exception", e);
            // Keeps the cache hits and the results made so far, and adds an error for every other
            // key.
            addMissingResults(series, e);
        }
        return series;
    }

    /**
     * A found location first gets the progress listener as its data source. The data model is
     * looked up by the key's series instance UID; without one the bare location is returned and a
     * trace is printed. A null location gives an IOException naming the key.
     */
    private Object[] loadSeries(StudySeriesKey key, PacsSeriesLocation location) {
        if (location != null) {
        	location.setDataSource(progressListener);
        }
        DataModel model = dataModelLookup.getModel(key.getSeriesInstanceUid());
        boolean becameNull = (location == null);
        Object result;
        if (becameNull) {
            result = new IOException("Could not get Location for " + key);
        } else {
            if (model != null) {
                result = new DataModelHolder(location, model);
            } else {
                DebugUtilities.printTrace("Could not find a DataModel for this SeriesLocation."
                                        + " DataSource.getSeriesSearcher().findStudies() was not used to"
                                        + " find this Study/Series. Some checks will be skipped when image"
                                        + " data is loaded.");
                result = location;
            }
        }
        // Only locations that were found and whose type is AVAILABLE are cached; failures and
        // other types are asked for again next time.
        if (!becameNull && location.getType().equals(SeriesLocationOptions.AVAILABLE)) {
            locationCache.add(key, (PacsSeriesLocation) result);
        }
        return pairResult(key, result);
    }

    /**
     * Keys are matched with equals against index 1 of each pair. For example, with keys A, B and C
     * and only A done, B and C each get an IOException whose cause is the given exception.
     */
    private void addMissingResults(List results, Exception cause) {
        List done = new ArrayList();
        for (Iterator i = results.iterator(); i.hasNext();) {
            done.add(((Object[]) i.next())[1]);
        }
        for (Iterator i = locations.iterator(); i.hasNext();) {
            StudySeriesKey k = (StudySeriesKey) i.next();
            if (!done.contains(k)) {
                IOException ioe = new IOException("Could not get Location for " + k);
                ioe.initCause(cause);
                results.add(pairResult(k, ioe));
            }
        }
    }

    /**
     * The result comes first and the key second; addMissingResults reads the key from index 1.
     */
    private Object[] pairResult(StudySeriesKey key, Object result) {
        return new Object[]{ result, key };
    }

    private List collectLocationIds(List keys) {
        List seriesUids = CollectionUtilities.collect(keys, new Transformer() {
                @Override
                public Object transform(Object input) {
                    StudySeriesKey series = (StudySeriesKey) input;
                    return series.getSeriesInstanceUid();
                }
            });
        return seriesUids;
    }

    /**
     * Example: for keys A and B with only A cached, results gains the pair for A and the returned
     * list is just B.
     */
    public List splitCached(List series, List results) {
        List unknown = new ArrayList();
        for (Iterator i = series.iterator(); i.hasNext();) {
            StudySeriesKey k = (StudySeriesKey) i.next();
            PacsSeriesLocation l = (PacsSeriesLocation) locationCache.get(k);
            if (l == null) {
                unknown.add(k);
            } else {
                results.add(pairResult(k, l));
            }
        }
        return unknown;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
