/*
 * Abstract type that joins PduMessage and ULServiceMessage and adds no members.
 */
package com.garberex.dicom.network;

public abstract class Response implements PduMessage, ULServiceMessage
{
}
