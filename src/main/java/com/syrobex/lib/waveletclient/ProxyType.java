package com.syrobex.lib.waveletclient;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration of the supported proxy types
 */
public enum ProxyType {
	NO_PROXY ("NoProxy"),

	WAVELET_PROXY ("WaveletProxy"),

	HTTP_PROXY ("HttpProxy");

	/**
	 * Maps display names such as "HttpProxy" to their constants; it is not the same as valueOf(),
	 * which uses the constant names.
	 */
	private static final Map LOOKUP_MAP;
	static {
		LOOKUP_MAP = new HashMap();

		LOOKUP_MAP.put(NO_PROXY.toString(), NO_PROXY);
		LOOKUP_MAP.put(WAVELET_PROXY.toString(), WAVELET_PROXY);
		LOOKUP_MAP.put(HTTP_PROXY.toString(), HTTP_PROXY);
	}

	private ProxyType(String value) {
        mStringRepresentation = value;
    }

	public String toString() {
        return mStringRepresentation;
    }

	/**
	 *  @param stringRep One of the String representations of this enumeration
	 *  @return the ProxyType matching to the string, or null if the String provided is not listed.
	 */
	public static ProxyType getEnum(String stringRep) {
		if (stringRep == null) {
			return null;
		}
		// Lookup is case-sensitive; an unknown name returns null.
		return (ProxyType)LOOKUP_MAP.get(stringRep);
	}

	private final String mStringRepresentation;
}
