package com.syrobex.lib.hessian.io;

import StringUtilities.StringCheck;

import com.caucho.burlap.io.BurlapInput;
import com.caucho.hessian.io.AbstractHessianInput;
import com.caucho.hessian.io.ArrayDeserializer;
import com.caucho.hessian.io.CalendarHandle;
import com.caucho.hessian.io.CollectionSerializer;
import com.caucho.hessian.io.Deserializer;
import com.caucho.hessian.io.HessianProtocolException;
import com.caucho.hessian.io.JavaSerializer;
import com.caucho.hessian.io.LocaleHandle;
import com.caucho.hessian.io.Serializer;
import com.caucho.hessian.io.SerializerFactory;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.serialization.protocol.ApplicationProtocol;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;

/**
 * Provides a mapping of class names to Java/IMS equivalents.
 */
public class SyrobexSerializerFactory extends SerializerFactory {

	static {
		// Fails class loading with UnsatisfiedLinkError when the Hessian library has neither
		// required extension.
		checkRpmComptabilitity();
	}

	private static final Serializer COLLECTION_SERIALIZER = new CollectionSerializer();

	private final ApplicationProtocol mApplicationProtocol;

	/**
	 * Constructor.
	 *
	 * @param applicationProtocol for class name mapping between IMS and Java.
	 */
	public SyrobexSerializerFactory(ApplicationProtocol applicationProtocol) {
		super();
		// Done by reflection so this compiles and runs against library builds without the method.
		setAllowNonSerializable();
		mApplicationProtocol = applicationProtocol;
	}

	private void setAllowNonSerializable() {
		Method method = findSetAllowNonSerializable();
		try {
			if (method != null) {
				// Failures are only logged, leaving the library default in place.
				method.invoke(this, new Object [] { true });
			}
		} catch (Exception e) {
			DebugManager.getDefault().printException("Exception calling setAllowNonSerializable( true )", e);
		}
	}

	public static void checkRpmComptabilitity() throws UnsatisfiedLinkError {
		// Either setAllowNonSerializable or acceptObjectDeserializer on BurlapInput must exist.
		if (findSetAllowNonSerializable() == null) {
			checkHessian308();
		}
	}

