/*
 * Gives access to two versioned order-linking interfaces, either of which may come back null.
 */
package com.syrobex.rwl.dataservice;

import com.syrobex.orderlinkingservice.lib.OrderLinkingService1;
import com.syrobex.orderlinkingservice.lib.OrderLinkingService2;

/**
 * Order Linking Service
 */
public interface OrderLinkingService {

    /**
     * Returns null from both getters, so code holding this instance must null-check each result
     * before calling through it.
     */
    public OrderLinkingService TRIVIAL_INSTANCE = new OrderLinkingService() {

        @Override
        public OrderLinkingService2 getOrderLinkingService2() {
            return null;
        }

        @Override
        public OrderLinkingService1 getOrderLinkingService1() {
            return null;
        }
    };

    OrderLinkingService1 getOrderLinkingService1();

    OrderLinkingService2 getOrderLinkingService2();
}
