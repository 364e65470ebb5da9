/*
 * Holds a search's result list together with the task that produced it. getResults returns the
 * stored list as given, without copying it.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.searchfield.SearchResultList;

import java.util.List;

public class SearchResults implements SearchResultList
{
    public final List results;
    public final SearchTaskBase owner;

    public SearchResults(SearchTaskBase owner, List results) {
        this.owner = owner;
        this.results = results;
    }

    @Override
    public List getResults() {
       return this.results;
    }
}
