/*
 * Builds one shared table of DIMSE statuses at class load from the print service's status list,
 * keyed by SOP class UID and code. getStatus looks an entry up in that table and yields null for
 * an unknown pair; getWarningCodes hands out a copy of the codes of all warning entries.
 */
package com.syrobex.datamodels.dicom;

import com.syrobex.datamodels.dicom.print.DicomPrintDimseStatusList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static repository of status codes defined by the various DICOM services
 * 
 * 
 */
public class DimseStatusRepository {
	private final Map mEntries = new HashMap();
	private final List mWarningCodes = new ArrayList();
	private static final DimseStatusRepository mInstance = createInstance();
	
	/** 
	 * Look up a status code for a particular SOP Class.
	 */
	public static DimseStatus getStatus(String sopClassUid, int code) {
		return mInstance.getEntry(sopClassUid, code);
	}

	public static List getWarningCodes() {
		return new ArrayList(mInstance.mWarningCodes);
	}
	
	private DimseStatusRepository() {
	}
	
	private void addEntries(Collection entries) {
		for (Iterator i = entries.iterator(); i.hasNext();) {
			DimseStatus status = (DimseStatus) i.next();
			
			// Key example: UID "1.2.3" and code 42 give "1.2.3:42"; a later entry with the same
			// key replaces the earlier one.
			mEntries.put(getKey(status.getSopClassUid(), status.getCode()), status);
			if (status.isWarning()) {
				mWarningCodes.add(new Integer(status.getCode()));
			}
		}
	}

	private DimseStatus getEntry(String sopClassUid, int code) {
		return (DimseStatus) mEntries.get(getKey(sopClassUid, code));
	}

	private static String getKey(String sopClassUid, int code) {
		return sopClassUid + ":" + code;
	}

	private static DimseStatusRepository createInstance() {
		DimseStatusRepository rc = new DimseStatusRepository();
		rc.addEntries(new DicomPrintDimseStatusList().getStatusList());
		return rc;
	}

	
}
