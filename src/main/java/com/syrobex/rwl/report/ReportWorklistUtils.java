/*
 * Helpers that decide whether a report has displayable text and which title its panel gets.
 */
package com.syrobex.rwl.report;

import HtmlUtilities.HtmlUtilities;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistReport;

import org.apache.commons.lang.StringUtils;

public class ReportWorklistUtils {

    /**
     * False for a null report, for blank text, and for text that is blank after
     * stripHtmlAndBodyTags and trimming.
     */
    public static boolean hasReportText(WorklistReport report) {
        if (report == null) {
            return false;
        }

        String reportText = report.getReportText();

        if (StringUtils.isBlank(reportText)) {
            return false;
        }

        if (StringUtils.isBlank(HtmlUtilities.stripHtmlAndBodyTags(reportText).trim())) {
            return false;
        }

        return true;
    }

    /**
     * reportAvailableStatus must not be null, because equals is called on it. A null computed
     * status yields Preliminary Report.
     */
    public static String getPreliminaryReportTitle(WorklistOrder order, String reportAvailableStatus) {
        if (reportAvailableStatus.equals(order.getProperty(WorklistOrder.ComputedOrderStatus))) {
            return "Report";
        } else {
            return "Preliminary Report";
        }
    }

}
