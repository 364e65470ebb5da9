/*
 * Supplies the audio panel for a worklist order, given the clicked order and its universal
 * workflow item id. The ready-made EMPTY_PANEL_PRODUCER ignores both arguments and returns a blank
 * panel in EMPTY_PANEL mode.
 */
package com.syrobex.rwl.workflow.patientrecord;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.rwl.dictation.AsynchronousDictationSystemUtilities.AudioPanel;
import com.syrobex.rwl.dictation.AudioPanelMode;

import javax.swing.JComponent;
import javax.swing.JPanel;

public interface AudioPanelProducer {
    public static final AudioPanelProducer EMPTY_PANEL_PRODUCER = new AudioPanelProducer() {
        @Override
        public AudioPanel getAudioPanel(WorklistOrder clickedOrder, UniversalWorkflowItemId universalId) {
            // A new anonymous panel is built on each call, and each getComponent call makes a
            // fresh JPanel, so no component is shared between callers.
            return new AudioPanel() {
                @Override
                public JComponent getComponent() {
                    return new JPanel();
                }

                @Override
                public AudioPanelMode getAudioPanelMode() {
                    return AudioPanelMode.EMPTY_PANEL;
                }
            };
        }
    };

    public AudioPanel getAudioPanel(WorklistOrder clickedOrder, UniversalWorkflowItemId universalId);
}
