/*
 * Converts a numeric report status code into a RadWhereReportStatus.
 */
package com.syrobex.rwl.integration.radwhere;

public interface RadWhereReportStatusCreator {
    RadWhereReportStatus createReportStatus(int statusCode);
}
