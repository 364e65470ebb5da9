/*
 * Contract for a Swing view that shows linked orders and can be cleared.
 */
package com.syrobex.rwl.tosign;

import com.syrobex.rwl.orderlinking.LinkedOrders;

import javax.swing.JComponent;

public interface OrderInfo {

    JComponent getComponent();

    void setOrders(LinkedOrders linkedOrders);

    void reset();
}
