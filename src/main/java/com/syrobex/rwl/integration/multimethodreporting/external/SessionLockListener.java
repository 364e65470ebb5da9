/*
 * Callback interface notified when a session becomes locked and again when it is unlocked.
 */
package com.syrobex.rwl.integration.multimethodreporting.external;

public interface SessionLockListener
{
    void sessionLocked();
    void sessionUnlocked();
}
