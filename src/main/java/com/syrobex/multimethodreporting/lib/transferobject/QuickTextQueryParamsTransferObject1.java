/*
 * Carries a QuickTextQueryParams across the wire as two plain fields, copied out by the
 * constructor and rebuilt into a new params object by readResolve.
 */
package com.syrobex.multimethodreporting.lib.transferobject;

import com.syrobex.multimethodreporting.lib.QuickTextQueryParams;

public class QuickTextQueryParamsTransferObject1 {
	private String mAuthorId;
	private boolean mPerformRefresh;
	
	public QuickTextQueryParamsTransferObject1() {
		
	}
	
	public QuickTextQueryParamsTransferObject1(QuickTextQueryParams request) {
		mAuthorId = request.getAuthorId();
		mPerformRefresh = request.isPerformRefresh();
	}
	
	public QuickTextQueryParams readResolve() {
		return new QuickTextQueryParams(mAuthorId, mPerformRefresh);
	}
}
