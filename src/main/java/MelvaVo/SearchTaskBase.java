package MelvaVo;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.syrobex.lib.guiutilities.searchfield.SearchResultConsumer;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CancellableCallable;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * One search for a person by the text typed so far. It runs in the background, its result comes
 * back on the event thread, and its contacts go to the consumer as one SearchResults; a newer
 * search cancels it.
 */
public abstract class SearchTaskBase extends CallAdapter implements CancellableCallable
{
    protected final String query;
    protected final RosterModel model;
    private final SearchResultConsumer consumer;
    private final Set filter;
    private final int maxQueryResults;
    private final SearchCallback callback;
    /**
     * Volatile, so that a cancel from another thread is seen by the thread that delivers results.
     */
    private volatile boolean cancelled;

    /**
     * @param filter the bare addresses left out of the results
     */
    public SearchTaskBase(String query, SearchResultConsumer consumer, Set filter, RosterModel model,
                          int maxQueryResults, SearchCallback callback)
    {
        this.query = query;
        this.consumer = consumer;
        this.filter = filter;
        this.model = model;
        this.maxQueryResults = maxQueryResults;
        this.callback = callback;
    }

    @Override
    public abstract List call() throws Exception;

    @Override
    public void cancel()
    {
        cancelled = true;
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    /** The roster's contacts whose name or address holds the text, ignoring case. */
    public List searchLocal(String text)
    {
        // Locale.ROOT keeps the case folding of the text and the contacts independent of the
        // default locale.
        String match = text.toLowerCase(Locale.ROOT);
        List found = Lists.newArrayList();
        for (Iterator it = model.getAllEntries().iterator(); it.hasNext();) {
            RosterContact contact = (RosterContact) it.next();
            String name = contact.getFullName();
            // A null full name leaves only the address to match, while a null bare address would
            // throw.
            if ((name != null && name.toLowerCase(Locale.ROOT).contains(match))
                    || contact.getBareAddress().toLowerCase(Locale.ROOT).contains(match)) {
                found.add(contact);
            }
        }
        return found;
    }

    /** Hands the contacts on, each person once, at most maxQueryResults of them. */
    public void deliverResults(List contacts)
    {
        // A cancelled task delivers nothing and does not call the callback.
        if (isCancelled()) {
            return;
        }
        List results = Lists.newArrayList();
        // The filtered addresses seed the seen set, so they are dropped as if already delivered.
        // Example: filter {a}, contacts a, b, b, c and a limit of 2 give b, c.
        Set seen = Sets.newHashSet(filter);
        // With a limit of 0 or less, the results stay empty.
        for (Iterator it = contacts.iterator(); it.hasNext() && results.size() < maxQueryResults;) {
            RosterContact contact = (RosterContact) it.next();
            if (seen.add(contact.getBareAddress())) {
                results.add(contact);
            }
        }
        // Results are delivered even when empty, so the consumer replaces its earlier list.
        consumer.updateSearchResults(new SearchResults(this, results));
        if (callback != null) {
            callback.onSearchComplete();
        }
    }
}
