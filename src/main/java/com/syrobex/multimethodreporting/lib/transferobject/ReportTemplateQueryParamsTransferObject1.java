/*
 * Flattens a ReportTemplateQueryParams into an author id and a refresh-check flag for transfer;
 * readResolve rebuilds the params object from those two fields in the same order.
 */
package com.syrobex.multimethodreporting.lib.transferobject;

import com.syrobex.multimethodreporting.lib.ReportTemplateQueryParams;

public class ReportTemplateQueryParamsTransferObject1 {
	private String mAuthorId;
	private boolean mPerformRefreshCheck;
		
	public ReportTemplateQueryParamsTransferObject1() { }
	
	public ReportTemplateQueryParamsTransferObject1(ReportTemplateQueryParams request) {
		mAuthorId = request.getAuthorId();
		mPerformRefreshCheck = request.isPerformRefreshCheck();
	}
	
	public ReportTemplateQueryParams readResolve() {
		return new ReportTemplateQueryParams(mAuthorId, mPerformRefreshCheck);
	}
}
