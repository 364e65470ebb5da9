/*
 * Search task that queries a RosterSearcher, pads the call to at least 500 ms, then merges the
 * hits with the local roster model before delivering them. Cancellation is checked before the
 * search, after it and after the pause, and a cancelled run returns null and delivers nothing. On
 * failure it logs and delivers the local search instead.
 */
package MelvaVo;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrobex.lib.guiutilities.searchfield.SearchResultConsumer;
import com.syrobex.lib.logging.DebugManager;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class RemoteRosterSearchTask extends SearchTaskBase {

    private final RosterSearcher rosterSource;

    public RemoteRosterSearchTask(String query, SearchResultConsumer consumer, Set filter, RosterModel model,
                                  RosterSearcher rosterSource, int maxQueryResults, SearchCallback callback) {
        super(query, consumer, filter, model, maxQueryResults, callback);
        this.rosterSource = rosterSource;
    }

    @Override
    public List call() throws Exception {
        if (isCancelled()) {
            return null;
        }
        List resultList = Lists.newArrayList();
        long startTime = System.currentTimeMillis();
        resultList.addAll(rosterSource.searchRoster(query));
        long endTime = System.currentTimeMillis();
        if (isCancelled()) {
            return null;
        }
        long timeDiff = endTime - startTime;
        // Example: a search taking 120 ms sleeps 380 ms more, while one taking 600 ms does not
        // sleep.
        if (timeDiff < 500) {
            Thread.sleep(500 - timeDiff);
        }
        if (isCancelled()) {
            return null;
        }
        return resultList;
    }

    public void processRemoteResults(List result) {
        if (result == null) {
            return;
        }

        if (isCancelled()) {
            return;
        }

        List updatedResult = Lists.newArrayList();
        Map<String, RosterContact> searchResultMap = Maps.newHashMap();
        // Keying by bare address drops duplicate addresses, keeping the last contact seen, and a
        // contact already in the model replaces the searched one. HashMap iteration means the
        // delivered order need not match the search order.
        for (RosterContact rosterContact : (List<RosterContact>) result) {
            searchResultMap.put(rosterContact.getBareAddress(), rosterContact);
        }

        for (String jid : searchResultMap.keySet()) {
            RosterContact obtainedContact = model.getObject(jid);
            if (obtainedContact != null) {
                updatedResult.add(obtainedContact);
            } else {
                updatedResult.add(searchResultMap.get(jid));
            }
        }
        deliverResults(updatedResult);
    }

    @Override
    public void handleException(Exception e) {
        DebugManager.getDefault().printException("The remote roster search for the search criteria: " + query +
                " failed to complete.", e);
        // Falls back to local results, so the consumer still receives a list after a failure.
        deliverResults(searchLocal(query));
    }

    @Override
    public void handleSuccess(Object result) {
        List result_list = (List) result;
        processRemoteResults(result_list);
    }
}
