/*
 * Reports whether the current transcription has unsaved changes.
 */
package com.syrobex.twl.workflow.transcription;

public interface TranscriptionChangeIndicator {
    boolean hasTranscriptionChanged();
}
