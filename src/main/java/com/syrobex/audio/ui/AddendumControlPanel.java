package com.syrobex.audio.ui;

import com.syrobex.lib.desktoputilities.audio.NullStreamerState;

import javax.swing.JPanel;

/**
 * The card of the audio panel shown in addendum mode. While it shows, the item's streamer state is
 * the panel's null streamer state, so nothing is recorded into the dictation.
 */
public abstract class AddendumControlPanel extends JPanel {

    /**
     * This is the state made the item's streamer state while this card shows.
     */
    public abstract NullStreamerState getNullStreamerState();
}
