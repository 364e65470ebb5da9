/*
 * Builds a new remote report exporter on each request, taking the server base URL, username and
 * session id tracker from the shared session provider.
 */
package com.syrobex.rwl.reportexporter;

import DrariNix.Export.RemoteReportExporter;
import DrariNix.Export.ReportExporter;

import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;

import java.util.List;

public class PacsReportExporterFactory implements ReportExporterFactory {

	private final SessionInfoProvider mSessionInfoProvider;

	public PacsReportExporterFactory(SessionInfoProvider sessionInfoProvider) {
		mSessionInfoProvider = sessionInfoProvider;
	}

	@Override
	public ReportExporter getReportExporter(String authToken, String memberId, List reports) {
		// Session details are read from the provider at call time rather than stored, so each
		// exporter gets the provider's current values along with the caller's token, member id and
		// reports.
		return new RemoteReportExporter(
			mSessionInfoProvider.getBaseUrl(),
			mSessionInfoProvider.getUsername(),
			mSessionInfoProvider.getSessionIdTracker(),
			authToken,
			memberId,
			reports
		);
	}
}
