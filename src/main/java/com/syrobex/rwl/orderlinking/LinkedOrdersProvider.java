/*
 * Lookup of a linked-order group by an order id.
 */
package com.syrobex.rwl.orderlinking;

import com.syrobex.worklist.integration.OrderId;

public interface LinkedOrdersProvider {
    
    LinkedOrders getLinkedOrder(OrderId orderId);

}
