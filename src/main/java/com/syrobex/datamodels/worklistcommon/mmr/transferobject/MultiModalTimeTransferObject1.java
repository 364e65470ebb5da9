/*
 * Stores a Time as the string returned by its getTime, and wraps that string in a new Time in
 * readResolve.
 */
package com.syrobex.datamodels.worklistcommon.mmr.transferobject;

import com.mmodal.cds.Time;

public class MultiModalTimeTransferObject1 {

	/**
	 * Fully qualified name of this transfer class in the reportworkflow package.
	 */
	public static final String OLD_MULTI_MODAL_TIME_TRANSFER_OBJECT1 = "com.syrobex.datamodels.reportworkflow.mmr.transferobject.MultiModalTimeTransferObject1"; //$NON-NLS-1$
	private String mTime;
	
	public MultiModalTimeTransferObject1() {
	}
	
	public MultiModalTimeTransferObject1(Time time) {
		mTime = time.getTime();
	}
	
	public Time readResolve() {
		return new Time(mTime);
	}

}
