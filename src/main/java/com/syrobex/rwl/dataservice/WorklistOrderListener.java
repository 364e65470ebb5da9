package com.syrobex.rwl.dataservice;

import java.util.List;

public interface WorklistOrderListener {

    /**
     * @param worklistOrders the orders just registered with the WorklistDataServiceRegistry.
     */
    void worklistOrdersUpdated(List worklistOrders);
}
