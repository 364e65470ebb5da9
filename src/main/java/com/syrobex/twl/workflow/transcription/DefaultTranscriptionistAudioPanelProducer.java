/*
 * Builds the audio playback panel for a worklist item. It passes the item's dictation id, the
 * universal item id, the data service and the streamer state manager to
 * DictationPlaybackPanelBuilder. getAudioPanel first checks that it runs on the Swing event
 * dispatch thread, logs the dictation id and then delegates to buildAudioPanel. Each call builds
 * one new panel and wraps it in an AudioPanel that returns that same instance every time.
 */
package com.syrobex.twl.workflow.transcription;

import GuiUtilities.Event.EventQueueUtilities;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.lib.desktoputilities.audio.StreamerStateManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.twl.audio.ui.DictationPlaybackPanelBuilder;
import com.syrobex.twl.dataservice.TranscriptionistDataService;
import com.syrobex.twl.workflow.mediator.UniversalTranscriptionItemId;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class DefaultTranscriptionistAudioPanelProducer implements AudioPanelProducer {

	private final StreamerStateManager mStreamerStateManager;
	private final TranscriptionistDataService mTranscriptionistDataService;

	public DefaultTranscriptionistAudioPanelProducer(
			TranscriptionistDataService transcriptionistDataService,
			StreamerStateManager streamerStateManager) {
		mTranscriptionistDataService = transcriptionistDataService;
		mStreamerStateManager = streamerStateManager;
	}

	@Override
	public AudioPanel getAudioPanel(TranscriptionistWorklistItem item,
			UniversalTranscriptionItemId universalItemId) {
		// Checked before any Swing component is built, because building the playback panel happens
		// within this call.
		EventQueueUtilities.ensureEventDispatcherThread();

		AudioPanel audioPanel;

		DebugUtilities.printDebug("DefaultTranscriptionistAudioPanelProducer.getAudioPanel("
				+ item.getDictationId());

		audioPanel = buildAudioPanel(item, universalItemId);

		return audioPanel;
	}

	private AudioPanel buildAudioPanel(TranscriptionistWorklistItem item,
			UniversalTranscriptionItemId universalItemId) {
		@SuppressWarnings("restriction")
		final JPanel audioPanelComponent = DictationPlaybackPanelBuilder.createAudioPanel(
				item.getDictationId(), universalItemId, mTranscriptionistDataService, mStreamerStateManager);

		// Captures the single built panel. Unlike EMPTY_PANEL_PRODUCER, repeated getComponent
		// calls return the same component.
		return new AudioPanel() {
			@Override
			public JComponent getComponent() {
				return audioPanelComponent;
			}
		};
	}
}
