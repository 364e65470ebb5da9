/*
 * Static helpers for the template editor. They log traces with a fixed prefix, build editable and
 * preview HTML from a document model's sections, and pull the body text back out of the editor's
 * HTML.
 */
package com.syrobex.lib.desktoputilities.template.gui;

import com.syrobex.datamodels.worklistcommon.mmr.documentmodels.TemplateDocumentModel;
import com.syrobex.datamodels.worklistcommon.mmr.documentmodels.TemplateSection;
import com.syrobex.lib.logging.DebugUtilities;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TemplateEditorUtils {

  /**
   * Each section becomes a div carrying its id and upper-cased title, followed by empty paragraph
   * and break tags.
   */
  private static final String SECTION_PATTERN =
      "<div class=\"section\" id=\"%s\">%s</div><P><BR/><P>";

  /**
   * The preview omits the section id and the trailing paragraph tags.
   */
  private static final String SECTION_PREVIEW_PATTERN = "<div class=\"section\">%s</div><BR/>";

  private static final String BODY_START_CONTENT_EDITABLE_TAG = "<BODY contenteditable=\"true\">";

  private static final String BODY_END_TAG = "</BODY>";

  private TemplateEditorUtils() {
    // util class.
  }

  public static void printTrace(String message) {
    DebugUtilities.printTrace("TemplateEditor: " + message);
  }

  public static void logAction(String buttonName, String action) {
    printTrace("User pressed the " + buttonName + " to " + action);
  }

  public static String buildHtmlTemplate(TemplateDocumentModel documentModel) {
    StringBuilder htmlTemplate = new StringBuilder();
    for (TemplateSection section : (List<TemplateSection>) documentModel.getSections()) {
      // A section with id "findings" and title "Findings" appends <div class="section"
      // id="findings">FINDINGS</div><P><BR/><P>.
      htmlTemplate.append(
          String.format(SECTION_PATTERN, section.getId(), section.getTitle().toUpperCase()));
    }
    return htmlTemplate.toString();
  }

  public static String buildHtmlTemplatePreview(TemplateDocumentModel documentModel) {
    StringBuilder htmlTemplate = new StringBuilder();
    for (TemplateSection section : (List<TemplateSection>) documentModel.getSections()) {
      htmlTemplate.append(
          String.format(SECTION_PREVIEW_PATTERN, section.getTitle().toUpperCase()));
    }

    return htmlTemplate.toString();
  }

  public static String extractBodyContent(String documentContent) {
    String body =
        StringUtils.substringBetween(
            documentContent, BODY_START_CONTENT_EDITABLE_TAG, BODY_END_TAG);
    return body == null ? "" : body.trim();
  }
}
