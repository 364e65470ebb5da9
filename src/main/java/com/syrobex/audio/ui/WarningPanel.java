/*
 * Audio panel that shows a read-only, word-wrapped warning message instead of audio controls and
 * always reports WARNING_PANEL mode. A caller can supply a null streamer state, which this class
 * stores but never reads. The panel has a fixed preferred and minimum size. The message can be
 * replaced or read back after construction.
 */
package com.syrobex.audio.ui;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.lib.desktoputilities.audio.StreamerState;
import com.syrobex.rwl.dictation.AsynchronousDictationSystemUtilities.AudioPanel;
import com.syrobex.rwl.dictation.AudioPanelMode;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class WarningPanel extends JPanel implements AudioPanel {

    /**
     * Narrower than the dictation panel's 475 by 70, with the same height.
     */
    private static final Dimension AUDIO_PANEL_SIZE = new Dimension(325, 70);

    private final JTextArea mWarningTextArea;
    private final StreamerState mNullStreamer;


    /**
     * nullStreamer may be null, as it is with the one-argument constructor.
     */
    public WarningPanel(String warning, StreamerState nullStreamer) {
        super(new GridBagLayout());
        mWarningTextArea = new JTextArea();
        mNullStreamer = nullStreamer;

        GridBagBuilder builder = new GridBagBuilder().setAnchor(GridBagConstraints.NORTHWEST);

        mWarningTextArea.setWrapStyleWord(true);
        mWarningTextArea.setLineWrap(true);
        mWarningTextArea.setEditable(false);
        mWarningTextArea.setOpaque(false);
        // Starts at one row; with word wrap, longer warnings take extra lines inside the fixed
        // panel size.
        mWarningTextArea.setRows(1);
        mWarningTextArea.setText(warning);
        mWarningTextArea.revalidate();
        // The text area fills the width and sits at the top left; fixed preferred and minimum
        // sizes keep the panel from shrinking.
        add(mWarningTextArea, builder.setLocation(0, 0).setFill(GridBagConstraints.HORIZONTAL, 1.0, 0.0).getConstraints());
        setPreferredSize(AUDIO_PANEL_SIZE);
        setMinimumSize(AUDIO_PANEL_SIZE);
    }

    public WarningPanel(String warning) {
        this(warning, null);
    }

    /**
     * Replaces the warning text after construction.
     */
    public void setText(String text) {
        mWarningTextArea.setText(text);
    }

    public String getText() {
        return mWarningTextArea.getText();
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public AudioPanelMode getAudioPanelMode() {
        return AudioPanelMode.WARNING_PANEL;
    }
}
