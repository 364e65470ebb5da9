/*
 * Swing panel that stores the current audio panel mode and passes send and priority-promotion
 * events on to listeners set after construction. A mode change renames the panel and calls the
 * single mode listener, which in the builder switches the visible card. The mode listener must be
 * set before the first mode change, because it is called without a null check. The send and
 * promotion listeners are optional, and their events are dropped while those listeners are unset.
 */
package com.syrobex.audio.ui;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.rwl.dictation.AsynchronousDictationSystemUtilities.AudioPanel;
import com.syrobex.rwl.dictation.AudioPanelMode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class BasicAudioPanel extends JPanel implements AudioPanel {

    private ActionListener mSendToTranscriptionistListener;
    private PriorityPromotionActionListener mPromoteOrderPriorityListener;
    private AudioPanelModeListener mAudioPanelModeListener;
    private AudioPanelMode mAudioPanelMode;

    public void setAudioPanelMode(AudioPanelMode mode) {
        // Setting the current mode again returns early, so the listener fires only on real
        // changes; a null mode throws a NullPointerException here.
        if (mode.equals(mAudioPanelMode)) {
            return;
        }

        mAudioPanelMode = mode;
        // The component name follows the mode's string, which is the same string the builder uses
        // as the card name.
        setName(mode.toString());
        fireDictationPanelModeListener(mode);
    }

    @Override
    public AudioPanelMode getAudioPanelMode() {
        return mAudioPanelMode;
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    public void setSendToTranscriptionistListener(ActionListener listener) {
        mSendToTranscriptionistListener = listener;
    }

    public void setPromoteOrderPriorityListener(PriorityPromotionActionListener listener) {
        mPromoteOrderPriorityListener = listener;
    }

    /**
     * Does nothing when no send listener is set; otherwise passes the event through unchanged,
     * action command included.
     */
    public void sendToTranscriptionist(ActionEvent event) {
        if (mSendToTranscriptionistListener == null) {
            return;
        }
        mSendToTranscriptionistListener.actionPerformed(event);
    }

    /**
     * Dropped when no promotion listener is set.
     */
    public void promotePriority(ActionEvent event, WorklistOrder order) {
        if (mPromoteOrderPriorityListener == null) {
            return;
        }
        mPromoteOrderPriorityListener.promoteOrder(event, order);
    }

    public void setDictationPanelModeListener(AudioPanelModeListener listener) {
        mAudioPanelModeListener = listener;
    }

    /**
     * Requires a listener to have been set; the builder installs one before it sets the initial
     * mode.
     */
    private void fireDictationPanelModeListener(AudioPanelMode mode) {
        mAudioPanelModeListener.modeChanged(this, mode);
    }
}
