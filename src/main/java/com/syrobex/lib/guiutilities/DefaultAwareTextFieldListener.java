/*
 * Callback told when a DefaultAwareTextField's tick state or text changes.
 */
package com.syrobex.lib.guiutilities;

public interface DefaultAwareTextFieldListener {

    void onStateChange();
}
