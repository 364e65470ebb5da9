package com.syrobex.datamodels.transcriptionistworklist;

/**
 * Identifies a dictation on the transcriptionist's worklist.
 */
public interface TranscriptionistItemId {
}
