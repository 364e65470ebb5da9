/*
 * Callback contract for transfer events, each reported with the list of workflow item ids it
 * concerns. Conversion, audio upload, report upload and draft saving each have a start
 * notification, and all but conversion also have a completion one. error and fatalError carry a
 * message describing a failure.
 */
package com.syrobex.rwl.dictation.transfermanager;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;

/**
The listener is called by the <CODE>TransferManager</CODE> when an event occurs.
*/

public interface TransferListener
{

    void conversionStarted ( ImmutableList< UniversalWorkflowItemId > itemId );

    void audioUploadStarted ( ImmutableList< UniversalWorkflowItemId > itemId );

    void reportUploadStarted ( ImmutableList< UniversalWorkflowItemId > itemId );

    /**
     * Unlike the other callbacks, it carries the addendum and linked-order flags and a force flag.
     */
    void ensureDictationStateExists ( ImmutableList< UniversalWorkflowItemId > itemIds,
                                      boolean isAddendum,
                                      boolean linkedOrder,
                                      boolean force);

    void audioUploadCompleted ( ImmutableList< UniversalWorkflowItemId > itemId );

    void reportUploadCompleted ( ImmutableList< UniversalWorkflowItemId > itemId );

    void saveDraftSaveStarted( ImmutableList< UniversalWorkflowItemId > itemId );

    void saveDraftSaveCompleted( ImmutableList< UniversalWorkflowItemId > itemId );

    void error ( ImmutableList< UniversalWorkflowItemId > itemId,
                 String message );

    void fatalError ( ImmutableList< UniversalWorkflowItemId > itemId,
                      String message );
}
