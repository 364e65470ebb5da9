/*
 * Holds one DIMSE status entry as four properties in a map-backed data model: the SOP class UID it
 * belongs to, a numeric code, a kind and a message. The constructor sets all four, and the getters
 * read them back with casts. The kind is one of three marker objects, so isSuccess, isWarning and
 * isFailure compare by identity.
 */
package com.syrobex.datamodels.dicom;

import com.syrobex.datamodels.MapDataModel;
import com.syrobex.datamodels.ModelProperty;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DimseStatus extends MapDataModel {
	/** Kind of a status; the known kinds are SUCCESS, WARNING and FAILURE. */
	public interface StatusType {
	}

	public static final String BASIC_FILM_SESSION_SOP_CLASS = "1.2.840.10008.5.1.1.1"; 
	public static final String BASIC_FILM_BOX_SOP_CLASS = "1.2.840.10008.5.1.1.2"; 
	public static final String BASIC_GRAYSCALE_IMAGE_BOX_SOP_CLASS = "1.2.840.10008.5.1.1.4"; 
	public static final String BASIC_COLOR_IMAGE_BOX_SOP_CLASS = "1.2.840.10008.5.1.1.4.1"; 

	public static final String PRESENTATION_LUT_SOP_CLASS = "1.2.840.10008.5.1.1.23"; 

	public static final String PULL_PRINT_REQUEST_SOP_CLASS = "1.2.840.10008.5.1.1.31"; 
	public static final String BASIC_PRINT_IMAGE_OVERLAY_BOX_SOP_CLASS = "1.2.840.10008.5.1.1.24.1"; 

	/**
	 * Anonymous instances with no state, each equal only to itself, which the identity checks
	 * below rely on.
	 */
	public static final StatusType SUCCESS = new StatusType(){};
	public static final StatusType WARNING = new StatusType(){};
	public static final StatusType FAILURE = new StatusType(){};

	public static final ModelProperty SopClassUid = new ModelProperty(String.class, "SopClassUid", "SOP Class UID");
	public static final ModelProperty Code = new ModelProperty(Integer.class, "Code", "Code");
	public static final ModelProperty Type = new ModelProperty(StatusType.class, "Error", "Error");
	public static final ModelProperty Message = new ModelProperty(String.class, "Message", "Message");

	/**
	 * Fixed, unmodifiable order returned by getProperties.
	 */
	public static final List PROPERTIES = Collections.unmodifiableList(
			Arrays.asList(new Object[] {SopClassUid, Code, Type, Message}));

	public DimseStatus(String sopClassUid, int code, StatusType type, String message)
	{
		setProperty(SopClassUid, sopClassUid);
		// Boxed so that getCode can unbox it; getCode throws NullPointerException if Code is later
		// set to null.
		setProperty(Code, new Integer(code));
		setProperty(Type, type);
		setProperty(Message, message);
	}

	public Collection getProperties()
	{
		return PROPERTIES;
	}

	public String getSopClassUid()
	{
		return (String) getProperty(SopClassUid);
	}

	public int getCode()
	{
		return ((Integer) getProperty(Code)).intValue();
	}

	public boolean isSuccess()
	{
		return getProperty(Type) == SUCCESS;
	}

	public boolean isFailure()
	{
		return getProperty(Type) == FAILURE;
	}

	public boolean isWarning()
	{
		return getProperty(Type) == WARNING;
	}

	public String getMessage()
	{
		return (String) getProperty(Message);
	}

	public String toString()
	{
		// The code is printed in lowercase hex without padding: code 0xC001 with FAILURE and
		// message "x" gives "0xc001 Failure x".
		return "0x"+ Integer.toHexString(getCode()) + " " + (isFailure() ? "Failure" : "Warning") + " " + getMessage();
	}
}
