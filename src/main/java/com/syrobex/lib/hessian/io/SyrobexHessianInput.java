/*
 * Hessian reader that maps wire type names to Java class names through the application protocol,
 * runs each object it reads through an ObjectResolver, and then validates the result. The input is
 * first passed through InputStreamWrapper, which gunzips it when the flag is set, and the library
 * reads from the wrapped stream. Constructors without a resolver use the identity resolver, and
 * those without a logger use NullSerializationServerLogger. Deserializer lookup and validation
 * come from a SyrobexSerializerFactory bound to the same protocol.
 */
package com.syrobex.lib.hessian.io;

import com.caucho.hessian.io.HessianInput;
import com.syrobex.lib.serialization.protocol.ApplicationProtocol;
import com.syrobex.lib.serialization.server.SerializationServerLogger;

import java.io.IOException;
import java.io.InputStream;

public class SyrobexHessianInput extends HessianInput {

	private final ApplicationProtocol mApplicationProtocol;
	private final ObjectResolver mResolver;
	private final InputStreamWrapper mInputStreamWrapper;
	private final SerializationServerLogger mServerLogger;

	public SyrobexHessianInput(InputStream inputStream, ApplicationProtocol applicationProtocol,
			boolean isGzipEnabled) throws IOException {
		this(inputStream, applicationProtocol, isGzipEnabled, NullSerializationServerLogger.INSTANCE);
	}

	public SyrobexHessianInput(InputStream inputStream, ApplicationProtocol applicationProtocol,
			boolean isGzipEnabled, SerializationServerLogger serverLogger) throws IOException {
		this(inputStream, applicationProtocol, ObjectResolver.IDENTITY_OBJECT_RESOLVER, isGzipEnabled, serverLogger);
	}

	public SyrobexHessianInput(InputStream inputStream, ApplicationProtocol applicationProtocol, ObjectResolver resolver,
			boolean isGzipEnabled, SerializationServerLogger serverLogger)
			throws IOException {
		mApplicationProtocol = applicationProtocol;
		mResolver = resolver;
		mInputStreamWrapper = new InputStreamWrapper(inputStream, isGzipEnabled);
		mServerLogger = serverLogger;
		init(mInputStreamWrapper.getInputStream());
		setSerializerFactory(new SyrobexSerializerFactory(applicationProtocol));
	}

	/**
	 * Needed for logging.
	 *
	 * @see com.caucho.hessian.io.AbstractHessianInput#readMethod()
	 */
	@Override
	public String readMethod() throws IOException {
		String result = super.readMethod();
		// Logs the method name after the library has read it from the stream.
		mServerLogger.logMethodInvocation(result);
		return result;
	}

	/* @see com.caucho.hessian.io.AbstractHessianInput#completeCall() */
	@Override
	public void completeCall() throws IOException {
		super.completeCall();
		// Runs after the library has read the end of the call; InputStreamWrapper.finish has an
		// empty body.
		mInputStreamWrapper.finish();
	}

	/**
	 * @see com.caucho.hessian.io.AbstractHessianInput#completeReply()
	 */
	@Override
	public void completeReply() throws IOException {
		super.completeReply();
		mInputStreamWrapper.finish();
	}

	@Override
	public Object readObject() throws IOException {
		// The resolver runs before validation, so the object that is validated is the one
		// returned. A null result skips validation, and a class listed for readResolve is accepted
		// as well as basic and known classes.
		Object result = mResolver.resolve(super.readObject());
		SyrobexSerializerFactory.validateObjectToRead(getSerializerFactory(), mApplicationProtocol, result);
		return result;
	}

	@Override
	public Object readObject(Class clazz) throws IOException {
		Object result = mResolver.resolve(super.readObject(clazz));
		SyrobexSerializerFactory.validateObjectToRead(getSerializerFactory(), mApplicationProtocol, result);
		return result;
	}

	@Override
	public String readType() throws IOException {
		// The wire name is mapped to a Java name before the library looks up a deserializer. The
		// output side applies resolveClassName to map types in writeMapBegin.
		String name = super.readType();
		return mApplicationProtocol.resolveClassName(name);
	}

	public static Object readObject(ApplicationProtocol applicationProtocol, InputStream inputStream,
			boolean isGzipEnabled) throws IOException {
		return readObject(applicationProtocol, ObjectResolver.IDENTITY_OBJECT_RESOLVER, inputStream, isGzipEnabled);
	}

	/**
	 * One-shot reader with no server logging; the object is read straight from inputStream, with
	 * no header check.
	 */
	public static Object readObject(ApplicationProtocol applicationProtocol, ObjectResolver resolver,
			InputStream inputStream, boolean isGzipEnabled) throws IOException {
		return new SyrobexHessianInput(inputStream, applicationProtocol, resolver, isGzipEnabled, NullSerializationServerLogger.INSTANCE).readObject();
	}
}
