/*
 * Moves a ReportTemplateQueryResult through transfer as a template list and server status, and
 * readResolve rebuilds the result from them.
 */
package com.syrobex.multimethodreporting.lib.transferobject;

import com.syrobex.multimethodreporting.lib.ReportTemplateQueryResult;
import com.syrobex.multimethodreporting.lib.ReportTemplateServerStatus;

import java.util.ArrayList;
import java.util.List;

public class ReportTemplateQueryResultTransferObject1 {
	private List mTemplates;
	private ReportTemplateServerStatus mServerStatus;
	
	public ReportTemplateQueryResultTransferObject1() {
		
	}
	
	public ReportTemplateQueryResultTransferObject1(ReportTemplateQueryResult result) {
		// Copies into a fresh ArrayList, so this object keeps its own list, independent of later
		// changes to the one getTemplates returned.
		mTemplates = new ArrayList<>(result.getTemplates());
		mServerStatus = result.getServerStatus();
	}
	
	public ReportTemplateQueryResult readResolve() {
		return new ReportTemplateQueryResult(mTemplates, mServerStatus);
	}
}
