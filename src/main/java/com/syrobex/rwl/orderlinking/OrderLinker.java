/*
 * Turns a leading order id into its linked group. IDENTITY always returns the order alone with no
 * linked orders and reports itself as the identity linker.
 */
package com.syrobex.rwl.orderlinking;

import com.google.common.collect.Sets;
import com.syrobex.worklist.integration.OrderId;

public interface OrderLinker {

    OrderLinker IDENTITY = new OrderLinker() {

        @Override
        public LinkedOrders link(OrderId leadingOrder) {
            return new LinkedOrders(leadingOrder, Sets.newHashSet());
        }

        @Override
        public boolean isIdentityLinker() {
            return true;
        }
    };

    LinkedOrders link(OrderId leadingOrder);

    boolean isIdentityLinker();

}
