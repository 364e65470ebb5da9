/*
 * A reusable byte buffer for the proxy's pipe: it is filled from one stream, then writes out what
 * the last read returned.
 */
package com.syrobex.rwl.integration.multimethodreporting.mmodal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface CaptureControlProxyBuffer {
	int readInBytes(InputStream inputStream) throws IOException;

	void copyToOutputStream(OutputStream outputStream) throws IOException;
}
