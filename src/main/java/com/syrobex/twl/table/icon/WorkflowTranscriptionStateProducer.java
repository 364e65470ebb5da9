/*
 * Maps a worklist item to the display state its row should show.
 */
package com.syrobex.twl.table.icon;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;

public interface WorkflowTranscriptionStateProducer
{
    WorkflowTranscriptionState findState(TranscriptionistWorklistItem aItem);
}
