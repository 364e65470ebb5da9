/*
 * Assembles the dictation audio panel: a CardLayout panel with a dictation card (audio control,
 * discard/restore button, send button and next-order checkbox) and an addendum card holding one
 * button. All behaviour is wired through anonymous listeners that share the StreamerState, buttons
 * and panel captured at build time. Mode changes swap the card and point the StreamerStateManager
 * entry for the item at either the real streamer state or the addendum card's null streamer.
 * Sending stops the streamer, asks DictationSystemUtilities whether to save, and hands a copy of
 * the recorded bytes to the DictationAudioPanelListener.
 */
package com.syrobex.audio.ui;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.lib.desktoputilities.audio.NullStreamerState;
import com.syrobex.lib.desktoputilities.audio.StreamerEvent;
import com.syrobex.lib.desktoputilities.audio.StreamerState;
import com.syrobex.lib.desktoputilities.audio.StreamerStateListener;
import com.syrobex.lib.desktoputilities.audio.StreamerStateManager;
import com.syrobex.lib.desktoputilities.audio.StreamerStateUtilities;
import com.syrobex.lib.desktoputilities.audio.ui.AudioControl;
import com.syrobex.lib.desktoputilities.audio.ui.AudioControlFocusListener;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dictation.AsynchronousDictationSystemUtilities.AudioPanel;
import com.syrobex.rwl.dictation.AudioPanelMode;
import com.syrobex.rwl.dictation.DictationSystemUtilities;
import com.syrobex.rwl.util.WorklistOrderUtils;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;

