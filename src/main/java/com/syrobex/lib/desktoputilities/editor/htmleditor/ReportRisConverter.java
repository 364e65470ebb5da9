package com.syrobex.lib.desktoputilities.editor.htmleditor;

/**
 * Converts report markup between the stored format and the editor format, in both directions.
 */
public interface ReportRisConverter {

  /**
   * Passes the markup through unchanged in both directions and never throws.
   */
  public static final ReportRisConverter IDENTITY_CONVERTER = new ReportRisConverter() {

    public String convertToRisFormat(String reportHtml) throws ReportRisConverterException {
      return reportHtml;
    }

    public String convertToEditorFormat(String reportHtml) throws ReportRisConverterException {
      return reportHtml;
    }
  };

  public String convertToRisFormat(String reportHtml) throws ReportRisConverterException;

  /**
   * Returns editor xhtml from raw RIS html. Should be safe to pass raw html to editor.
   */
  public String convertToEditorFormat(String reportHtml) throws ReportRisConverterException;
}
