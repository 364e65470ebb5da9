package com.syrobex.lib.desktoputilities.audio.ui;

import java.awt.Rectangle;

import javax.swing.plaf.metal.MetalSliderUI;

/**
 * Metal slider UI that exposes its track geometry, so a click can seek and an overlaid waveform
 * can line up with the slider's positions.
 */
public class CustomSliderUI extends MetalSliderUI {

    //return a copy of trackRect to prevent external modification
    public Rectangle getTrackRectangle() {
        return new Rectangle(trackRect);
    }

    public int getTrackBuffer() {
        // This is the space kept free at each end of the track for the thumb, so slider positions
        // start after it.
        return trackBuffer;
    }
}
