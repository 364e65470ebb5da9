/*
 * Receives a note of each method call by signature, and of each fault with its protocol name and
 * fault object.
 */
package com.syrobex.lib.serialization.server;

public interface SerializationServerLogger {
	public void logMethodInvocation(String methodSignature);
	public void logFault(String protocolName, String methodSignature, Object faultObject);
}