	private static Method findSetAllowNonSerializable() {
		try {
			return SerializerFactory.class.getMethod("setAllowNonSerializable", new Class[] { Boolean.TYPE });
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	private static void checkHessian308() throws UnsatisfiedLinkError {
		try {
			BurlapInput.class.getMethod("acceptObjectDeserializer", new Class[] { Class.class, Class.class });
		} catch (Exception e) {
			UnsatisfiedLinkError ule = new UnsatisfiedLinkError("We need RPM version of at least hessian-syrobex-3.0.8-ims08!");
			ule.initCause(e);
			throw ule;
		}
	}

	/*
	 * Turns off the writing of objects with writeReplace.
	 */
	public Method getWriteReplace(Class clazz) {
		// Returning null means objects are written as they are, never through writeReplace.
		return null;
	}

	/*
	 * Hessian 3.1.5 looks writeReplace up through JavaSerializer.getWriteReplace rather than
	 * getWriteReplace above, and would write a collection that has one (an unmodifiable or an
	 * immutable list) with the Java serializer; it is written as the collection it is.
	 */
	@Override
	public Serializer getSerializer(Class clazz) throws HessianProtocolException {
		if (Collection.class.isAssignableFrom(clazz)) {
			return COLLECTION_SERIALIZER;
		}
		return super.getSerializer(clazz);
	}

	@Override
	public Deserializer getObjectDeserializer(String type) throws HessianProtocolException {
		// Try with the IMS name
		Deserializer deserializer = getDeserializer(type);
		if (deserializer != null) {
			return deserializer;
		}

		// Default Hessian Protocol behavior
		if (StringCheck.isStringBlank(type)) {
			// A blank type keeps the library's generic handling.
			return super.getObjectDeserializer(type);
		}

		// We do not want the Hessian protocol behavior of mapping an unknown class to an auto-generated object.
		throw new HessianProtocolException("Deserializer for class " + type + " cannot be found.");
	}

	/**
	 * Where the wire type is not of the expected class (a transfer object read into a field typed
	 * Validator), acceptObjectDeserializer decides, as in the library build the program was made
	 * for; the Hessian release from Maven Central does not ask it.
	 */
	@Override
	public Deserializer getObjectDeserializer(String type, Class cl) throws HessianProtocolException {
		if (cl == null || StringCheck.isStringBlank(type)) {
			return super.getObjectDeserializer(type, cl);
		}
		Deserializer reader = getObjectDeserializer(type);
		if (!cl.isAssignableFrom(reader.getType()) && acceptObjectDeserializer(cl, reader.getType())) {
			return reader;
		}
		return super.getObjectDeserializer(type, cl);
	}

	/**
	 * A reply of a true class that the protocol knows comes as its transfer object: the library
	 * (without the acceptObjectDeserializer of the patched build) reads a reply by its declared
	 * class, so a known class is read as its transfer class, whose readResolve gives it back.
	 */
	@Override
	public Deserializer getDeserializer(Class cl) throws HessianProtocolException {
		return super.getDeserializer(mApplicationProtocol.knows(cl.getName()) ? mApplicationProtocol.getTransferClass(cl) : cl);
	}

	/**
	 * An array of a known class (a grid's Grid[][] cells) is an array of that class, whose
	 * elements are each read as above; the library would make it an array of the transfer class.
	 */
	@Override
	public Deserializer getDeserializer(String type) throws HessianProtocolException {
		if (type != null && type.startsWith("[") && mApplicationProtocol.knows(type.substring(1))) {
			try {
				return new ArrayDeserializer(Class.forName(type.substring(1), false, Thread.currentThread().getContextClassLoader()));
			} catch (ClassNotFoundException e) {
				throw new HessianProtocolException(e);
			}
		}
		Deserializer deserializer = super.getDeserializer(type);
		// The class that the stream names is checked before an object of it is made, as the read
		// object is checked after: a transfer class is also taken, as its readResolve gives the
		// known class.
		Class actualClass = deserializer == null ? null : deserializer.getType();
		if (actualClass != null && !isBasicType(this, actualClass)
				&& !mApplicationProtocol.knows(actualClass.getName())
				&& !mApplicationProtocol.knowsException(actualClass.getName())
				&& !validateReadResolveClass(mApplicationProtocol, actualClass)
				&& !mApplicationProtocol.getTransferClasses().contains(actualClass)) {
			throw new HessianProtocolException("Class " + actualClass.getName()
					+ " is not a basic type and is not known by protocol " + mApplicationProtocol.getName());
		}
		return deserializer;
	}

	public void validateObjectToWrite(Object object) throws HessianProtocolException {
		validateObjectToWrite(this, mApplicationProtocol, object);
	}

	@Override
	public Object readMap(AbstractHessianInput in, String type) throws HessianProtocolException, IOException {
		// Try with the IMS name
		Deserializer deserializer = getDeserializer(type);
		// A blank type falls through to the library's map reading.
		if (deserializer == null && !StringCheck.isStringBlank(type)) {
			// We do not want the Hessian protocol behavior of mapping an unknown class to an auto-generated object.
			throw new HessianProtocolException("Deserializer for class " + type + " cannot be found.");
		}

		// Default Hessian Protocol behavior
		return super.readMap(in, type);
	}

	/**
	 * @see com.caucho.hessian.io.SerializerFactory#acceptObjectDeserializer(java.lang.Class, java.lang.Class)
	 */
	public boolean acceptObjectDeserializer(Class expectedClass, Class actualClass) throws HessianProtocolException {

		// Basic types are accepted; other types must pass the readResolve check, or an
		// exception is thrown, so false is never returned from that branch.
		if (isBasicType(this, expectedClass)) {
			return true;
		} else if (acceptReadResolveDeserializer(mApplicationProtocol, this, expectedClass, actualClass)) {
			return true;
		} else {
			throw new HessianProtocolException("Attempting to deserialize object of class " + actualClass
					+ " which is not a basic type and does not have a readResolve() method");
		}
	}

	/**
	 * @param actualClass the class being deserialized.
	 * @return whether the actual class has a public readResolve() method and is known by the protocol.
	 * @throws HessianProtocolException
	 */
	public static boolean acceptReadResolveDeserializer(ApplicationProtocol applicationProtocol,
			SerializerFactory serializerFactory, Class expectedClass,
			Class actualClass) throws HessianProtocolException {
		Method readResolveMethod;
		try {
			// Only a public readResolve, declared or inherited, is found by getMethod.
			readResolveMethod = actualClass.getMethod("readResolve");
		} catch (Exception e) {
			readResolveMethod = null;
		}

		if (readResolveMethod == null) {
			return false;
		}

		String className = actualClass.getName();
		// Also requires the class to be listed, one of the protocol's transfer classes or known by
		// the protocol, as a class or as an exception.
		return validateReadResolveClass(applicationProtocol, actualClass)
				|| applicationProtocol.getTransferClasses().contains(actualClass)
				|| applicationProtocol.knows(className)
				|| applicationProtocol.knowsException(className);
	}

	/**
	 * @param actualClass
	 * @return whether the class is serialized by Hessian itself rather than by the plain Java serializer.
	 * @throws HessianProtocolException
	 */
	public static boolean isBasicType(SerializerFactory serializerFactory, Class actualClass)
			throws HessianProtocolException {
		// Not handled by the generic Java serializer
		boolean result =
				!(serializerFactory.getSerializer(actualClass) instanceof JavaSerializer)

				/*
				 * A bit lazy, but essentially any class declared in java.lang is
				 * accepted as basic
				 */
				|| isHandledByHessianSerialization(actualClass) || actualClass.isPrimitive()
				|| actualClass.getName().startsWith("java.lang.");
		return result;
	}

	private static boolean isHandledByHessianSerialization(Class actualClass) {
		return actualClass.equals(CalendarHandle.class)
				||
				actualClass.equals(LocaleHandle.class);
	}

	/**
	 * @param object
	 * @param allowCustomDeserializer for example the readResolve method.
	 * @throws HessianProtocolException
	 */
	private static void validateObject(SerializerFactory serializerFactory,
			ApplicationProtocol applicationProtocol, Object object, boolean allowCustomDeserializer)
			throws HessianProtocolException {

		// Callers pass only non-null objects.
		Class actualClass = object.getClass();
		if (isBasicType(serializerFactory, actualClass)) {
			// The class that's passed is a basic Java class
			return;
		}

		// known classes are expected
		boolean knowClass = applicationProtocol.knows(actualClass.getName()) ||
								applicationProtocol.knowsException(actualClass.getName());
		if (knowClass) {
			return;
		}

		// Listed readResolve classes are accepted only on read, never on write.
		if (allowCustomDeserializer && validateReadResolveClass(applicationProtocol, actualClass)) {
			return;
		}

		throw new HessianProtocolException("Class " + actualClass.getName()
				+ " is not a basic type and is not known by protocol " + applicationProtocol.getName()
				+ ", unexpected object: " + object);
	}

	private static boolean validateReadResolveClass(ApplicationProtocol applicationProtocol, Class actualClass) {
		List readResolveClasses = applicationProtocol.getReadResolveClasses();
		for (int i = 0; i < readResolveClasses.size(); i++) {
			Class readResolveClass = (Class) readResolveClasses.get(i);
			// Exact class identity; subclasses do not match.
			if (readResolveClass == actualClass) {
				return true;
			}
		}
		return false;
	}

	public static void validateObjectToRead(SerializerFactory serializerFactory,
			ApplicationProtocol applicationProtocol, Object object) throws HessianProtocolException {
		if (object == null) {
			return;
		}
		validateObject(serializerFactory, applicationProtocol, object, true);
	}

	public static void validateObjectToWrite(SerializerFactory serializerFactory,
			ApplicationProtocol applicationProtocol, Object object) throws HessianProtocolException {

		if (object == null) {
			return;
		}
		validateObject(serializerFactory, applicationProtocol, object, false);

	}
}
