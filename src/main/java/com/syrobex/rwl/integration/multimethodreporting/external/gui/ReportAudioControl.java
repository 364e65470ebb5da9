/*
 * Shows a report's audio playback area above two buttons that run the edit-report and discard
 * actions passed in at construction. getComponent builds the panel and records where the audio
 * control sits. replaceAudioControl later swaps a new control into that slot, or a disabled
 * placeholder when given null. Because those replacements use the panel and constraints from
 * getComponent, getComponent must run first. loadAudio only forwards to the shared AudioPlayer,
 * and setAudioControlEnabled affects the control only while it is an AudioControl.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.gui;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.lib.desktoputilities.audio.BasicStreamerState;
import com.syrobex.lib.desktoputilities.audio.Recorder.RecordAction;
import com.syrobex.lib.desktoputilities.audio.StreamerStateManager;
import com.syrobex.lib.desktoputilities.audio.ui.AudioControl;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.audio.AudioPlayer;
import com.syrobex.rwl.integration.multimethodreporting.mmodal.audio.AudioPlayerException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ReportAudioControl {
    private final AudioPlayer mAudioPlayer;
    private final Action mDiscardAction;
    private final Action mEditReportAction;

    private JPanel mPanel;
    private JComponent mAudioControl;
    private GridBagConstraints mAudioControlConstraints;

    public ReportAudioControl(AudioPlayer audioPlayer,
                              Action discardAction,
                              Action editReportAction) {
        mAudioPlayer = audioPlayer;
        mDiscardAction = discardAction;
        mEditReportAction = editReportAction;
    }

    /**
     * Forwards to the player unchanged; any AudioPlayerException from it passes straight to the
     * caller.
     */
    public void loadAudio(File file, long maximumRecordingLengthTicks) throws AudioPlayerException {
        mAudioPlayer.loadAudio(file, maximumRecordingLengthTicks);
    }

    /**
     * Builds a new panel on every call and stores it and the slot constraints, so later
     * replacements go to the panel built most recently.
     */
    public JPanel getComponent() {
        mPanel = new JPanel(new GridBagLayout());

        GridBagBuilder builder = new GridBagBuilder().setAnchor(GridBagConstraints.WEST);
        // The audio slot spans both button columns and stretches horizontally only.
        mAudioControlConstraints = builder.setLocation(0, 0).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).setSize(2, 1).getConstraints();
        // Fills the slot at once with the disabled placeholder, because null is passed.
        replaceAudioControl(null, mAudioControlConstraints);
        mPanel.add(Box.createVerticalStrut(5), builder.setLocation(0, 1).getConstraints());
        // Both buttons take vertical weight 1, so extra height goes to the button row and the
        // buttons sit at its bottom corners.
        mPanel.add(new JButton(mEditReportAction), builder.setLocation(0, 2).setAnchor(GridBagConstraints.SOUTHWEST).setFill(GridBagConstraints.NONE, 0.0, 1.0).getConstraints());
        mPanel.add(new JButton(mDiscardAction), builder.setLocation(1, 2).setAnchor(GridBagConstraints.SOUTHEAST).setFill(GridBagConstraints.NONE, 0.0, 1.0).getConstraints());
        return mPanel;
    }

    /**
     * Precondition: getComponent has already run, otherwise the panel and constraints are still
     * null.
     */
    public void replaceAudioControl(JComponent newAudioControl) {
        replaceAudioControl(newAudioControl, mAudioControlConstraints);
    }

    private void replaceAudioControl(JComponent newAudioControl, GridBagConstraints constraints) {
        // Removes only the control this object added last; any other children stay in the panel.
        if (mAudioControl != null) {
            mPanel.remove(mAudioControl);
        }
        // A null argument never leaves the slot empty; a disabled placeholder fills it instead.
        if (newAudioControl == null) {
            newAudioControl = createDisabledAudioControl();
        }
        mPanel.add(newAudioControl, constraints);
        mAudioControl = newAudioControl;
        // The panel is revalidated and repainted because a component was swapped after the panel
        // was laid out.
        mPanel.revalidate();
        mPanel.repaint();
    }

    public void setAudioControlEnabled(boolean enabled) {
        // Does nothing when the current control is some other kind of JComponent.
        if (mAudioControl instanceof AudioControl) {
            ((AudioControl) mAudioControl).setEnabled(enabled);
        }
    }

    /**
     * The placeholder is built from a record action that does nothing and is disabled at once, so
     * it only shows the control's look.
     */
    private JComponent createDisabledAudioControl() {
        AudioControl control = new AudioControl(
                BasicStreamerState.build(createFakeRecordAction()),
                StreamerStateManager.getDefaultStreamerStateManager(),
                null,
                null,
                "/com/syrobex/rwl/resources/images/");
        control.setEnabled(false);
        return control;
    }

    private RecordAction createFakeRecordAction() {
        return new RecordAction() {
            @Override
            public void doPreActivateAction() { }
        };
    }
}
