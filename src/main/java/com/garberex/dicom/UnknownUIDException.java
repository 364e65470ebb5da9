package com.garberex.dicom;

/**
 * Exception thrown when a UID could not be decoded.
 */
public class UnknownUIDException extends Exception {
	private String uid;

	/**
	 * s is the UID that failed, kept for getUID; s1 becomes the exception message.
	 */
	public UnknownUIDException(String s, String s1) {
		super(s1);
		uid = s;
	}

    /**
     * Returns the UID that could not be decoded.
     * @return  UID that could not be decoded.
     */
    public String getUID() {
		return uid;
	}
}
