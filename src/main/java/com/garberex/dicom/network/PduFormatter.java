package com.garberex.dicom.network;

/**
 *	represents a class capable of reading and writing a particular type of
 *	message, represented PduMessage objects.
 */
interface PduFormatter
{
	/**
	 *	constructs a message, by parsing the buffer
	 */
	public PduMessage read(PduBuffer buffer) throws PduException;

	/**
	 * fills the buffer with the message.
	 */
	public void write(PduMessage message, PduBuffer buffer) throws PduException;

}
