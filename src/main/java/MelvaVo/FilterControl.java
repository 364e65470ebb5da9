/*
 * Finds people for a search field. Each typed string cancels the running search and starts a new
 * one. The search is remote when the searcher supports it and otherwise a local delayed search
 * over the roster model, capped at ten results either way. Found contacts are wrapped as
 * PersonResult items, and choosing one notifies every registered SelectionListener. The task field
 * ties each result list to the search that made it, so answers from cancelled searches are
 * dropped.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import com.google.common.collect.Lists;
import com.syrobex.lib.guiutilities.searchfield.SearchResult;
import com.syrobex.lib.guiutilities.searchfield.SearchResultConsumer;
import com.syrobex.lib.guiutilities.searchfield.SearchResultList;
import com.syrobex.lib.guiutilities.searchfield.SearchResultProducer;
import com.syrobex.lib.guiutilities.searchfield.SearchTextField;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;

/**
 * The field that finds a person to chat with: the typed text is looked up in the roster, and on
 * the server when it offers the search; choosing one of the offered people goes to the listeners.
 */
public class FilterControl implements SearchResultProducer, SearchResultConsumer
{
    /**
     * Limit passed to either kind of search task.
     */
    private static final int MAX_RESULTS = 10;

    private final RosterSearcher searcher;
    private final RosterModel model;
    private final SearchTextField field;
    private final List listeners = Lists.newArrayList();
    /**
     * The current search; null when none has started or the text was blank. updateSearchResults
     * compares against it by identity.
     */
    private SearchTaskBase task;

    public FilterControl(RosterSearcher searcher, RosterModel model)
    {
        this.searcher = searcher;
        this.model = model;
        // The control is the field's own result producer, so typed text comes back into
        // sendMatchString.
        this.field = new SearchTextField(this, new DefaultListCellRenderer(), "Find a person");
    }

    public JComponent getComponent()
    {
        return field;
    }

    public void setEnabledState(boolean enabled)
    {
        field.setEnabled(enabled);
    }

    public void addListener(SelectionListener listener)
    {
        listeners.add(listener);
    }

    /** Whether a person is highlighted among the offered ones. */
    public boolean hasPendingSelection()
    {
        return field.getSelectedItem() != null;
    }

    public RosterContact getPendingSelection()
    {
        return (RosterContact) field.getSelectedItem();
    }

    public void clearPendingSelection()
    {
        field.setPopupVisible(false);
    }

    /** Starts a search for the text; the one before it is cancelled. */
    @Override
    public void sendMatchString(String matchString, SearchResultConsumer consumer)
    {
        // Cancelling first leaves at most one live search; if the old task's results still arrive,
        // they no longer match task and are ignored.
        if (task != null) {
            task.cancel();
            task = null;
        }
        // Blank text clears the offered list at once, using a null owner, and leaves task null.
        if (StringCheck.isStringBlank(matchString)) {
            field.updateSearchResults(new SearchResults(null, Collections.EMPTY_LIST));
            return;
        }
        // Either task reports back to this control through updateSearchResults; it is run through
        // CallableUtilities with the event-thread invoker.
        task = searcher.isSearchSupported()
                ? new RemoteRosterSearchTask(matchString, this, Collections.EMPTY_SET, model, searcher, MAX_RESULTS, null)
                : new DelayedSearchTask(matchString, this, Collections.EMPTY_SET, model, MAX_RESULTS, null);
        CallableUtilities.execute(task, task, Invoker.EVENT_THREAD_INVOKER);
    }

    /** Offers the people that the current search found. */
    @Override
    public void updateSearchResults(SearchResultList searchResults)
    {
        // A list from any task other than the current one is stale and is dropped. The cast
        // expects every list to be a SearchResults.
        if (((SearchResults) searchResults).owner != task) {
            return;
        }
        List offered = Lists.newArrayList();
        for (Iterator it = searchResults.getResults().iterator(); it.hasNext();) {
            offered.add(new PersonResult((RosterContact) it.next()));
        }
        // Rewrapped with the current task as owner, so the field shows PersonResult items rather
        // than raw contacts.
        field.updateSearchResults(new SearchResults(task, offered));
    }

    private void notifySelected(RosterContact person)
    {
        // Iterates over a copy, so a listener that adds listeners during notification does not
        // disturb the loop.
        for (Iterator it = Lists.newArrayList(listeners).iterator(); it.hasNext();) {
            ((SelectionListener) it.next()).onSelect(person);
        }
    }

    /** One offered person; its text is the person's name. */
    private class PersonResult implements SearchResult
    {
        private final RosterContact person;

        PersonResult(RosterContact person)
        {
            this.person = person;
        }

        @Override
        public Object getResult()
        {
            return person;
        }

        @Override
        public boolean acceptSelection()
        {
            // Any offered person can be chosen.
            return true;
        }

        @Override
        public void select()
        {
            notifySelected(person);
        }

        @Override
        public String toString()
        {
            // A blank full name falls back to the bare address; for example, a contact with an
            // empty name is shown by its address.
            return StringCheck.isStringBlank(person.getFullName()) ? person.getBareAddress() : person.getFullName();
        }
    }
}
