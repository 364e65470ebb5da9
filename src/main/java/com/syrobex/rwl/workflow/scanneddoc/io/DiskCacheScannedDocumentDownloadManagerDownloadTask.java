/*
 * Wraps a cancellable callable together with a random identifier that is fixed when the wrapper is
 * built.
 */
package com.syrobex.rwl.workflow.scanneddoc.io;

import com.syrobex.tools.lib.concurrent.CancellableCallable;

import java.util.UUID;

public class DiskCacheScannedDocumentDownloadManagerDownloadTask {

    private final CancellableCallable mTask;
    /**
     * Each instance draws a fresh random UUID, so wrapping one callable twice gives two different
     * ids.
     */
    private final String mTaskId = UUID.randomUUID().toString();

    public DiskCacheScannedDocumentDownloadManagerDownloadTask(CancellableCallable task) {
        mTask = task;
    }

    public CancellableCallable getCallable() {
        return mTask;
    }

    public String getTaskId() {
        return mTaskId;
    }

}
