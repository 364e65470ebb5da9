/*
 * Converts report HTML between the editor and RIS forms by running it through one of two XSL
 * stylesheets named by path. Both directions map null input to an empty string and prepare the
 * text with a HtmlEditorUtilities helper before runTransformation. The RIS direction then trims
 * the result, drops one trailing line break from a doubled pair, and removes every newline and
 * carriage return.
 */
package com.syrobex.lib.desktoputilities.editor.htmleditor;

import com.syrobex.lib.desktoputilities.editor.htmleditor.utils.HtmlEditorUtilities;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.xsl.XslUtilities;

import java.io.IOException;

import javax.xml.transform.TransformerException;

import org.apache.commons.lang.StringUtils;

public class XslHtmlReportRisConverter implements ReportRisConverter {

  private static final String BR = "<br />";
  private static final String REPORT_CLEANUP_XSL = "com/syrobex/lib/desktoputilities/editor/htmleditor/resources/cleanupReportHtml.xsl";
  private static final String LOAD_RIS_REPORT_XSL = "com/syrobex/lib/desktoputilities/editor/htmleditor/resources/loadRisHtml.xsl";

  public String convertToEditorFormat(String reportHtml) throws ReportRisConverterException {
    if (reportHtml == null) {
      return "";
    }
    return runTransformation(HtmlEditorUtilities.makeXslSafe(reportHtml), LOAD_RIS_REPORT_XSL, true);
  }

  public String convertToRisFormat(String editorHtml) throws ReportRisConverterException {
    if (editorHtml == null) {
      return "";
    }
    String returnedHtml = runTransformation(HtmlEditorUtilities.formatEditorRawContent(editorHtml), REPORT_CLEANUP_XSL,
        true);
    returnedHtml = removeExcessBr(returnedHtml);
    // The regex matches a single \n or \r, so every line-break character is removed, including
    // both halves of \r\n.
    return returnedHtml.replaceAll("\n|\r", "");
  }

  private static String runTransformation(String xmlData, String xslFilePath, boolean shouldRemoveNullTags)
      throws ReportRisConverterException {
    try {
      DebugUtilities.printDebug("Transforming report: " + xmlData);
      DebugUtilities.printDebug("Using XSL file: " + xslFilePath);
      xmlData = XslUtilities.transform(xmlData, xslFilePath, shouldRemoveNullTags);
      // Turns escaped ampersands back into bare ones after the transform; a literal "&amp;" in the
      // text comes out as "&" too.
      xmlData = StringUtils.replace(xmlData, "&amp;", "&");
      DebugUtilities.printDebug("Report after transformation: " + xmlData);
      return xmlData;
    } catch (TransformerException ex) {
      // Both failure kinds are wrapped in ReportRisConverterException, the only checked exception
      // the converter interface declares.
      throw new ReportRisConverterException("Problem loading " + xslFilePath
          + " into transformer. Is our XSL correctly formatted?", ex);
    } catch (IOException e) {
      throw new ReportRisConverterException("Problem reading the style sheet: " + xslFilePath + " does it exists?",
          e);
    }
  }

  private static String removeExcessBr(String html) {
    String temp = html.trim();
    // For "a<br />\n<br />", the last six characters are cut to give "a<br />\n", which is then
    // trimmed to "a<br />". If any other text sits between the two breaks, even a space, the
    // string is only trimmed.
    if (temp.endsWith(BR + "\n" + BR)) {
      temp = temp.substring(0, temp.length() - BR.length());
    }
    return temp.trim();
  }
}
