package com.garberex.dicom.network;

/**
 * underlying network protocol messages
 */
interface PduMessage
{
	/**
	 * Pdu type code. Formatters check it; for example, an associate reject must return 3.
	 */
	public abstract int getType();

}
