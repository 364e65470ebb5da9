/*
 * Gives callers one stream to write to: either the given stream itself, or a buffer feeding a gzip
 * compressor over it. Writing must end with finish. It flushes the buffer first, so all data
 * reaches the compressor before the gzip trailer is written, and it leaves the underlying stream
 * open.
 */
package com.syrobex.lib.hessian.io;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class OutputStreamWrapper {
    private final OutputStream mWrappedOutput;
    private final GZIPOutputStream mGzipOutput;

    public OutputStreamWrapper(OutputStream output, boolean gzip) throws IOException {
        if (gzip) {
            mGzipOutput = new GZIPOutputStream(output);
            mWrappedOutput = new BufferedOutputStream(mGzipOutput);
        } else {
            mGzipOutput = null;
            mWrappedOutput = output;
        }
    }

    public OutputStream getOutputStream() {
        return mWrappedOutput;
    }

    public boolean isGzipped() {
        return mGzipOutput != null;
    }

    public void finish() throws IOException {
        mWrappedOutput.flush();
        if (isGzipped()) {
            mGzipOutput.finish();
        }
    }
}