import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class DictationAudioPanelBuilder {

    /**
     * Label of the checkbox action; the preference itself is stored under a different key string.
     */
    private static final String AUTOMATICALLY_OPEN_NEXT_ORDER_NAME = "Automatically open next order";
    /**
     * Action command set on the send button; the send listener accepts it alongside the three
     * microphone commands.
     */
    private static final String SEND_DICTATION_ACTION_COMMAND = "SEND_DICTATION_ACTION_COMMAND";

    /**
     * Discard/restore button labels; the button is sized to whichever of the two is wider.
     */
    private static final String DISCARD = "Discard";
    private static final String RESTORE = "Restore";

    private static final Dimension AUDIO_PANEL_SIZE = new Dimension(475, 70);

    /**
     * Builds and wires the panel for one workflow item. WARNING_PANEL is rejected because this
     * panel has no card for it. The order of steps matters: the mode listener must be installed
     * before setAudioPanelMode, because that first mode change shows the card and registers a
     * streamer state with the manager through the listener.
     */
    public static AudioPanel buildInteleDictationAudioPanel(UniversalWorkflowItemId itemId,
                                                                     StreamerState streamerState,
                                                                     StreamerStateManager streamerStateManager,
                                                                     DictationAudioPanelListener audioPanelListener,
                                                                     AudioPanelMode initialAudioPanelMode,
                                                                     PreferenceNodeInterface prefNode) {
        if (initialAudioPanelMode.equals(AudioPanelMode.WARNING_PANEL)) {
            throw new IllegalArgumentException("AudioPanelMode can't be WARNING_PANEL.");
        }

        JCheckBox automaticallyGoToNextOrderCheckBox = new JCheckBox(buildNextOrderToggleButtonAction(prefNode));
        // The label is taken from the initial mode and is not changed by later mode switches.
        JButton sendToTranscriptionistButton = new JButton("Send " + initialAudioPanelMode.toString());
        // The preferred size is the wider of its two labels, so switching between Discard and
        // Restore doesn't shift the layout. The size is measured once the button is displayable
        // and then cached; before that the normal preferred size is returned.
        JButton discardRestoreDictationButton = new JButton() {
            public Dimension mCachedSize = null;

            @Override
            public Dimension getPreferredSize() {
                if (!isDisplayable()) {
                    return super.getPreferredSize();
                }

                if (mCachedSize == null) {
                    initPreferredSize();
                }

                return mCachedSize;
            }

            // Minimum equals preferred, so the layout can't squeeze the button below the wider
            // label.
            @Override
            public Dimension getMinimumSize() {
                return getPreferredSize();
            }

            // Sets each label in turn to measure it, then puts the current text back. For example,
            // if Discard measures 70 px wide and Restore 68 px, the Discard size is cached; on
            // equal widths the Restore size wins.
            private void initPreferredSize() {
                String currentButtonText = getText();

                setText(DISCARD);
                Dimension discardSize = super.getPreferredSize();

                setText(RESTORE);
                Dimension restoreSize = super.getPreferredSize();

                if (discardSize.getWidth() > restoreSize.getWidth()) {
                    mCachedSize = discardSize;
                } else {
                    mCachedSize = restoreSize;
                }

                setText(currentButtonText);
            }
        };
        // The focus listener makes this item active in the default StreamerStateManager, not in
        // the manager passed to this method.
        AudioControl audioControl =
                new AudioControl(streamerState, streamerStateManager, createAudioControlFocusListener(itemId), null,
                        "/com/syrobex/rwl/resources/images/");
        automaticallyGoToNextOrderCheckBox.setOpaque(false);
        audioControl.setOpaque(false);

        GridBagBuilder gbb = new GridBagBuilder().setInsets(0, 3, 3, 0);
        JPanel dictationControlPanel = new JPanel(new GridBagLayout());
        dictationControlPanel.setOpaque(false);
        // Row 0 holds the audio control, stretched horizontally, with the discard button to its
        // right; row 1 holds the send button and the checkbox, spanning both columns.
        dictationControlPanel.add(audioControl, gbb.setLocation(0, 0).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0)
                .getConstraints());

        dictationControlPanel.add(discardRestoreDictationButton, gbb.setLocation(1, 0).setAnchor(GridBagConstraints.EAST)
                .getConstraints());

        JPanel sendToAndCheckBoxPanel = new JPanel(new GridBagLayout());
        sendToAndCheckBoxPanel.setOpaque(false);

        sendToAndCheckBoxPanel.add(sendToTranscriptionistButton, gbb.setLocation(0, 0).setFill(GridBagConstraints.NONE, 1.0, 0.0)
                .setAnchor(GridBagConstraints.CENTER).getConstraints());
        sendToAndCheckBoxPanel.add(automaticallyGoToNextOrderCheckBox, gbb.setLocation(1, 0).getConstraints());

        dictationControlPanel.add(sendToAndCheckBoxPanel, gbb.setLocation(0, 1)
                .setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).setSize(2, 1).getConstraints());

        JButton addendumButton = new JButton();
        AddendumControlPanel addendumControlPanel = buildAddendumControlPanel(addendumButton);

        // The cards are keyed by each mode's toString, which the mode listener passes to
        // CardLayout.show.
        BasicAudioPanel audioPanel = new BasicAudioPanel();
        audioPanel.setLayout(new CardLayout());

        // The same listener is attached to the send button and stored on the panel, so outside
        // callers can route microphone send commands through sendToTranscriptionist.
        ActionListener sendToTranscriptionistListener =
                createSendToTranscriptionistListener(itemId, streamerState, audioPanelListener,
                        automaticallyGoToNextOrderCheckBox, audioPanel);
        PriorityPromotionActionListener promoteOrderPriorityListener = createPriorityPromotionListener(audioPanel);

        audioPanel.setSendToTranscriptionistListener(sendToTranscriptionistListener);
        audioPanel.setPromoteOrderPriorityListener(promoteOrderPriorityListener);

        audioPanel.add(dictationControlPanel, AudioPanelMode.DICTATION.toString());
        audioPanel.add(addendumControlPanel, AudioPanelMode.ADDENDUM.toString());
        // Must come before setAudioPanelMode below, which calls this listener unconditionally.
        audioPanel.setDictationPanelModeListener(createDictationPanelModeListener(itemId, streamerState, streamerStateManager,
                addendumControlPanel, audioControl, sendToTranscriptionistButton));

        // this method call must be called before any others that put the
        // dictation panel in a different mode
        audioPanel.setAudioPanelMode(initialAudioPanelMode);

        sendToTranscriptionistButton.addActionListener(sendToTranscriptionistListener);
        // The action command lets other objects recognise a send from this panel whether it is
        // in "dictation" or "addendum" mode.
        sendToTranscriptionistButton.setActionCommand(SEND_DICTATION_ACTION_COMMAND);

        // The addendum button runs the open-addendum action from DictationSystemUtilities, which
        // is given an action that restores the real streamer state and shows the dictation card.
        addendumButton.setAction(DictationSystemUtilities.createOpenAddendumAction(audioPanelListener,
                createNewAddendumAction(itemId, streamerState, streamerStateManager, audioPanel,
                        sendToTranscriptionistButton), null, null));

        // A state that can be popped holds discarded audio that can be brought back, so the button
        // then offers Restore.
        discardRestoreDictationButton.setText((streamerState.canPop()) ? RESTORE : DISCARD);

        discardRestoreDictationButton.addActionListener(createDiscardActionListener(itemId, streamerState,
                addendumControlPanel, audioPanel, discardRestoreDictationButton, sendToTranscriptionistButton));

        // Recomputed from the streamer content, replacing the value the mode listener set during
        // setAudioPanelMode.
        sendToTranscriptionistButton.setEnabled(shouldSendToButtonBeEnabled(streamerState));

        // Keeps the buttons in step with recording for as long as the streamer state holds this
        // listener.
        streamerState.addListener(createStreamerStateListener(streamerState, discardRestoreDictationButton,
                sendToTranscriptionistButton));
        audioPanel.setPreferredSize(AUDIO_PANEL_SIZE);
        audioPanel.setMinimumSize(audioPanel.getPreferredSize());

        return audioPanel;
    }

    /**
     * Send is allowed only when there is audio content to send.
     */
    private static boolean shouldSendToButtonBeEnabled(StreamerState streamerState) {
        return streamerState.hasAudioContent();
    }

    /**
     * Each addendum card owns one NullStreamerState, created with the card, which the mode
     * listener installs in the manager while the panel is in ADDENDUM mode.
     */
    private static AddendumControlPanel buildAddendumControlPanel(JButton addendumButton) {
        GridBagLayout gbl = new GridBagLayout();

        AddendumControlPanel panel = new AddendumControlPanel() {
            private final NullStreamerState mNullStreamerState = new NullStreamerState();
            @Override
            public NullStreamerState getNullStreamerState() {
                return mNullStreamerState;
            }
        };
        panel.setLayout(gbl);

        GridBagBuilder gbb = new GridBagBuilder();
        panel.setOpaque(false);
        panel.add(addendumButton, gbb.setAnchor(GridBagConstraints.NORTHWEST).setFill(GridBagConstraints.NONE, 1.0, 1.0)
                .getConstraints());

        return panel;
    }

    /**
     * Rebinds the manager's entry for itemId to the given state.
     */
    private static void replaceStreamerState(UniversalWorkflowItemId itemId, StreamerStateManager streamerStateManager,
                    StreamerState newStreamerState) {
        streamerStateManager.replace(itemId, newStreamerState);
    }

    /**
     * Shows the card for the new mode, then rebinds the item's streamer state: the null streamer
     * for ADDENDUM, the real one for DICTATION. Send is disabled first and turned back on only in
     * DICTATION when audio exists. Any other mode leaves the card unchanged, because CardLayout
     * ignores unknown names, and only logs an error.
     */
    private static AudioPanelModeListener createDictationPanelModeListener(final UniversalWorkflowItemId itemId,
            final StreamerState streamerState, final StreamerStateManager streamerStateManager,
            final AddendumControlPanel addendumControlPanel, final AudioControl audioControl,
            final JButton sendToTranscriptionistButton) {

        return new AudioPanelModeListener() {
            @Override
            public void modeChanged(BasicAudioPanel audioPanel, AudioPanelMode mode) {
                ((CardLayout) audioPanel.getLayout()).show(audioPanel, mode.toString());
                sendToTranscriptionistButton.setEnabled(false);

                if (mode.equals(AudioPanelMode.ADDENDUM)) {
                    replaceStreamerState(itemId, streamerStateManager, addendumControlPanel.getNullStreamerState());
                } else if (mode.equals(AudioPanelMode.DICTATION)) {
                    sendToTranscriptionistButton.setEnabled(shouldSendToButtonBeEnabled(streamerState));
                    replaceStreamerState(itemId, streamerStateManager, streamerState);
                } else {
                    DebugManager.getDefault().printError("Unknown panel mode: " + mode);
                }
            }
        };
    }

    /**
     * Accepts four action commands. The panel's own send command and the plain microphone send use
     * the checkbox setting, while two microphone variants force either opening the next order or
     * returning to the worklist. Any other command is ignored. Example: the "return to worklist"
     * command with the checkbox ticked still sends with alwaysGoToNextOrder false.
     */
    private static ActionListener createSendToTranscriptionistListener(final UniversalWorkflowItemId itemId,
            final StreamerState streamerState, final DictationAudioPanelListener audioPanelListener,
            final JCheckBox automaticallyGoToNextOrderCheckBox,
            final BasicAudioPanel audioPanel) {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean alwaysGoToNextOrder = automaticallyGoToNextOrderCheckBox.isSelected();

                String actionCommand = e.getActionCommand();
                if (actionCommand.equals("Send to transcriptionist from microphone and automatically open next order")) {
                    alwaysGoToNextOrder = true;
                } else if (actionCommand.equals("Send to transcriptionist from microphone and return to worklist")) {
                    alwaysGoToNextOrder = false;
                } else if (!actionCommand.equals("Send to transcriptionist from microphone")
                        && !actionCommand.equals(SEND_DICTATION_ACTION_COMMAND)) {
                    return;
                }

                // The addendum flag follows the stored mode, so one send button serves both cards.
                boolean addendum = audioPanel.getAudioPanelMode().equals(AudioPanelMode.ADDENDUM);

                // This check runs after the command filter, so ignored commands never throw.
                if (audioPanel.getAudioPanelMode().equals(AudioPanelMode.WARNING_PANEL)) {
                    throw new IllegalStateException("Shouldn't be calling \"Send to Transcriptinist\" on a WARNING_PANEL");
                }

                DebugManager.getDefault().printTrace(
                        "Sending " + (addendum ? "addendum " : "dictation ") + "to server: " + itemId);

                // The wait cursor covers saveAudio, which runs on the calling thread; the original
                // cursor comes back only if saveAudio returns normally.
                Cursor originalCursor = audioPanel.getCursor();
                audioPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                DictationAudioPanelBuilder.saveAudio(audioPanel, audioPanelListener, streamerState,
                        alwaysGoToNextOrder, addendum);

                audioPanel.setCursor(originalCursor);
            }
        };
    }

    /**
     * Acts only on the "Promote the priority of the current order" command, and skips orders that
     * WorklistOrderUtils reports as STAT cases.
     */
    private static PriorityPromotionActionListener createPriorityPromotionListener(final BasicAudioPanel audioPanel) {
        return new PriorityPromotionActionListener() {
            @Override
            public void promoteOrder(ActionEvent event, final WorklistOrder worklistOrder) {
                if (!event.getActionCommand().equals("Promote the priority of the current order")) {
                    return;
                }
                if (WorklistOrderUtils.isStatCase(worklistOrder)) {
                    return;
                }

                DebugManager.getDefault().printTrace("Promoting priority of order " + worklistOrder.toIdString());

                Cursor originalCursor = audioPanel.getCursor();
                audioPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                WorklistOrderUtils.modifyPriority(worklistOrder, true, createModifyPriorityCallAdapter(worklistOrder));
                // The cursor is restored as soon as modifyPriority returns; the outcome is handled
                // in the call adapter.
                audioPanel.setCursor(originalCursor);
            }
        };
    }

    /**
     * Fetches a fresh copy of the order after a successful priority change and logs failures;
     * every other callback keeps CallAdapter's behaviour.
     */
    private static CallListener createModifyPriorityCallAdapter(final WorklistOrder worklistOrder) {
        return new CallAdapter() {
            @Override
            public void handleSuccess(Object result) {
                WorklistOrderUtils.retrieveFreshVersion(worklistOrder);
            }

            @Override
            public void handleException(Exception ex) {
                DebugManager.getDefault().printException(
                        "Failed to promote the priority of worklist order " + worklistOrder.toIdString(), ex);
            }
        };
    }

    /**
     * Uses the default StreamerStateManager rather than the manager passed to the builder.
     */
    private static AudioControlFocusListener createAudioControlFocusListener(final UniversalWorkflowItemId itemId) {
        return new AudioControlFocusListener() {
            @Override
            public void gainedFocus(AudioControl audioControl, StreamerState streamerState) {
                StreamerStateManager.getDefaultStreamerStateManager().makeActive(itemId, true);
            }
        };
    }

    /**
     * Returns to the dictation card by hand: it rebinds the real streamer state, sets send from
     * its content and shows the DICTATION card. It does not call setAudioPanelMode, so the stored
     * mode stays ADDENDUM, the mode listener doesn't fire, and a later send from this card is
     * flagged as an addendum.
     */
    private static Action createNewAddendumAction(final UniversalWorkflowItemId itemId,
            final StreamerState streamerState, final StreamerStateManager streamerStateManager,
            final BasicAudioPanel basicAudioPanel, final JButton sendToTranscriptionistButton) {
        return new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                replaceStreamerState(itemId, streamerStateManager, streamerState);
                sendToTranscriptionistButton.setEnabled(streamerState.hasAudioContent());
                ((CardLayout) basicAudioPanel.getLayout()).show(basicAudioPanel, AudioPanelMode.DICTATION.toString());
            }
        };
    }

    /**
     * Toggles between discard and restore. If a saved state can be popped, it is restored;
     * otherwise, if audio exists, it is pushed aside; with neither, the state is unchanged. The
     * label and send button are then recomputed: after a push, canPop becomes true, so the label
     * reads Restore, and send follows hasAudioContent.
     */
    private static ActionListener createDiscardActionListener(final UniversalWorkflowItemId itemId,
            final StreamerState streamerState, final AddendumControlPanel addendumControlPanel,
            final BasicAudioPanel audioPanel, final JButton discardButton, final JButton sendToButton) {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                if (streamerState.canPop()) {
                    streamerState.pop();
                    // The length is read after the pop, so it reports the size of the restored
                    // audio.
                    DebugManager.getDefault().printTrace(
                            "Revert audio data(" + streamerState.getLength() + " byte) for " + itemId);
                } else if (streamerState.hasAudioContent()) {
                    // The length is logged before the push, so it reports the size being
                    // discarded.
                    DebugManager.getDefault().printTrace(
                            "Discarding audio data(" + streamerState.getLength() + " byte) for " + itemId);
                    streamerState.push();
                }

                discardButton.setText((streamerState.canPop()) ? RESTORE : DISCARD);
                sendToButton.setEnabled(streamerState.hasAudioContent());
            }
        };
    }

    /**
     * Only recording-state changes are handled; the other three streamer events are ignored.
     */
    private static StreamerStateListener createStreamerStateListener(final StreamerState streamerState,
            final JButton discardButton, final JButton sendToButton) {
        return new StreamerStateListener() {
            @Override
            public void recordStateChanged(StreamerEvent event) {
                // Starting to record enables send without checking content and refreshes the
                // discard label; stopping changes nothing.
                if (event.isRecording()) {
                    sendToButton.setEnabled(true);
                    discardButton.setText((streamerState.canPop()) ? RESTORE : DISCARD);
                }
            }

            @Override
            public void streamBufferChanged(StreamerEvent event) {
            }

            @Override
            public void playStateChanged(StreamerEvent event) {
            }

            @Override
            public void positionChanged(StreamerEvent event) {
            }
        };
    }

    /**
     * Checkbox action whose selected state is read from the stored preference when the action is
     * created. Each toggle writes the new value back under the "Automatically Open Next Order"
     * key, passing the current stored value as the third argument.
     */
    public static Action buildNextOrderToggleButtonAction(final PreferenceNodeInterface prefNode) {
        return new AbstractAction() {

            {
                putValue(Action.NAME, AUTOMATICALLY_OPEN_NEXT_ORDER_NAME);
                putValue(Action.SELECTED_KEY, getAutomaticallyGoNextPreference(prefNode));
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // The event source must be a toggle button, as the JCheckBox built here is; any
                // other source throws ClassCastException.
                JToggleButton btn = (JToggleButton) e.getSource();
                prefNode.putBoolean("Automatically Open Next Order", btn.isSelected(),
                        getAutomaticallyGoNextPreference(prefNode));
            }
        };
    }

    /**
     * Read with a default of false.
     */
    public static boolean getAutomaticallyGoNextPreference(PreferenceNodeInterface pni) {
        return pni.getBoolean("Automatically Open Next Order", false);
    }

    /**
     * Stops any recording first so the buffer is final, then lets DictationSystemUtilities decide,
     * with parentComponent for any warning, whether to save; if it declines, nothing is sent.
     * Otherwise the whole buffer, from offset 0 to the current length, is copied and passed to the
     * listener with its format and the two flags.
     */
    private static void saveAudio(final JComponent parentComponent,
            final DictationAudioPanelListener dictationAudioPanelListener, final StreamerState streamerState,
            boolean automaticallyGoToNextOrder, boolean saveAddendum) {

        // If audio is still recording, stop streamer
        StreamerStateUtilities.stopStreamer(streamerState);

        if (!DictationSystemUtilities.shouldSaveAudioAndWarn(streamerState, parentComponent)) {
            return;
        }

        byte[] audioData = streamerState.getCopyOfAudio(0, streamerState.getLength());
        dictationAudioPanelListener.dictationCompleted(streamerState.getAudioFormat(), audioData,
                automaticallyGoToNextOrder, saveAddendum);

    }
}
