/*
 * Keeps one shared registry that pairs each storage event type with the transfer class used to
 * carry it through the protocol base class. The private constructor registers the five pairs once,
 * when the class is loaded, and getInstance returns that instance. The protocol reports its minor
 * version as "0" and returns null for the service API.
 */
package com.syrobex.viewer.dicomstorage.event;

import MelvaVo.DicomStorageAssociationErrorEvent;
import MelvaVo.DicomStorageSeriesErrorEvent;
import MelvaVo.KeepAliveEvent;
import MelvaVo.MessageException;
import MelvaVo.RemoveSeriesEvent;

import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;
import com.syrobex.viewer.dicomstorage.event.transferobject.AddSopInstanceEventTransferObject1;
import com.syrobex.viewer.dicomstorage.event.transferobject.DicomStorageAssociationErrorTransferObject1;
import com.syrobex.viewer.dicomstorage.event.transferobject.DicomStorageSeriesErrorTransferObject1;
import com.syrobex.viewer.dicomstorage.event.transferobject.KeepAliveEventTransferObject1;
import com.syrobex.viewer.dicomstorage.event.transferobject.RemoveSeriesEventTransferObject1;

public class DicomStorageSignalProtocol3
    extends AbstractApplicationProtocol
{
	/**
	 * Built eagerly at class load; the constructor is private, so this is the only instance and
	 * all five mappings exist before getInstance can be called.
	 */
	private static final DicomStorageSignalProtocol3 mInstance = new DicomStorageSignalProtocol3();

	private DicomStorageSignalProtocol3()
	{
		// MessageException is paired with the add-SOP-instance transfer object, whose constructor
		// and readResolve read and write it field by field.
		addTransferClass(MessageException.class, AddSopInstanceEventTransferObject1.class);
		addTransferClass(RemoveSeriesEvent.class, RemoveSeriesEventTransferObject1.class);
		addTransferClass(KeepAliveEvent.class, KeepAliveEventTransferObject1.class);
		addTransferClass(DicomStorageAssociationErrorEvent.class, DicomStorageAssociationErrorTransferObject1.class);
		addTransferClass(DicomStorageSeriesErrorEvent.class, DicomStorageSeriesErrorTransferObject1.class);
	}

	@Override
	public String getMinorVersion()
	{
		return "0";
	}

	@Override
	public Class getServiceApi()
	{
		return null;  // no service
	}

	public static DicomStorageSignalProtocol3 getInstance()
	{
		return mInstance;
	}
}
