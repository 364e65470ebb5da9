/*
 * Queues dictation transfers and controls their processing. Audio can be sent from memory or from
 * a file, reports are queued for signing with their text and organization code, and drafts take
 * their text from a Supplier. Each of these can fail with disk-space or file-access errors. The
 * remaining methods cover starting, shutting down within a time limit, refreshing queues,
 * restoring errored items, cleaning stores, registering a listener and reporting pending items.
 */
package com.syrobex.rwl.dictation.transfermanager;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.desktoputilities.audio.AudioBytes;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public interface TransferManager
{

    /**
     * The two send overloads differ only in where the audio comes from.
     */
    public void send( UniversalWorkflowItemId itemId, AudioBytes bytes, boolean isAddendum, boolean linkedOrder )
            throws IOException, OutOfSpaceException, FileAccessException;

    public void send( UniversalWorkflowItemId itemId, File file, boolean isAddendum, boolean linkedOrder )
            throws IOException, OutOfSpaceException, FileAccessException;

    public void sign( UniversalWorkflowItemId itemId,
                      String reportText,
                      boolean isAddendum,
                      String organizationCode,
                      boolean linkedOrder ) throws IOException, OutOfSpaceException, FileAccessException;

    /**
        @param supplier Used to supply the text of the report.

        @param linkedOrder Indicates that itemId is part of a dictation series (as defined by BasicMetaData) and is not the primary order.
    */

    public void saveDraft( UniversalWorkflowItemId itemId, boolean isAddendum, Supplier supplier, boolean linkedOrder  )
                    throws IOException, OutOfSpaceException, FileAccessException;

    public int updateTransferQueues() throws IOException;

    public int restoreErrorItems();

    public void shutdown( int timeoutInMillis ) throws TimeoutException;

    public void cleanStores() throws IOException;

    public void start();

    public void setTransferListener( TransferListener transferListener );

    public boolean supportsBatchSending();
    
    public Map getPendingItems();
}
