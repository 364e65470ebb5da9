/*
 * Runs a lookup in two stages, either of which can be cancelled. start asks MatchFactory.locate
 * for the locations in the map. When the accumulated results arrive, the failed entries are logged
 * and dropped, and the rest go to the callback's onResults. pending holds the handle of whichever
 * stage is current, so cancel stops that stage; before start, cancel does nothing.
 */
package MelvaVo;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.Cancellable;

import java.util.Collection;
import java.util.Map;

public class SeriesLocationFinder implements Cancellable {
    private final ResultCallback finder;
    private final ImmutableMap locations;
    private Cancellable pending;


    public SeriesLocationFinder(Collection seriesObjects, ResultCallback finder) {
        this(MatchFactory.createMap(Lists.newArrayList(seriesObjects)), finder);
    }

    public SeriesLocationFinder(Map locations, ResultCallback finder) {
        // The copy isolates the lookup from later changes to the caller's map. ImmutableMap.copyOf
        // rejects null keys and values.
        this.locations = ImmutableMap.copyOf(locations);
        this.finder = finder;
    }

    public void start() {
        CallAdapter adapter = new CallAdapter() {
            @Override
            public void handleSuccess(Object object) {
                Map results = (Map) object;
                AccumulatingCallListener.logErrors("Error finding series location for ", results);
                pending = buildLookup(AccumulatingCallListener.filterOutErrors(results));
            }
        };
        pending = MatchFactory.locate(locations, new AccumulatingCallListener(adapter));
    }

    @Override
    public void cancel() {
        if (pending != null)
            pending.cancel();
    }

    private Cancellable buildLookup(Map resultMap) {
        return finder.onResults(resultMap);
    }
}
