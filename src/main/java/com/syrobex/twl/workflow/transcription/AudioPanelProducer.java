/*
 * Supplies the Swing component that shows audio for a worklist item. EMPTY_PANEL_PRODUCER ignores
 * its arguments and returns a panel holder whose component is always an empty JPanel.
 */
package com.syrobex.twl.workflow.transcription;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.twl.workflow.mediator.UniversalTranscriptionItemId;

import javax.swing.JComponent;
import javax.swing.JPanel;

public interface AudioPanelProducer {
	public AudioPanel getAudioPanel(TranscriptionistWorklistItem item, UniversalTranscriptionItemId universalItemId);

	/**
	 * Dummy AudioPanelProducer that returns an empty JPanel.
	 */
	public static final AudioPanelProducer EMPTY_PANEL_PRODUCER = new AudioPanelProducer() {
		@Override
		public AudioPanel getAudioPanel(TranscriptionistWorklistItem item, UniversalTranscriptionItemId universalItemId) {
			return new AudioPanel() {
				@Override
				public JComponent getComponent() {
					// A fresh JPanel is created on every call, so two calls never return the same
					// component.
					return new JPanel();
				}
			};
		}
	};

	public interface AudioPanel {
		public JComponent getComponent();
	}
}
