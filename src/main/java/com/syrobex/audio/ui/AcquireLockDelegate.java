/*
 * Callback that tries to take a dictation lock and returns the resulting status.
 */
package com.syrobex.audio.ui;

import com.syrobex.worklist.workflow.DictationLockStatus;

public interface AcquireLockDelegate {
    DictationLockStatus acquireLock();
}
