package com.syrobex.lib.hessian.io;

import com.caucho.burlap.io.BurlapInput;
import com.syrobex.lib.serialization.protocol.ApplicationProtocol;
import com.syrobex.lib.serialization.server.SerializationServerLogger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Burlap input for IMS
 * <ul>
 * <li>Maps class names through the application protocol</li>
 * <li>Validates deserialized objects, allowing readResolve() classes</li>
 * <li>Optional GZIP Compression</li>
 * </ul>
 */
public class SyrobexBurlapInput extends BurlapInput {

	/**
	 * Burlap reader that maps class names through the protocol, resolves each decoded object and
	 * then validates it.
	 */
	private final ApplicationProtocol mApplicationProtocol;
	private final ObjectResolver mResolver;
	private final InputStreamWrapper mInputStreamWrapper;
	private final SerializationServerLogger mServerLogger;

	/**
	 * @param inputStream to wrap.
	 * @param applicationProtocol for class name mapping between IMS and Java.
	 * @param isGzipEnabled whether the inputStream is also gzipped.
	 * @throws IOException
	 */
	public SyrobexBurlapInput(InputStream inputStream, ApplicationProtocol applicationProtocol,
			boolean isGzipEnabled) throws IOException {
		this(inputStream, applicationProtocol, isGzipEnabled, NullSerializationServerLogger.INSTANCE);
	}

	/**
	 * @param inputStream to wrap.
	 * @param applicationProtocol for class name mapping between IMS and Java.
	 * @param isGzipEnabled whether the inputStream is also gzipped.
	 * @throws IOException
	 */
	public SyrobexBurlapInput(InputStream inputStream, ApplicationProtocol applicationProtocol,
			boolean isGzipEnabled, SerializationServerLogger serverLogger) throws IOException {
		// Uses the identity resolver, so objects are validated exactly as decoded.
		this(inputStream, applicationProtocol, ObjectResolver.IDENTITY_OBJECT_RESOLVER, isGzipEnabled, serverLogger);
	}

	/**
	 * @param inputStream to wrap.
	 * @param applicationProtocol for class name mapping between IMS and Java.
	 * @param resolver can be used to resolve a deserialized object into a different object.
	 * @param isGzipEnabled whether the inputStream is also gzipped.
	 * @throws IOException
	 */
	public SyrobexBurlapInput(InputStream inputStream, ApplicationProtocol applicationProtocol, ObjectResolver resolver,
			boolean isGzipEnabled, SerializationServerLogger serverLogger)
			throws IOException {
		mApplicationProtocol = applicationProtocol;
		mResolver = resolver;
		mInputStreamWrapper = new InputStreamWrapper(inputStream, isGzipEnabled);
		mServerLogger = serverLogger;
		// Must follow the wrapper creation so the parser reads decompressed data.
		init(mInputStreamWrapper.getInputStream());
		setSerializerFactory(new SyrobexSerializerFactory(applicationProtocol));
	}

	/**
	 * Needed for logging.
	 *
	 * @see com.caucho.burlap.io.AbstractBurlapInput#readMethod()
	 */
	@Override
	public String readMethod() throws IOException {
		String result = super.readMethod();
		// Logs each method name as it is read.
		mServerLogger.logMethodInvocation(result);
		return result;
	}

	/* @see com.caucho.burlap.io.AbstractBurlapInput#completeCall() */
	@Override
	public void completeCall() throws IOException {
		super.completeCall();
		// Runs only after the base class has finished reading the call trailer.
		mInputStreamWrapper.finish();
	}

	/**
	 * @see com.caucho.burlap.io.AbstractBurlapInput#completeReply()
	 */
	@Override
	public void completeReply() throws IOException {
		super.completeReply();
		mInputStreamWrapper.finish();
	}

	@Override
	public Object readObject() throws IOException {
		// Validation runs on the resolved object, so a resolver may turn an unknown class into an
		// accepted one; null skips validation.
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
		// Translates the wire type name to its local class name before the deserializer lookup.
		return mApplicationProtocol.resolveClassName(super.readType());
	}

	public static Object readObject(ApplicationProtocol applicationProtocol, InputStream inputStream,
			boolean isGzipEnabled) throws IOException {
		return readObject(applicationProtocol, ObjectResolver.IDENTITY_OBJECT_RESOLVER, inputStream, isGzipEnabled);
	}

	public static Object readObject(ApplicationProtocol applicationProtocol, ObjectResolver resolver,
			InputStream inputStream, boolean isGzipEnabled) throws IOException {
		// Builds a new reader per call, so a stream holding several objects cannot be read with
		// it.
		return new SyrobexBurlapInput(inputStream, applicationProtocol, resolver, isGzipEnabled, NullSerializationServerLogger.INSTANCE).readObject();
	}
}
