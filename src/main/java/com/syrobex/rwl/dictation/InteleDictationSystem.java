/*
 * Builds the program's own dictation system on AbstractDictationSystem. The service, audit sender
 * and notifier from the shared parameters go into a transfer manager, which is wrapped in a
 * DictationFinalizer. Order panels are built through AsynchronousDictationSystemUtilities, which
 * receives the component builder defined here for warning, addendum, dictation and dictate-request
 * panels. Each recording panel keeps its state in the default StreamerStateManager, keyed by item
 * id. The order hooks make that state active, park it, or remove and close it. Closing an order
 * that still holds audio offers to send it first.
 */
package com.syrobex.rwl.dictation;

import com.syrobex.audio.gainprovider.GainProviders;
import com.syrobex.audio.ui.BasicAudioPanel;
import com.syrobex.audio.ui.DictationAudioPanelBuilder;
import com.syrobex.audio.ui.DictationAudioPanelListener;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.desktoputilities.audio.AudioBufferImpl;
import com.syrobex.lib.desktoputilities.audio.BasicStreamerState;
import com.syrobex.lib.desktoputilities.audio.Player;
import com.syrobex.lib.desktoputilities.audio.Recorder;
import com.syrobex.lib.desktoputilities.audio.StreamerState;
import com.syrobex.lib.desktoputilities.audio.StreamerStateManager;
import com.syrobex.lib.desktoputilities.audio.UndoableAudioBufferImpl;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata.ClosingContext;
import com.syrobex.lib.desktoputilities.workflow.RenamedButtonCloseCommand;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dictation.AsynchronousDictationSystemUtilities.AudioPanel;
import com.syrobex.rwl.dictation.AsynchronousDictationSystemUtilities.DictationComponentBuilder;
import com.syrobex.rwl.dictation.transfermanager.InteleDictationTransferManager;
import com.syrobex.worklist.workflow.OrderEvent;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;

import javax.sound.sampled.AudioFormat;

/**
 * The program's own dictation system: an open order's dictation or addendum is recorded in its
 * audio panel (the workstation's microphone) and sent, as MP3 through the transfer manager, to the
 * worklist service for the transcriptionist.
 */
public class InteleDictationSystem extends AbstractDictationSystem {

    /**
     * Registered builder for the INTELEDICTATION kind. It ignores the preference parameters and
     * builds only from the shared ones.
     */
    public static final DictationSystemBuilder INTELEDICTATION_BUILDER = new AbstractDictationSystemBuilder(
            DictationSystemFactoryDictationSystemEnum.INTELEDICTATION) {
        @Override
        public DictationSystem buildDictationSystem(DictationSystemFactoryDictationSystemParameters parameters,
                DictationSystemPreferenceParameters preferenceParameters) {
            return new InteleDictationSystem(parameters);
        }
    };

    private final WorklistDataService mService;
    /**
     * The same manager is handed to every recording panel built here, so the closing and
     * order-event hooks find each panel's state by item id.
     */
    private final StreamerStateManager mStreamerStateManager = StreamerStateManager.getDefaultStreamerStateManager();

    public InteleDictationSystem(DictationSystemFactoryDictationSystemParameters parameters) {
        // Each system instance gets its own transfer manager and finalizer, built from the same
        // service, audit sender and notifier as the shared parameters.
        super(parameters.getService(), parameters.getErrorList(), parameters.getTracker(),
                SpeechmikeButtonRelayManager.getInstance(), parameters.getNextOrderCommand(),
                parameters.getAudioGuiPreferencesRoot(), parameters.getDictationSystemPreferences(),
                new DictationFinalizer(new InteleDictationTransferManager(parameters.getService(),
                        parameters.getAuditSender(), parameters.getNotifier())), parameters.getSessionIdTracker(),
                false, false);
        // Kept so that createStreamerState can read the site configuration when it makes each
        // recorder's gain provider.
        mService = parameters.getService();
    }

    @Override
    public AudioPanel buildAudioPanel(WorklistOrder order, UniversalWorkflowItemId itemId) {
        // The order's lock controller and panel listener are created per item id and passed in.
        // The utilities then choose which of the component builder's panels to show.
        return AsynchronousDictationSystemUtilities.buildDictationPanel(order, itemId,
                getOrderDictationStateAlgorithm(), getDictationLockController(itemId), createPanelListener(itemId),
                getAudioGuiPreferenceNode(), createComponentBuilder());
    }

    @Override
    public ClosingContext getClosingContext() {
        return ClosingContext.INTELEDICTATION;
    }

    /**
     * An order with a recording asks whether to send it; one without has nothing to lose.
     */
    @Override
    public List confirmClosingHook(final UniversalWorkflowItemId itemId, final boolean isAddending) {
        // With no state (no panel was built, or the order was already closed) or an empty
        // recording, there is nothing to lose, so no confirmation is returned.
        final StreamerState streamerState = mStreamerStateManager.getStreamerState(itemId);
        if (streamerState == null || !streamerState.hasAudioContent()) {
            return Collections.emptyList();
        }
        RenamedButtonCloseCommand command = new RenamedButtonCloseCommand("Send", null, null) {
            public void save() {
                // The audio is copied when Send is chosen, not when this hook runs, and the copy
                // covers the whole recording, from 0 to getLength. Discard and cancel leave the
                // state untouched; closeHook later closes it.
                saveDictation(itemId, isAddending, streamerState.getAudioFormat(),
                        streamerState.getCopyOfAudio(0, streamerState.getLength()));
            }

            public void discard() {
            }

            public void cancel() {
            }
        };
        // The message names an addendum or a dictation according to isAddending.
        return Collections.singletonList(new ClosingMetadata(getClosingContext(), "The "
                + (isAddending ? "addendum" : "dictation") + " has not been sent to the transcriptionist.", command,
                command));
    }

