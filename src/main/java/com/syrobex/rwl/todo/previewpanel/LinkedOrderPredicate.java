/*
 * Decides whether an OrderId counts as linked. NEVER_LINKED answers false for every order.
 */
package com.syrobex.rwl.todo.previewpanel;

import com.syrobex.worklist.integration.OrderId;

public interface LinkedOrderPredicate {
    boolean isLinkedOrder(OrderId inOrder);

    LinkedOrderPredicate NEVER_LINKED = new LinkedOrderPredicate() {
        @Override
        public boolean isLinkedOrder(OrderId inOrder) {
            return false;
        }
    };
}
