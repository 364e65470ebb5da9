/*
 * Burlap writer that checks each object before it is written and swaps instances of classes the
 * application protocol knows for their transfer objects. Bytes go through an OutputStreamWrapper
 * built with the gzip flag, and that wrapper is finished after each completed call or reply and by
 * the static writeObject. Map type names are mapped through the protocol on the way out.
 * Validation and class mapping come from a SyrobexSerializerFactory bound to the same protocol,
 * which is set once the stream is initialised.
 */
package com.syrobex.lib.hessian.io;

import com.caucho.burlap.io.BurlapOutput;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.protocol.ApplicationProtocol;
import com.syrobex.lib.serialization.server.SerializationServerLogger;

import java.io.IOException;
import java.io.OutputStream;
import java.util.IdentityHashMap;

/**
 * Burlap output for IMS
 * <ul>
 * <li>Replaces objects known by the application protocol with their transfer objects
 * <li>Optional GZIP Compression
 * </ul>
 */
public class SyrobexBurlapOutput extends BurlapOutput {

	private final ApplicationProtocol mApplicationProtocol;
	/**
	 * Per-instance cache from each original object, keyed by identity, to its transfer object.
	 * Equal but distinct objects get separate entries.
	 */
	private final IdentityHashMap mTransferObjects = new IdentityHashMap();
	private final OutputStreamWrapper mOutputStreamWrapper;
	private final SerializationServerLogger mServerLogger;

	public SyrobexBurlapOutput(OutputStream os,
			ApplicationProtocol applicationProtocol, boolean isGzipEnabled) throws IOException {
		this(os, applicationProtocol, isGzipEnabled, NullSerializationServerLogger.INSTANCE);
	}

	public SyrobexBurlapOutput(OutputStream os,
			ApplicationProtocol applicationProtocol, boolean isGzipEnabled, SerializationServerLogger serverLogger)
			throws IOException {

		mApplicationProtocol = applicationProtocol;
		mOutputStreamWrapper = new OutputStreamWrapper(os, isGzipEnabled);
		mServerLogger = serverLogger;
		init(mOutputStreamWrapper.getOutputStream());
		setSerializerFactory(new SyrobexSerializerFactory(applicationProtocol));
	}

	/* @see com.caucho.burlap.io.AbstractBurlapOutput#completeCall() */
	@Override
	public void completeCall() throws IOException {
		super.completeCall();
		finish();
	}

	/* @see com.caucho.burlap.io.AbstractBurlapOutput#completeReply() */
	@Override
	public void completeReply() throws IOException {
		super.completeReply();
		finish();
	}

	@Override
	public void writeFault(String code, String message, Object detail) throws IOException {
		// Convert user exceptions to ServiceException before logging and writing
		if (detail instanceof Throwable && !(detail instanceof ServiceException)) {
			// Only Throwables that are not already a ServiceException are wrapped, so the logger
			// and the stream see the same detail. A String detail passes through unchanged.
			detail = new ServiceException((Throwable)detail);
		}
		mServerLogger.logFault(code, message, detail);
		super.writeFault(code, message, detail);
	}

	@Override
	public void writeMapBegin(String type) throws IOException {
		super.writeMapBegin(mApplicationProtocol.resolveClassName(type));
	}

	@Override
	public void writeObject(Object object) throws IOException {
		Object objectCopy = object;

		((SyrobexSerializerFactory) getSerializerFactory()).validateObjectToWrite(objectCopy);

		// Validation ran on the original object, where a known class passes. The swap happens
		// afterwards, and only for non-null objects whose class name the protocol knows.
		if (object != null && mApplicationProtocol.knows(object.getClass().getName())) {
			objectCopy = getTransferObject(object);
		}

		super.writeObject(objectCopy);
	}

	public void finish() throws IOException {
		mOutputStreamWrapper.finish();
	}

	public static void writeObject(ApplicationProtocol applicationProtocol, OutputStream os, Object value,
			boolean isGzipEnabled) throws IOException {

		// A new output is made for each call, so the transfer cache lives only for this one value;
		// os is not closed.
		SyrobexBurlapOutput burlapOutput =
			new SyrobexBurlapOutput(os, applicationProtocol, isGzipEnabled);
		burlapOutput.writeObject(value);
		burlapOutput.finish();
	}

	/**
	 * @param object for which the replacement is to be found.
	 * @return the transfer object replacing it, cached per instance.
	 */
	private Object getTransferObject(Object object) {
		if (object == null) {
			throw new NullPointerException();
		}
		// Repeated writes of one instance reuse the first transfer object instead of asking the
		// protocol again.
		if (mTransferObjects.containsKey(object)) {
			return mTransferObjects.get(object);
		}

		Object result = mApplicationProtocol.getTransferObject(object);
		mTransferObjects.put(object, result);
		return result;
	}

}
