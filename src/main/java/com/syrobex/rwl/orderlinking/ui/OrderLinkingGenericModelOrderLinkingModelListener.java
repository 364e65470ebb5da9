/*
 * Receives the new link flag whenever it changes.
 */
package com.syrobex.rwl.orderlinking.ui;

public interface OrderLinkingGenericModelOrderLinkingModelListener {
    void linkValueChanged(boolean link);
}
