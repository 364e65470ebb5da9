/*
 * Plain serializable holder that pairs an order event with an optional critical result
 * communication, a notification id and a read flag, filled through its constructors and setters
 * and printed by toString.
 */
package com.syrobex.datamodels.reportworkflow.portal;

import com.syrobex.datamodels.reportworkflow.ResultCommunication;

import java.io.Serializable;

/**
 * Notification about an order event, optionally carrying a critical result.
 * Notifications are marked as read by default.
 */
public class OrderEventNotification implements Serializable {
    private String mNotificationId;
    private OrderEvent mOrderEvent;
    private ResultCommunication mCriticalResult;
    /**
     * Starts true, so every new notification counts as read until setRead(false) is called;
     * neither constructor changes it.
     */
    private boolean mRead = true;

    public OrderEventNotification() {
        super();
    }

    /**
     * Chains to the no-argument constructor, then stores the event; the id and critical result
     * stay null until set.
     */
    public OrderEventNotification(OrderEvent event) {
        this();
        mOrderEvent = event;
    }

    public String getNotificationId() {
        return mNotificationId;
    }

    public void setNotificationId(String notificationId) {
        mNotificationId = notificationId;
    }

    public OrderEvent getOrderEvent() {
        return mOrderEvent;
    }

    public void setOrderEvent(OrderEvent orderEvent) {
        mOrderEvent = orderEvent;
    }

    public ResultCommunication getCriticalResult() {
        return mCriticalResult;
    }

    public void setCriticalResult(ResultCommunication criticalResult) {
        mCriticalResult = criticalResult;
    }

    public void setRead(boolean read) {
        mRead = read;
    }

    public boolean isRead() {
        return mRead;
    }

    @Override
    public String toString() {
        // Null fields print as the text null, e.g. a fresh instance shows notificationId=null,
        // orderEvent=null, criticalResult=null, read=true.
        return "OrderEventNotification [notificationId=" + mNotificationId + ", orderEvent=" + mOrderEvent //$NON-NLS-1$ //$NON-NLS-2$
                + ", criticalResult=" + mCriticalResult + ", read=" + mRead + "]"; //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
    }
}
