/*
 * Holds four acquisition matrix counts (frequency rows and columns, phase rows and columns) and
 * formats them for display. Each getMatrix call returns a new array.
 */
package com.syrobex.lib.imaging;

import java.util.Arrays;

public class ImageAcquisitionMatrix {
    private final int mFrequencyRows;
    private final int mFrequencyColumns;
    private final int mPhaseRows;
    private final int mPhaseColumns;

    public ImageAcquisitionMatrix(int frequencyRows, int frequencyColumns, int phaseRows, int phaseColumns) {
        mFrequencyRows = frequencyRows;
        mFrequencyColumns = frequencyColumns;
        mPhaseRows = phaseRows;
        mPhaseColumns = phaseColumns;
    }

    public Integer[] getMatrix() {
        return new Integer[] {
                new Integer(mFrequencyRows),
                new Integer(mFrequencyColumns),
                new Integer(mPhaseRows),
                new Integer(mPhaseColumns)
        };
    }

    public String getUiString() {
        // A frequency value of zero falls back to the phase value. For example, (0, 256, 192, 0)
        // gives rows 192 and columns 256, so the text is "256x192".
        int rows = mFrequencyRows != 0 ? mFrequencyRows : mPhaseRows;
        int columns = mFrequencyColumns != 0 ? mFrequencyColumns : mPhaseColumns;

        return columns + "x" + rows;
    }

    public String toString() {
        return Arrays.toString(getMatrix());
    }
}
