/*
 * Maps the status text that arrives with a Voice2Dox event onto the values that
 * Voice2DoxEventHandler.handleCommand switches on.
 */
package com.syrobex.rwl.integration.Voice2Dox;

public enum OrderStatus {
    UNKNOWN(""),
    DICTATED_SENT_OUT("dictatedSentOut"),
    DICTATED_GRACE_PERIOD("dictatedInGracePeriod"),
    SUSPENDED("suspended"),
    DISCARDED("discarded");

    private final String mExpectedToken;

    OrderStatus(String expectedToken) {
        mExpectedToken = expectedToken;
    }

    /**
     * Compares the text with each constant's token in declaration order. A null or unmatched text
     * falls through to UNKNOWN, which handleCommand's switch ignores.
     */
    static OrderStatus getOrderStatus(String status) {
        for (OrderStatus orderStatus : values()) {
            if (orderStatus.mExpectedToken.equals(status)) {
                return orderStatus;
            }
        }
        return UNKNOWN;
    }
}
