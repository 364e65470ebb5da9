/*
 * Turns a map entry of series locator to UID collection into a deferred search. Nothing runs until
 * call, which starts an internal search on the locator's model for those UIDs and reports to the
 * given listener.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.TaskController;
import com.syrobex.viewer.patientsearch.client.search.SearchScope;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.Transformer;

public class SearchTaskTransformer implements Transformer {
    public final ImageSetSearchTask owner;

    public SearchTaskTransformer(ImageSetSearchTask owner) {
        this.owner = owner;
    }
    
    @Override
    public Object transform(Object object) {
        Map.Entry entry = (Map.Entry) object;
        final SeriesLocator imageSet = (SeriesLocator) entry.getKey();
        // Copied into a set now, so later changes to the map value do not affect the search, and
        // duplicate UIDs are dropped.
        final Set uids = new HashSet((Collection) entry.getValue());
        
        return new AsynchronousCallable() {
            
            @Override
            public TaskController call(CallListener listener) {
                // Returns the controller from startSearch to whoever invoked call.
                return imageSet.getModel().startSearch(
                        MatchFactory.forUids(uids), -1, false, 
                        SearchScope.SEARCH_INTERNAL, listener);
            }
        };
    }
}
