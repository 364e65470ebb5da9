/*
 * Listener with one callback for becoming shown and one for becoming hidden.
 */
package com.syrobex.rwl.integration.powerscribe.bidirectional;

public interface BiDirectionalPowerScribeTransactionManagerVisibilityListener {

    void shown();

    void hidden();
}
