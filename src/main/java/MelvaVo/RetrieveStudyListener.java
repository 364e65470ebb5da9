package MelvaVo;

import DataModels.SearchFramework.Match;

import com.syrobex.tools.lib.concurrent.AsynchronousCallable;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.TaskController;
import com.syrobex.viewer.patientsearch.client.search.SearchScope;
import com.syrobex.worklist.integration.OrderId;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RetrieveStudyListener implements ActionListener
{
    /**
     * Create a callable that searchs for all series corresponding to the given order id.
     *
     */
    private final class SeriesAtOrder implements AsynchronousCallable
    {
        public final OrderId orderId;
        public final Set entries;

        public SeriesAtOrder(OrderId orderId, Set entries)
        {
            this.orderId = orderId;
            this.entries = entries;
        }

        @Override
        public TaskController call(CallListener listener)
        {
            // The search is keyed on the order's accession number and patient id.
            Match criteria = MatchFactory.createMatch(orderId.getAccessionNumber(),
                orderId.getPatientId());
            // The set is copied into a list, and the search stays within internal scope.
            return MatchFactory.startSearch(criteria, new ArrayList(entries),
                SearchScope.SEARCH_INTERNAL, listener, false);
        }
    }

    public final StudyExportMenu menu;

    public RetrieveStudyListener(StudyExportMenu menu)
    {
        this.menu = menu;
    }

    /**
     * Download series corresponding to the current order displayed.
     *
     * OrderId is obtain from the worklist and this order is compared against
     * series's order. If they match, the series is selected and then retrieve.
     *
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The cast holds only because this listener is installed just for the Study menu of viewer
        // windows.
        final Viewer owner = (Viewer) StudyExportMenu.getOwner(menu);
        final OrderId id = IdValidator.toOrderId(owner.getLoadManager().getWorkflowItemId());
        List source = owner.getModel().getSeriesList();

        // Entries are limited to series of this order that pass the viewer's current filter.
        List entries = OrderMatcher.filterSortEntries(id, source, owner.getFullProvider().getPredicate());

        // A set collapses the source when several series share it.
        Set set = new HashSet();
        for (Iterator i = entries.iterator(); i.hasNext();)
        {
            SessionSeries s = (SessionSeries) i.next();
            SeriesLocator order = s.getDataSource();
            set.add(order);

        }
        SeriesAtOrder selectTask = new SeriesAtOrder(id, set);
        // No entries are passed; the series to export come from selectTask's search.
        StudyExportMenu.performExportFor(menu, e, null, selectTask);
    }
}
