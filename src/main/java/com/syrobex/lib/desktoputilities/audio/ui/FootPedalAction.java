/*
 * Lists the four actions a raw foot pedal value can map to.
 */
package com.syrobex.lib.desktoputilities.audio.ui;

public enum FootPedalAction {

    STOP,
    FORWARD,
    PLAY,
    REWIND;
}
