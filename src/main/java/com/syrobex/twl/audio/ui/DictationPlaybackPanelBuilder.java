/*
 * Builds a panel that plays one dictation's audio. createAudioPanel returns the panel at once with
 * a loading label, then fetches and decodes the audio through CallableUtilities, and the outcome
 * comes back through the event-thread invoker. On success a play-only streamer state is built,
 * registered with the manager under the item's universal id and shown in an audio control; on
 * failure an error label replaces the loading one. Every change to the panel's content goes
 * through show.
 */
package com.syrobex.twl.audio.ui;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistAudioData;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistItemId;
import com.syrobex.lib.desktoputilities.audio.AudioBuffer;
import com.syrobex.lib.desktoputilities.audio.BasicStreamerState;
import com.syrobex.lib.desktoputilities.audio.Player;
import com.syrobex.lib.desktoputilities.audio.Recorder;
import com.syrobex.lib.desktoputilities.audio.StreamerState;
import com.syrobex.lib.desktoputilities.audio.StreamerStateManager;
import com.syrobex.lib.desktoputilities.audio.gainprovider.GainProviderUtilities;
import com.syrobex.lib.desktoputilities.audio.ui.AudioControl;
import com.syrobex.lib.desktoputilities.audio.ui.AudioControlFocusListener;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.util.ui.GuiCache;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.twl.dataservice.TranscriptionistDataService;
import com.syrobex.twl.workflow.mediator.UniversalTranscriptionItemId;

import java.awt.BorderLayout;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The transcriptionist's playback of a dictation. The audio is fetched from the PACS off the event
 * thread and decoded like the radiologist's recordings; until then the panel says it is loading.
 * The streamer state is kept by the manager under the transcription's id and only plays: the
 * transcriptionist never records.
 */
public class DictationPlaybackPanelBuilder {

	/**
	 * BasicStreamerState takes a recorder as well as a player, so this recorder gets an empty
	 * pre-activate action and the default gain provider, and setRecord is overridden to ignore
	 * every request to record.
	 */
	private static final DictationPlaybackPanelBuilderStreamerStateBuilder PLAYBACK_ONLY_BUILDER = new DictationPlaybackPanelBuilderStreamerStateBuilder() {
		public StreamerState buildStreamerState(AudioBuffer audioBuffer) {
			Recorder recorder = new Recorder(audioBuffer, new Recorder.RecordAction() {
				public void doPreActivateAction() {
				}
			}, GainProviderUtilities.createDefaultGainProvider());
			return new BasicStreamerState(new Player(audioBuffer), recorder) {
				@Override
				public synchronized void setRecord(boolean record) {
					// playback only
				}
			};
		}
	};

	/**
	 * Returns at once. The caller places the panel while it still shows the loading label, and
	 * this same panel later receives either the audio control or the error message.
	 */
	public static JPanel createAudioPanel(final TranscriptionistItemId dictationId,
			final UniversalTranscriptionItemId universalItemId, final TranscriptionistDataService dataService,
			final StreamerStateManager streamerStateManager) {
		final JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(false);
		show(panel, new JLabel("Loading the dictation..."));
		CallableUtilities.execute(new Callable() {
			public Object call() throws Exception {
				TranscriptionistAudioData audioData = dataService.getTranscriptionistWorkflowService().getAudioFile(dictationId)
						.getAudioData();
				return com.syrobex.rwl.dictationplayback.DictationPlaybackPanelBuilder.readAudio(audioData.getContentType(),
						audioData.getContent());
			}
		}, new CallAdapter() {
			public void handleSuccess(Object audioBuffer) {
				StreamerState streamerState = PLAYBACK_ONLY_BUILDER.buildStreamerState((AudioBuffer) audioBuffer);
				// replace stores the new state under this item's id, so a state registered earlier
				// for the same id is replaced rather than kept beside it.
				streamerStateManager.replace(universalItemId, streamerState);
				show(panel, new AudioControl(streamerState, streamerStateManager, true, new AudioControlFocusListener() {
					// Focusing the control makes this item's streamer state the manager's active
					// one.
					public void gainedFocus(AudioControl audioControl, StreamerState state) {
						streamerStateManager.makeActive(universalItemId, false);
					}
				}, null, GuiCache.IMAGE_PATH));
			}

			public void handleException(Exception e) {
				DebugUtilities.printException("Could not load the audio of dictation " + dictationId, e);
				show(panel, new JLabel("The dictation audio could not be loaded."));
			}
		}, Invoker.EVENT_THREAD_INVOKER);
		return panel;
	}

	/**
	 * The children change after the panel may already be laid out and on screen. Without
	 * revalidate and repaint, the old label could stay visible.
	 */
	private static void show(JPanel panel, JComponent component) {
		panel.removeAll();
		panel.add(component, BorderLayout.CENTER);
		panel.revalidate();
		panel.repaint();
	}
}
