/*
 * Builds a panel listing every recording of an order with a label and a player, and decodes the
 * fetched bytes into an audio buffer. Each player row first shows a loading label; its audio is
 * fetched in the background and, on the event thread, replaced by an audio control or an error
 * label. Every loaded recording is registered with the default streamer state manager under its
 * audio id, so the manager can switch between playbacks and the dictation being recorded. Record
 * requests on a playback state are routed by trapSetRecord.
 */
package com.syrobex.rwl.dictationplayback;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.datamodels.worklist.WorklistAudioData;
import com.syrobex.datamodels.worklist.WorklistAudioId;
import com.syrobex.datamodels.worklist.WorklistAudioInfo;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistUser;
import com.syrobex.lib.desktoputilities.audio.AudioBuffer;
import com.syrobex.lib.desktoputilities.audio.AudioBufferImpl;
import com.syrobex.lib.desktoputilities.audio.Mp3AudioUtilities;
import com.syrobex.lib.desktoputilities.audio.Player;
import com.syrobex.lib.desktoputilities.audio.Recorder;
import com.syrobex.lib.desktoputilities.audio.StreamerState;
import com.syrobex.lib.desktoputilities.audio.StreamerStateManager;
import com.syrobex.lib.desktoputilities.audio.gainprovider.GainProviderUtilities;
import com.syrobex.lib.desktoputilities.audio.ui.AudioControl;
import com.syrobex.lib.desktoputilities.audio.ui.AudioControlFocusListener;
import com.syrobex.lib.desktoputilities.util.DateFormatter;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.dataservice.WorklistDataServiceRegistry;
import com.syrobex.rwl.util.ui.GuiCache;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Plays back the dictations and addendums already recorded for an order, one row each. Each
 * recording is fetched from the PACS off the event thread and decoded (MP3, or a format the sound
 * system reads, such as WAV). A playback state never records: pressing record while it is active
 * records into the dictation that last recorded, if there is one.
 */
public class DictationPlaybackPanelBuilder {

    /**
     * The player and the recorder share the decoded buffer; the recorder's pre-activate action
     * does nothing and it uses the default gain.
     */
    private static final StreamerStateBuilder PLAYBACK_STREAMER_STATE_BUILDER = new StreamerStateBuilder() {
        public StreamerState buildStreamerState(StreamerStateManager streamerStateManager, AudioBuffer recordingBuffer) {
            Recorder recorder = new Recorder(recordingBuffer, new Recorder.RecordAction() {
                public void doPreActivateAction() {
                }
            }, GainProviderUtilities.createDefaultGainProvider());
            return new DictationPlaybackStreamerState(new Player(recordingBuffer), recorder, streamerStateManager);
        }
    };

