/*
 * Callback that receives a new FrameRate value when frame rate data changes.
 */
package com.syrobex.volumerendering.lib.client;

public interface FrameRateListener {
    void frameRateDataChanged(FrameRate newFrameRate);
}
