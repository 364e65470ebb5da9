package com.syrobex.lib.desktoputilities.audio.ui;

import com.syrobex.lib.desktoputilities.audio.AudioUtilities;

import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * This class represents a widget that draws a representation of an audio
 * stream. It computes the necessary values and is meant to be short-lived.
 * Also does not collect the entire audio stream up-front: it must be fed
 * externally.
 * 
 * 
 * It should be clarified that none of the amplitudes or "shape" of the graph
 * is controlled by this class at all. It only delivers the data in a coherent
 * and pseudo-realtime fashion. See {@link AudioUtilities#buildWaveform}.
 * 
 */

public class Waveform extends JPanel {
    /**
     * Sample data fed from outside; either shared from the caller or owned by this panel.
     */
    private final WaveformBuffer mWaveformData;
    //cached value of data to paint
    //when the component is updated, this is set to null
    private int[] mToWrite;

    public Waveform(WaveformBuffer waveformData) {
        mToWrite = null;
        // With no buffer given, an empty one is created, so the graph starts blank.
        if (waveformData == null) {
            mWaveformData = new WaveformBuffer();
        } else {
            mWaveformData = waveformData;
        }
    }

    public void copyInto(int[] subArray, int subArrayStart, int subArrayLength, int pos) {
        mWaveformData.copyInto(subArray, subArrayStart, subArrayLength, pos);
        mToWrite = null;
    }

    public void clear() {
        mWaveformData.clear();
        mToWrite = null;
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g); // to stop rendering errors

        // if the component has no width or too little height, don't draw it
        Insets insets = getInsets();
        int width = getSize().width - insets.left - insets.right;
        int height = getSize().height - insets.top - insets.bottom;
        // Half-height is a divisor below, so anything under 2 px tall is not drawn.
        if (width <= 0 || height / 2 == 0) { // avoid divby 0 error
            return;
        }

        // Translated so drawing starts inside the border, which the control sets to the slider's
        // track buffer.
        g.translate(insets.left, insets.top);

        //adjust to take up the entire length of the slider
        initToWrite(width);

        int h2 = height / 2; // half height
        // One pixel of half-height per factor2 units: with h2 = 50, a full-scale value draws 50 px
        // above and below centre.
        int factor2 = Integer.MAX_VALUE / h2; // factor value

        // There is a much faster version of this.
        // Use the graphic routines to copy the TO_WRITE
        // array to the screen in one step, and in one operation.

        //TODO: since we have `height` discrete levels (approx.), we can precompute widths beforehand, then flush.
        for (int i = 0; i < mToWrite.length; i++) {
            // recall that factor2 = Integer.MAX_VALUE/h2
            final int rectHeight = mToWrite[i] / factor2;
            // each x position represents one element in 'mToWrite'.
            g.fillRect(i, h2 - rectHeight, 1, rectHeight << 1);
        }

        // The translation is undone because the Graphics is shared with later painting.
        g.translate(-insets.left, -insets.top);

    }

    /**
     * One value per pixel column, built only when the cache was cleared or the width changed.
     */
    private void initToWrite(int newLength) {
        if (mToWrite == null || newLength != mToWrite.length) {
            mToWrite = new int[newLength];

            AudioUtilities.buildWaveform(mToWrite, mWaveformData.getArray(), 0, mWaveformData.getSize());
        }

    }
}