    @Override
    public void flagOrderAsCurrentHook(OrderEvent event) {
        // Tells the shared manager which order's state is now the active one.
        mStreamerStateManager.makeActive(event.getLoadedItemId(), true);
    }

    @Override
    public void flagOrderAsParkedHook(OrderEvent event) {
        mStreamerStateManager.parkOrder(event.getLoadedItemId());
    }

    @Override
    public void closeHook(OrderEvent event) {
        // The state is removed before it is closed, so no later lookup by this item id returns a
        // closed state.
        StreamerState streamerState = mStreamerStateManager.remove(event.getLoadedItemId());
        if (streamerState != null) {
            streamerState.close();
        }
    }

    /**
     * Sends what the panel recorded: a dictation under the order's lock, an addendum without it.
     */
    private DictationAudioPanelListener createPanelListener(final UniversalWorkflowItemId itemId) {
        return new BasicDictationAudioPanelListener(itemId) {
            @Override
            public void dictationCompleted(AudioFormat streamFormat, byte[] audioByte,
                    boolean automaticallyGoToNextOrder, boolean isAddendum) {
                // Moving to the next order applies only to dictations. For example,
                // automaticallyGoToNextOrder true with isAddendum true passes false.
                saveAndCloseDictation(itemId, isAddendum, streamFormat, audioByte,
                        automaticallyGoToNextOrder && !isAddendum);
            }
        };
    }

    private DictationComponentBuilder createComponentBuilder() {
        return new DictationComponentBuilder() {
            public AudioPanel buildWarningPanel(WorklistOrder order, UniversalWorkflowItemId itemId,
                    DictationLockController dictationLockController) {
                // Only the order, its lock controller and the local order state tracker shape the
                // warning panel; the item id is not used.
                return DictationSystemUtilities.buildWarningPanel(order, dictationLockController,
                        getLocalOrderStateTracker());
            }

            public AudioPanel buildAddendumPanel(WorklistOrder order, UniversalWorkflowItemId itemId,
                    DictationAudioPanelListener audioPanelListener, PreferenceNodeInterface preferenceNode) {
                // Addendum and dictation panels differ only in their AudioPanelMode. Neither one
                // uses the lock controller.
                return buildRecordingPanel(itemId, audioPanelListener, AudioPanelMode.ADDENDUM, preferenceNode);
            }

            public AudioPanel buildDictationPanel(WorklistOrder order, UniversalWorkflowItemId itemId,
                    DictationLockController dictationLockController, DictationAudioPanelListener audioPanelListener,
                    PreferenceNodeInterface preferenceNode) {
                return buildRecordingPanel(itemId, audioPanelListener, AudioPanelMode.DICTATION, preferenceNode);
            }

            public AudioPanel buildDictateRequestPanel(WorklistOrder order, UniversalWorkflowItemId itemId,
                    DictationLockController dictationLockController, DictationComponentBuilder componentBuilder,
                    DictationAudioPanelListener audioPanelListener, PreferenceNodeInterface preferenceNode) {
                // The builder passed in is forwarded, so the request panel can call back into this
                // component builder to build the real panel.
                return AsynchronousDictationSystemUtilities.buildDictateRequestPanel(order, itemId,
                        dictationLockController, componentBuilder, audioPanelListener, preferenceNode);
            }
        };
    }

    /**
     * The panel registers its recording state with the streamer state manager; the microphone's
     * send commands reach it through the button relay while its order is current.
     */
    private AudioPanel buildRecordingPanel(UniversalWorkflowItemId itemId, DictationAudioPanelListener listener,
            AudioPanelMode mode, PreferenceNodeInterface preferenceNode) {
        // Every panel gets a fresh streamer state with its own audio buffer, so two orders'
        // recordings never share audio.
        final BasicAudioPanel audioPanel = (BasicAudioPanel) DictationAudioPanelBuilder.buildInteleDictationAudioPanel(
                itemId, createStreamerState(), mStreamerStateManager, listener, mode, preferenceNode);
        // The relay listener is registered per item id, and it routes a microphone send action to
        // this panel.
        getSpeechmikeButtonRelayManager().addListener(itemId, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                audioPanel.sendToTranscriptionist(e);
            }
        });
        // A panel built for the order that is already current is made active at once, because no
        // flagOrderAsCurrentHook for that order is coming to do it.
        if (itemId.equals(getCurrentOrder())) {
            mStreamerStateManager.makeActive(itemId, true);
        }
        return audioPanel;
    }

    private StreamerState createStreamerState() {
        // Player and recorder share one undoable buffer in the default format, so playback reads
        // exactly what was recorded.
        UndoableAudioBufferImpl audioBuffer = new UndoableAudioBufferImpl(
                new AudioBufferImpl(BasicStreamerState.DEFAULT_AUDIO_FORMAT));
        return new BasicStreamerState(new Player(audioBuffer), new Recorder(audioBuffer, new Recorder.RecordAction() {
            public void doPreActivateAction() {
                // The beep preference is read each time recording starts, so a changed preference
                // takes effect without rebuilding the panel.
                if (getDictationSystemPreferences().getBeepBeforeRecording()) {
                    Toolkit.getDefaultToolkit().beep();
                }
            }
        }, GainProviders.createGainProvider(mService.getSiteConfiguration())), audioBuffer, null);
    }
}
