/*
 * Splits a ReportTemplateServerStatus into last-update time, update status and author id for
 * transfer; readResolve passes the three back to the status constructor in that order.
 */
package com.syrobex.multimethodreporting.lib.transferobject;

import com.syrobex.multimethodreporting.lib.ReportTemplateServerStatus;
import com.syrobex.multimethodreporting.lib.ReportTemplateServerStatus.UpdateStatus;

import java.util.Date;

public class ReportTemplateServerStatusTransferObject1 {
	private Date mLastUpdated;
	private UpdateStatus mStatus;
	private String mAuthorId;
	
	public ReportTemplateServerStatusTransferObject1() {
		
	}
	
	public ReportTemplateServerStatusTransferObject1(ReportTemplateServerStatus status) {
		// The Date is assigned as given, not cloned here.
		mLastUpdated = status.getLastUpdated();
		mStatus = status.getStatus();
		mAuthorId = status.getAuthorId();
	}
	
	public ReportTemplateServerStatus readResolve() {
		return new ReportTemplateServerStatus(mLastUpdated, mStatus, mAuthorId);
	}
}
