package com.syrobex.volumerendering.service.protocol;

import com.syrobex.lib.j2cprotocol.J2cAbruptDisconnectException;
import com.syrobex.lib.j2cprotocol.J2cInconsistentDataException;
import com.syrobex.lib.j2cprotocol.J2cInvalidUserNameException;
import com.syrobex.lib.j2cprotocol.J2cProtocolConnectException;
import com.syrobex.lib.j2cprotocol.J2cProtocolException;
import com.syrobex.lib.j2cprotocol.J2cProtocolTimeoutException;
import com.syrobex.lib.j2cprotocol.J2cProtocolVersionException;
import com.syrobex.lib.j2cprotocol.J2cSeriesWithoutImageDataException;

import java.util.HashMap;
import java.util.Map;

/**
 * An exception that occurred while loading a volume through Fovia.
 */
@SuppressWarnings("serial")
public class FoviaVolumeLoadException extends VolumeLoadingException {

	public static enum ErrorGroup {
		FOVIA, NATIVE, UNKNOWN, RUNTIME, J2CPROTOCOL
	};

	public static enum FoviaError {
		/** The operation completed successfully */
		S_OK("Ok", ErrorGroup.FOVIA), /** Unspecified failure */
		E_UNKNOWN("Unknown", ErrorGroup.FOVIA), /** Not implemented */
		E_NOTIMPL("Not implemented", ErrorGroup.FOVIA), /** Interface not supported */
		E_NOINTERFACE("No interface", ErrorGroup.FOVIA), /** Invalid pointer */
		E_POINTER("Invalid pointer", ErrorGroup.FOVIA), /** Unspecified failure */
		E_FAIL("Fail", ErrorGroup.FOVIA), /** One or more arguments are invalid */
		E_INVALIDARG("Invalid argument", ErrorGroup.FOVIA), /** Ran out of memory */
		E_OUTOFMEMORY("Out of memory", ErrorGroup.FOVIA), /** Unexpected failure */
		E_UNEXPECTED("Unexcpected", ErrorGroup.FOVIA), /** The operation is pending */
		E_PENDING("Pending", ErrorGroup.FOVIA), E_MAXMEMLIMIT("Maximum memory limit", ErrorGroup.NATIVE), /**
         * An exception of an unmapped type prevented the volume from loading.
         */
		UNKNOWN_EXCEPTION("An unknown exception in the VRS prevented the volume from loading", ErrorGroup.UNKNOWN), /**
         * A runtime exception prevented the volume from loading.
         */
		RUNTIME_EXCEPTION(
				"A runtime exception in the VRS prevented the volume from loading",
				RuntimeException.class, ErrorGroup.RUNTIME), /**
         * Cannot communicate with the Wavelet server because of a protocol problem
         */
		J2C_PROTOCOL_EXCEPTION(
				"Cannot communicate with the Wavelet Server",
				J2cProtocolException.class,
				ErrorGroup.J2CPROTOCOL), J2C_ABRUPT_DISCONNECT_EXCEPTION(
				"Wavelet Server abruptly disconnected",
				J2cAbruptDisconnectException.class,
				ErrorGroup.J2CPROTOCOL), J2C_INCONSISTENT_DATA_EXCEPTION(
				"Received inconsitent data from Wavelet Server",
				J2cInconsistentDataException.class,
				ErrorGroup.J2CPROTOCOL), J2C_INVALID_USER_NAME_EXCEPTION(
				"Invalid user name supplied to Wavelet Server",
				J2cInvalidUserNameException.class,
				ErrorGroup.J2CPROTOCOL), J2C_PROTOCOL_CONNECT_EXCEPTION(
				"Cannot connect to Wavelet Server",
				J2cProtocolConnectException.class,
				ErrorGroup.J2CPROTOCOL), J2C_PROTOCOL_TIMEOUT_EXCEPTION(
				"Timed-out trying to connect to Wavelet Server",
				J2cProtocolTimeoutException.class,
				ErrorGroup.J2CPROTOCOL), J2C_PROTOCOL_VERSION_EXCEPTION(
				"Protocol version mis-match with Wavelet Server",
				J2cProtocolVersionException.class,
				ErrorGroup.J2CPROTOCOL), J2C_SERIES_WITHOUT_IMAGE_DATA_EXCEPTION(
				"Series contains no image data",
				J2cSeriesWithoutImageDataException.class,
				ErrorGroup.J2CPROTOCOL);

		private final String mMessage;
		private final int mError;

		private FoviaError(final String message, final ErrorGroup type) {
			mMessage = message;
			// Each group hands out consecutive codes counting down from its base value
			mError = mErrorCount[type.ordinal()]--;
			// Codes must be unique across groups; a clash would make the later constant win in the
			// reverse lookup.
			mFromInteger.put(new Integer(mError), this);
		}

		private FoviaError(final String message, final Class exception,
				final ErrorGroup type) {
			this(message, type);
			// Lookup is by exact class, so a subclass of a mapped exception still resolves to
			// UNKNOWN_EXCEPTION.
			mFromClass.put(exception, this);
		}

		public String message() {
			return mMessage;
		}

		public int value() {
			return mError;
		}

		/**
		 * Any unmapped class falls back to UNKNOWN_EXCEPTION. A null argument throws
		 * NullPointerException.
		 */
		public static FoviaError value(final Throwable exception) {
			final FoviaError error = (FoviaError) mFromClass.get(exception
					.getClass());
			return (error == null) ? UNKNOWN_EXCEPTION : error;
		}

		/**
		 * Any unmapped code falls back to E_UNKNOWN.
		 */
		public static FoviaError value(final int error) {
			final FoviaError e = (FoviaError) mFromInteger.get(new Integer(error));
			return (e == null) ? E_UNKNOWN : e;
		}

	};

	static final Map mFromInteger = new HashMap();

	static final Map mFromClass = new HashMap();

	/**
	 * Base code for each ErrorGroup, indexed by ordinal: FOVIA starts at 0, so S_OK is 0 and
	 * E_UNKNOWN is -1, while NATIVE starts at -100. These arrays are read by the enum
	 * constructors, which run while FoviaError is initialized; reordering ErrorGroup or the
	 * FoviaError constants changes every code.
	 */
	static int[] mErrorCount = { 0, -100, -1000, -1100, -2000 };

	private final FoviaError mFoviaError;

	public FoviaVolumeLoadException(final Throwable exception) {
		// The message is taken from the cause, so it can be null.
		this(exception.getMessage(), exception);
	}

	public FoviaVolumeLoadException(final String message,
			final Throwable exception) {
		this(message, exception, FoviaError.value(exception));
	}

	public FoviaVolumeLoadException(final String message,
			final Throwable exception, final FoviaError error) {
		super(message, exception, error.value());
		mFoviaError = error;
	}

	public FoviaVolumeLoadException(final String message, final int errorCode) {
		super(message, errorCode);
		mFoviaError = FoviaError.value(errorCode);
	}

	public FoviaVolumeLoadException(final String message, final FoviaError error) {
		super(message, error.value());
		mFoviaError = error;
	}

	public FoviaVolumeLoadException(final FoviaError error) {
		super(error.message(), error.value());
		mFoviaError = error;
	}

	public FoviaError getFoviaError() {
		return mFoviaError;
	}

}
