/*
 * Turns a report date string into a Calendar: blank input gives null, and anything else is parsed
 * by JAXB's DatatypeConverter.
 */
package XmlSchema.ReportViewer;

import StringUtilities.StringCheck;

import java.util.Calendar;

import javax.xml.bind.DatatypeConverter;

public class ReportDateConverter {

    public static Calendar parseStringToDate(String lastReportDate) {
        return (StringCheck.isStringBlank(lastReportDate) 
            ? null : DatatypeConverter.parseDate(lastReportDate));
    }
}
