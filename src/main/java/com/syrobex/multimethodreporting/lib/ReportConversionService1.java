package com.syrobex.multimethodreporting.lib;

/**
 * Remote API for converting a CDA XML report to HTML.
 */
public interface ReportConversionService1
{
    /**
     * This will convert a CDA XML document to HTML using the given XSL stylesheet.
     *
     * @param inCdaXml the report as a CDA XML String
     * @param inXslBytes the XSL stylesheet
     * @return the report in HTML as a String
     * @throws CdaToHtmlTransformerException if something goes wrong
     */
    String convertReport(String inCdaXml, String inXslBytes)
    throws CdaToHtmlTransformerException;
}