    /**
     * @return the panel, or null when the order has no recorded audio
     */
    public static JPanel createAudioPanel(final WorklistOrder order) {
        List audioInfos = new ArrayList();
        // Procedures without an audio list are skipped, so an order with several procedures shows
        // the recordings of all of them in procedure order.
        for (Iterator it = order.getRequestedProcedures().iterator(); it.hasNext();) {
            List procedureAudioInfos = (List) ((WorklistRequestedProcedure) it.next())
                    .getProperty(WorklistRequestedProcedure.AudioInfoList);
            if (procedureAudioInfos != null) {
                audioInfos.addAll(procedureAudioInfos);
            }
        }
        if (audioInfos.isEmpty()) {
            return null;
        }
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        // One builder is reused for every cell; each add sets its location and fill again before
        // taking the constraints.
        GridBagBuilder gbb = new GridBagBuilder().setAnchor(GridBagConstraints.WEST).setInsets(2, 0, 2, 5);
        int row = 0;
        for (Iterator it = audioInfos.iterator(); it.hasNext();) {
            WorklistAudioInfo audioInfo = (WorklistAudioInfo) it.next();
            panel.add(new JLabel(buildLabel(audioInfo)), gbb.setLocation(0, row).setFill(GridBagConstraints.NONE, 0.0, 0.0)
                    .getConstraints());
            // The player column takes all extra width, and the row advances only after both cells
            // of the row are added.
            panel.add(createPlaybackComponent(order, audioInfo.getAudioId()), gbb.setLocation(1, row++)
                    .setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).getConstraints());
        }
        return panel;
    }

    /**
     * Recording is never done by a playback state. A record request while one is active goes to
     * the dictation that last recorded, made active again.
     */
    static void trapSetRecord(StreamerStateManager manager, StreamerState playbackState, boolean record) {
        Object recordableKey = manager.getLastRecordableKey();
        // A request to stop recording is ignored as well, and nothing happens when no recordable
        // dictation is known or its state is no longer registered.
        if (!record || recordableKey == null || !manager.hasStreamerState(recordableKey)) {
            return;
        }
        // Playback stops before the dictation is made active and set to record, so playback and
        // recording do not both run.
        playbackState.setPlay(false);
        manager.makeActive(recordableKey, true);
        manager.getStreamerState(recordableKey).setRecord(true);
    }

    /**
     * @return the decoded audio, positioned at its start
     */
    public static AudioBuffer readAudio(String contentType, byte[] content) throws Exception {
        AudioBufferImpl audioBuffer;
        // String.valueOf turns a null type into the text null, which takes the sound system path.
        // Example: audio/mpeg or audio/MP3 decodes as MP3, audio/wav through the sound system.
        if (String.valueOf(contentType).toLowerCase().matches(".*(mpeg|mp3).*")) {
            // The bytes are read twice, once to find the format and once to decode, each through
            // its own stream.
            audioBuffer = new AudioBufferImpl(Mp3AudioUtilities.determineFormat(new ByteArrayInputStream(content)));
            Mp3AudioUtilities.decrompressMp3(new ByteArrayInputStream(content), audioBuffer.getOutputStream());
        } else {
            // The buffered stream supports mark and reset, which the sound system's format
            // detection relies on.
            AudioInputStream input = AudioSystem.getAudioInputStream(new BufferedInputStream(new ByteArrayInputStream(content)));
            audioBuffer = new AudioBufferImpl(input.getFormat());
            copy(input, audioBuffer.getOutputStream());
        }
        // Writing leaves the position at the end, so it is moved back for playback to begin at the
        // start.
        audioBuffer.setPosition(0);
        return audioBuffer;
    }

    private static String buildLabel(WorklistAudioInfo audioInfo) {
        // Only a Boolean true marks an addendum; a missing value gives Dictation. Example:
        // Addendum by the recorder's full name, then the date.
        String label = Boolean.TRUE.equals(audioInfo.getProperty(WorklistAudioInfo.IsAddendum)) ? "Addendum" : "Dictation";
        Object recordedBy = audioInfo.getProperty(WorklistAudioInfo.RecordedBy);
        if (recordedBy != null) {
            label += " by " + ((WorklistUser) recordedBy).getFullName();
        }
        if (audioInfo.getRecordingDate() != null) {
            label += ", " + DateFormatter.formatDateTime(audioInfo.getRecordingDate(), false);
        }
        return label;
    }

    /**
     * The returned holder is shown right away; its content changes later, on the event thread,
     * once the fetch ends.
     */
    private static JComponent createPlaybackComponent(final WorklistOrder order, final WorklistAudioId audioId) {
        final JPanel holder = new JPanel(new BorderLayout());
        holder.setOpaque(false);
        show(holder, new JLabel("Loading..."));
        CallableUtilities.execute(new Callable() {
            public Object call() throws Exception {
                WorklistAudioData audioData = WorklistDataServiceRegistry.lookup(order)
                        .getWorkflowServices().getAudioFile(audioId).getAudioData();
                return readAudio(audioData.getContentType(), audioData.getContent());
            }
        }, new CallAdapter() {
            public void handleSuccess(Object audioBuffer) {
                final StreamerStateManager manager = StreamerStateManager.getDefaultStreamerStateManager();
                StreamerState streamerState = PLAYBACK_STREAMER_STATE_BUILDER.buildStreamerState(manager, (AudioBuffer) audioBuffer);
                // Registered under the audio id, so loading the same recording again replaces its
                // earlier state.
                manager.replace(audioId, streamerState);
                show(holder, new AudioControl(streamerState, manager, true, new AudioControlFocusListener() {
                    public void gainedFocus(AudioControl audioControl, StreamerState state) {
                        manager.makeActive(audioId, false);
                    }
                }, null, GuiCache.IMAGE_PATH));
            }

            public void handleException(Exception e) {
                DebugUtilities.printException("Could not load the recorded audio " + audioId, e);
                // A failed fetch or decode only replaces the loading label; the row stays in the
                // panel.
                show(holder, new JLabel("The audio could not be loaded."));
            }
        }, Invoker.EVENT_THREAD_INVOKER);
        return holder;
    }

    private static void copy(InputStream input, OutputStream output) throws Exception {
        byte[] buffer = new byte[4096];
        for (int count = input.read(buffer); count != -1; count = input.read(buffer)) {
            output.write(buffer, 0, count);
        }
    }

    private static void show(JPanel panel, JComponent component) {
        panel.removeAll();
        panel.add(component, BorderLayout.CENTER);
        panel.revalidate();
        panel.repaint();
    }
}
