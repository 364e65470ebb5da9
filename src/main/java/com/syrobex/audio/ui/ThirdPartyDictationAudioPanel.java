/*
 * Audio panel of caller-supplied actions, stacked vertically in two rows: an upper row with
 * optional Open and Done buttons and a lower row with an optional next-order checkbox. An action
 * passed as null leaves its control out, but its row panel is still added. The mode is fixed at
 * construction. A LocalStateListener can be stored and read back, but this class never calls it.
 */
package com.syrobex.audio.ui;

import com.syrobex.lib.desktoputilities.localstate.LocalStateListener;
import com.syrobex.rwl.dictation.AsynchronousDictationSystemUtilities.AudioPanel;
import com.syrobex.rwl.dictation.AudioPanelMode;

import java.awt.FlowLayout;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ThirdPartyDictationAudioPanel extends JPanel implements AudioPanel {

    /**
     * Component names set on the Open and Done buttons when they are created.
     */
    public static final String OPEN_BUTTON_NAME = "Open button";
    public static final String DONE_BUTTON_NAME = "Done button";

    private LocalStateListener mLocalStateListener;
    private final Action mOpenButtonAction;
    private final Action mDoneButtonAction;
    private final Action mNextOrderCheckboxAction;
    private final AudioPanelMode mAudioPanelMode;

    /**
     * Both rows are built from the final action fields, so those fields must be assigned before
     * createUpperPanel and createLowerPanel run.
     */
    public ThirdPartyDictationAudioPanel(Action openButtonAction, Action doneButtonAction,
                                         Action nextOrderCheckboxAction, AudioPanelMode audioPanelMode) {
        mOpenButtonAction = openButtonAction;
        mDoneButtonAction = doneButtonAction;
        mNextOrderCheckboxAction = nextOrderCheckboxAction;
        mAudioPanelMode = audioPanelMode;

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setOpaque(false);
        add(createUpperPanel());
        add(createLowerPanel());
    }

    private JPanel createLowerPanel() {
        // Left-aligned flow with 2 px horizontal and 3 px vertical gaps, the same as the upper
        // row.
        JPanel nextOrderCheckboxPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 3));
        nextOrderCheckboxPanel.setOpaque(false);

        // Without an action the row is still added, but empty.
        if (mNextOrderCheckboxAction != null) {
            JCheckBox nextOrderCheckbox = new JCheckBox(mNextOrderCheckboxAction);
            nextOrderCheckbox.setOpaque(false);
            nextOrderCheckboxPanel.add(nextOrderCheckbox);
        }
        return nextOrderCheckboxPanel;
    }

    private JPanel createUpperPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 3));
        panel.setOpaque(false);

        // Each button takes its text, icon and enabled state from its action.
        if (mOpenButtonAction != null) {
            JButton openButton = new JButton(mOpenButtonAction);
            openButton.setName(OPEN_BUTTON_NAME);
            panel.add(openButton);
        }
        if (mDoneButtonAction != null) {
            JButton doneButton = new JButton(mDoneButtonAction);
            doneButton.setName(DONE_BUTTON_NAME);
            panel.add(doneButton);
        }
        return panel;
    }

    /**
     * Only stored here and returned by getLocalOrderStateListener.
     */
    public void setLocalOrderStateListener(LocalStateListener listener) {
        mLocalStateListener = listener;
    }

    public Action getOpenButtonAction() {
        return mOpenButtonAction;
    }

    public Action getDoneButtonAction() {
        return mDoneButtonAction;
    }


    public LocalStateListener getLocalOrderStateListener() {
        return mLocalStateListener;
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    /**
     * Returns the mode given at construction, which never changes.
     */
    @Override
    public AudioPanelMode getAudioPanelMode() {
        return mAudioPanelMode;
    }
}
