/*
 * Declares one call that builds a report exporter for a given auth token, member and report list.
 */
package com.syrobex.rwl.reportexporter;

import DrariNix.Export.ReportExporter;

import java.util.List;

public interface ReportExporterFactory {
	ReportExporter getReportExporter(String authToken, String memberId, List reports);
}
