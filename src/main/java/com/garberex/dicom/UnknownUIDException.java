package com.garberex.dicom;

/**
 * Exception thrown when a UID could not be decoded.
 */
public class UnknownUIDException extends Exception {
	private String uid;

	/**
	 * uid is the UID that failed, kept for getUID; message becomes the exception message.
	 */
	public UnknownUIDException(String uid, String message) {
		super(message);
		this.uid = uid;
	}

    /**
     * Returns the UID that could not be decoded.
     * @return  UID that could not be decoded.
     */
    public String getUID() {
		return uid;
	}
}
