/*
 * Search task that yields no remote hits: call waits half a second, checking for cancellation
 * before and after, then returns an empty list. handleSuccess publishes that list together with
 * the results of searchLocal for the query.
 */
package MelvaVo;

import com.google.common.collect.Lists;
import com.syrobex.lib.guiutilities.searchfield.SearchResultConsumer;

import java.util.List;
import java.util.Set;

public class DelayedSearchTask extends SearchTaskBase {

    public DelayedSearchTask(String query, SearchResultConsumer consumer, Set filter, RosterModel model,
                             int maxQueryResults, SearchCallback callback) {
        super(query, consumer, filter, model, maxQueryResults, callback);
    }

    @Override
    public List call() throws Exception {
        if (isCancelled()) {
            return null;
        }
        // Because of the 500 ms pause, a task cancelled in that window returns null and so
        // delivers nothing.
        Thread.sleep(500);
        if (isCancelled()) {
            return null;
        }
        return Lists.newArrayList();
    }

    @Override
    public void handleSuccess(Object result) {
        List result_list = (List) result;
        publishResults(result_list);
    }

    public void publishResults(List result) {
        // Null is what call returns after cancellation, so no results are delivered.
        if (result == null) {
            return;
        }

        if (isCancelled()) {
            return;
        }

        List results = Lists.newArrayList(result);
        results.addAll(searchLocal(query));

        deliverResults(results);
    }

}
