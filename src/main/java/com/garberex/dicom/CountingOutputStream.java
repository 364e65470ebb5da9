/*
 * Passes every write to the wrapped stream and adds the number of bytes written to a running
 * count, which can start from a value given at construction.
 */
package com.garberex.dicom;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class CountingOutputStream extends FilterOutputStream {
    public CountingOutputStream(OutputStream os) {
        this(os, 0);
    }

    public CountingOutputStream(OutputStream os, int count) {
        super(os);
        this.count = count;
    }

    public void write(byte b[], int off, int len) throws IOException {
        count = count + len;
        out.write(b, off, len);
    }

    public void write(int b) throws IOException {
        count = count + 1;
        out.write(b);
    }

    /**
     * This goes through the three-argument write, so the array's bytes are counted exactly once.
     */
    public void write(byte b[]) throws IOException {
        write(b, 0, b.length);
    }

    private long count = 0;
}
