/*
 * Contract for hosting transcription panels: showing, removing and highlighting them, counting the
 * open ones, asking for close confirmation, and registering the listener that receives tab events.
 */
package com.syrobex.twl.workflow.transcription;

import com.syrobex.twl.workflow.mediator.UniversalTranscriptionItemId;

import java.util.List;

public interface TranscriptionContainer {
    void showPanel(TranscriptionPanel panel);
    void removePanel(TranscriptionPanel panel);

    void highlightPanel(TranscriptionPanel transcriptionPanel);
    List confirmTranscriptionClosing(UniversalTranscriptionItemId universalTranscriptionItemId);
    int getNumberOfOpenPanels();

    void setTabbedTranscriptionContainerListener(
            TabbedTranscriptionContainer.TabbedTranscriptionContainerListener listener);
}
