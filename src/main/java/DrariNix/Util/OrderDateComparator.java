package DrariNix.Util;

import GartaTro.Order;
import GartaTro.OrderHeader;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Map;

/**
 * Orders the orders of a report by the study date of their headers. An order is matched to
 * its header by PACS key in IHE mode and by accession otherwise. Orders without a date come
 * last, whichever the direction.
 */
public class OrderDateComparator implements Comparator {

    private final boolean mIheMode;
    private final boolean mAscending;
    private final Map mOrderHeaders;

    /**
     * @param ascending oldest first rather than newest first
     * @param orderHeaders the order headers by PACS key or accession
     */
    public OrderDateComparator(boolean iheMode, boolean ascending, Map orderHeaders) {
        mIheMode = iheMode;
        mAscending = ascending;
        mOrderHeaders = orderHeaders;
    }

    private Calendar dateOf(Object order) {
        Order o = (Order) order;
        // The header key is the PACS key in IHE mode and the accession otherwise; an order without
        // a header has no date.
        OrderHeader header = (OrderHeader) mOrderHeaders.get(mIheMode ? o.getPacsKey() : o.getAccession());
        if (header == null) {
            return null;
        }
        return header.getStudyDateTime() != null ? header.getStudyDateTime() : header.getStudyDate();
    }

    public int compare(Object o1, Object o2) {
        Calendar d1 = dateOf(o1);
        Calendar d2 = dateOf(o2);
        if (d1 == null || d2 == null) {
            // Runs before the direction is applied, so an order without a date comes after one
            // with a date in both directions.
            return d1 == null ? (d2 == null ? 0 : 1) : -1;
        }
        // Descending swaps the operands rather than negating the result.
        return mAscending ? d1.compareTo(d2) : d2.compareTo(d1);
    }
}
