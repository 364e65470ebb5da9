package com.syrobex.lib.desktoputilities.audio.ui;

/**
 * Receives each foot pedal state change as a FootPedalEvent.
 */
public interface FootPedalEventListener {

    /**
     * Callback for foot pedal event changes.
     *
     * @param event Foot pedal event.
     */
    void footPedalChanged(final FootPedalEvent event);
}
