package GartaTro;

import java.util.List;

/**
 * Java content interface for the orders of a report, each an {@link Order}.
 */
public interface OrderList {

    int getNumberOfOrders();

    void setNumberOfOrders(int value);

    /**
     * Elements are Order; the list is untyped, so callers cast.
     */
    List getOrderList();

}
