package com.syrobex.common.utilities.lib;

import java.io.IOException;
import java.io.InputStream;

/**
 * A stream that fails every read with the error that kept its content from being made, so the
 * error reaches the reader.
 */
public final class UnreadableInputStream extends InputStream {

    private final IOException mError;

    private UnreadableInputStream(final IOException error) {
        mError = error;
    }

    /**
     * Returns the InputStream type so callers can hold it alongside ordinary streams.
     */
    public static InputStream of(final IOException error) {
        return new UnreadableInputStream(error);
    }

    @Override
    public int read() throws IOException {
        // Throws a new exception on each read, with the original as cause, so each failure carries
        // its own stack trace. Bulk reads inherited from InputStream call read() and fail the same
        // way.
        throw new IOException(mError.getMessage(), mError);
    }
}
