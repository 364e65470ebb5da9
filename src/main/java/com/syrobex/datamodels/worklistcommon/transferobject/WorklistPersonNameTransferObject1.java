/*
 * Holds a person's first, middle and last name as plain fields, filled either from a
 * WorklistPersonName or left unset by the no-argument constructor, and readResolve turns them back
 * into a new WorklistPersonName.
 */
package com.syrobex.datamodels.worklistcommon.transferobject;

import com.syrobex.datamodels.worklistcommon.WorklistPersonName;

public class WorklistPersonNameTransferObject1 {

	public static final String OLD_WORKLISTDATAMODEL_WORKLISTPERSONNAME_TRANSFER_OBJECT1 = "com.syrobex.datamodels.worklist.transferobject.WorklistPersonNameTransferObject1";
	private String mFirstName;
	private String mMiddleName;
	private String mLastName;
	
	public WorklistPersonNameTransferObject1() {
	}

	/**
	 * A null worklistPersonName throws NullPointerException on the first getter call.
	 */
	public WorklistPersonNameTransferObject1(WorklistPersonName worklistPersonName) {
		mFirstName = worklistPersonName.getFirstName();
		mMiddleName = worklistPersonName.getMiddleName();
		mLastName = worklistPersonName.getLastName();
	}

	/**
	 * Passes the fields as they stand, so after the no-argument constructor all three parts are
	 * null.
	 */
	public WorklistPersonName readResolve() {
		return new WorklistPersonName(mFirstName, mMiddleName, mLastName);
	}

}
