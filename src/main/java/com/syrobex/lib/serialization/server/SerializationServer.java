/*
 * Declares how a server runs one call on a service object: the request is read from the input
 * stream under the given application protocol, and the result or a ServiceException fault is
 * written to the output stream.
 */
package com.syrobex.lib.serialization.server;

import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.protocol.ApplicationProtocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface SerializationServer {
	/**
	 * Trace and debug flags and the logger come with each call, and any Throwable may be thrown.
	 */
	public void invokeMethod(ApplicationProtocol protocol, Object serviceInstance, InputStream in, OutputStream out, boolean shouldTrace, boolean shouldDebug, SerializationServerLogger logger) throws Throwable;
	public void writeFault(ApplicationProtocol protocol, OutputStream out, ServiceException fault, boolean shouldTrace, SerializationServerLogger logger) throws IOException;
}
