/*
 * Wraps a stream in a buffered GZIP decoder when asked, and otherwise passes it through as is.
 * GZIPInputStream reads the gzip header in its constructor, so construction can throw IOException;
 * finish has an empty body.
 */
package com.syrobex.lib.hessian.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class InputStreamWrapper {

	private final InputStream mWrappedInput;
	private final boolean mUseGzip;

	public InputStreamWrapper(InputStream input, boolean useGzip) throws IOException {
		mUseGzip = useGzip;
		mWrappedInput = (useGzip
				? new BufferedInputStream(new GZIPInputStream(input)) : input);
	}

	public InputStream getInputStream() {
		return mWrappedInput;
	}

	public boolean isGzipped() {
		return mUseGzip;
	}

	public void finish() throws IOException {
		// do nothing
	}
}
