/*
 * Wraps an input stream and counts the bytes actually read against an expected total through a
 * ProgressCounter, reporting once per REPORT_INTERVAL bytes and when the total is reached.
 */
package com.syrobex.lib.guiutilities.progress;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProgressInputStream extends FilterInputStream {
    private static final int REPORT_INTERVAL = 8192;
    public ProgressCounter mCounter;

    public ProgressInputStream(InputStream inputStream, ProgressMeter progressMeter, int maximum) {
        super(inputStream);

        mCounter = new ProgressCounter(maximum, REPORT_INTERVAL, progressMeter);
    }

    @Override
    public int read() throws IOException {
        int result = this.in.read();

        // A negative result is end of stream and must not count as a byte.
        if (result >= 0) {
            mCounter.advance();
        }

        return result;
    }

    @Override
    public int read(byte b[], int off, int len) throws IOException {
        int result = this.in.read(b, off, len);

        // Zero bytes or end of stream (-1) leave the count unchanged.
        if (result > 0) {
            mCounter.advance(result);
        }

        return result;
    }

    @Override
    public void close() throws IOException {
        super.close();
    }
}
