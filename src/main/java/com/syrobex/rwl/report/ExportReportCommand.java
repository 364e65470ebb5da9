/*
 * Starts a report export, given the report details and a parent Swing component.
 */
package com.syrobex.rwl.report;

import DrariNix.Export.BasicReportInformation;

import java.awt.Component;

public interface ExportReportCommand {
    void fireExportReport(BasicReportInformation reportRenderingServiceInformation, Component parent);
}
