/*
 * Decides whether the viewer's current workflow item maps to a real order and, if so, gathers the
 * items relevant to it. Workflow item ids become order ids, and the sentinel id and the matcher's
 * special orders count as no order. getRelevantItems is gated on that check. It then pools this
 * viewer's items with series from other viewer frames and passes them through each image handler.
 * Small helpers pull locations or series UIDs out of session series lists, and getFirstItem picks
 * the order id of the first series in comparator order.
 */
package MelvaVo;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.worklist.integration.OrderId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class IdValidator {
    /**
     * Sentinel id for an unknown item. isNonNullId rejects it, and isValidOrder rejects the order
     * id it converts to.
     */
    public static final UniversalWorkflowItemId NULL_ID = new UniversalWorkflowItemId("NULL_ACCESSION_NUMBER",
            "NULL_PATIENT_ID", "NULL_STUDY_UID");

    public static List getRelevantItems(Viewer viewer, List items, boolean includeSeries) {
        if (!hasRelevantOrder(viewer.getLoadManager().getWorkflowItemId()))
            return Collections.EMPTY_LIST;

        // Series items are added only when includeSeries is set. Sub-items of every menu handler
        // are appended either way.
        List result = new ArrayList();
        if (includeSeries)
            addRelevantItems(viewer, items, result);

        for (HelpView item : (List<HelpView>) viewer.getMenuManager().getHandlers())
            result.addAll(item.getSubItems());

        return result;
    }

    public static void addRelevantItems(Viewer viewer, List items, List filteredItems) {
        List allItems = new ArrayList();
        allItems.addAll(items);
        allItems.addAll(getOtherViewerItems(viewer));

        for (Iterator i = viewer.getContext().getImageHandlers(); i.hasNext();) {
            HelpController controller = (HelpController) i.next();
            filteredItems.addAll(controller.collectItems(viewer.getLoadManager().getWorkflowItemId(), allItems));
        }
    }

    private static List getOtherViewerItems(Viewer viewer) {
        List items = new ArrayList();
        for (Viewer otherViewer : viewer.getContext().getViewers()) {
            // Skips frames that are not image viewers, and skips the calling viewer, whose items
            // the caller already passes in.
            if (otherViewer.getFrameType() != FrameType.VIEWER || otherViewer == viewer)
                continue;
            items.addAll(otherViewer.getModel().getSeriesList());
        }

        return items;
    }

    public static List getKeys(List objs) {
        List keys = new ArrayList(objs.size());
        for (SessionSeries entry : (List<SessionSeries>) objs) {
            keys.add(entry.getLocation());
        }

        return keys;
    }

    public static List getValues(List objs) {
        List keys = new ArrayList(objs.size());
        for (SessionSeries entry : (List<SessionSeries>) objs) {
            keys.add(entry.getSeriesUid());
        }

        return keys;
    }

    public static SimpleOrderId getFirstItem(List items) {
        if (items.isEmpty())
            return OrderMatcher.CURRENT_ORDER;
        // Sorts the caller's list in place, so the caller sees the new order. An empty list yields
        // the current-order marker instead.
        Collections.sort(items, OrderComparator.INSTANCE);
        return ((SessionSeries) items.get(0)).getOrderId();
    }

    public static boolean isValidOrder(OrderId order) {
        return order != null && order != OrderMatcher.CURRENT_ORDER && order != OrderMatcher.PRIOR_ORDER
                && order != OrderMatcher.NULL_ORDER && !order.equals(toOrderId(NULL_ID));
    }

    private static boolean isNonNullId(UniversalWorkflowItemId itemId) {
        return itemId != null && !NULL_ID.equals(itemId);
    }

    public static OrderId toOrderId(UniversalWorkflowItemId itemId) {
        // A null or sentinel id maps to the current-order marker, which isValidOrder then rejects.
        return isNonNullId(itemId) ? OrderMatcher.toOrderId(itemId) : OrderMatcher.CURRENT_ORDER;
    }

    public static boolean hasRelevantOrder(UniversalWorkflowItemId itemId) {
        if (!isNonNullId(itemId))
            return false;

        OrderId orderId = toOrderId(itemId);
        return isValidOrder(orderId);
    }

}
