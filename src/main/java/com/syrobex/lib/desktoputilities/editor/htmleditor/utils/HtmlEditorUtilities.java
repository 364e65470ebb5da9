/*
 * Supplies editor content (the default template or an empty paragraph) and turns editor HTML into
 * text an XML parser can accept. makeXslSafe removes XML declarations, normalises br tags,
 * unescapes named entities other than the five XML ones, and wraps the text in html and body tags
 * when no body is present. It then turns every ampersand into a numeric reference and drops
 * characters XML does not allow. formatHtmlForLogging runs that pipeline and pretty-prints the
 * result, and formatPlainTextContents turns plain clipboard text into paragraph elements.
 */
package com.syrobex.lib.desktoputilities.editor.htmleditor.utils;

import HtmlUtilities.HtmlUtilities;
import HtmlUtilities.ReportFixer;

import StringUtilities.StringCheck;

import XmlUtilities.XmlUtilities;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodReportTemplate;
import com.syrobex.lib.desktoputilities.editor.EditorContent;
import com.syrobex.lib.logging.DebugUtilities;
import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;
import com.sun.org.apache.xml.internal.utils.XMLChar;

import java.io.StringWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;

public class HtmlEditorUtilities {
  /**
   * Empty editor content is one paragraph holding a line break.
   */
  public static final String EMPTY_CONTENT = "<P><BR/></P>";
  /**
   * Used case-insensitively in makeXslSafe, so "<BR>" and "<br class='x'>" both become "<br/>".
   */
  public static final String BR_REGEX = "<br[^>]*>";
  public static final String SECTION_CANNOT_BE_EDITED_MESSAGE = "The Sections of the template cannot be edited. They are defined in the document model.";
  
  /**
   * Matches an ampersand, then one or more characters that are not ';', then ';'. Example:
   * "&nbsp;".
   */
  private static final String NAMED_ENTITY_REGEX = "&[^;]+;";
  /**
   * These five are the entities XML itself defines, so unescapeHtml leaves them as they are.
   */
  private static final List NAMED_ENTITIES_TO_NOT_ESCAPE =
      ImmutableList.of("&lt;", "&gt;", "&amp;", "&quot;", "&apos;");
  
  private HtmlEditorUtilities() {}
  
  /**
   * Returns the first template whose name equals the default name. Every element is cast to
   * MultiMethodReportTemplate. An empty collection or no match logs an error and falls back to
   * EMPTY_CONTENT.
   */
  public static EditorContent getDefaultTemplate(Collection templates) {
    final Iterator it = templates.iterator();
    while(it.hasNext()) {
      MultiMethodReportTemplate template = (MultiMethodReportTemplate)it.next();
      String templateName = template.getName();
      if(MultiMethodReportTemplate.DEFAULT_TRANSCRIPTION_TEMPLATE_NAME.equals(templateName)) {
        return buildEditorContent(template.getContent());
      }
    }
    DebugUtilities.printError("There were " + templates.size()
                              + " templates. Could not find default template with name: " 
                              + MultiMethodReportTemplate.DEFAULT_TRANSCRIPTION_TEMPLATE_NAME
                              + ". Will use an empty default template.");
    return getEmptyContent();
  }

  public static EditorContent getEmptyContent() {
    return buildEditorContent(EMPTY_CONTENT); 
  }

  public static EditorContent buildEditorContent(String content) {
    return new EditorContent(content);
  }

  /**
   * Pretty-prints with a two-space indent and a line width of 65. If makeXslSafe itself throws,
   * the original input is returned; if parsing or serialising fails, the XSL-safe string is
   * returned.
   */
  public static String formatHtmlForLogging(String unformattedXml) {
    String formattedXmlString = unformattedXml;
    try {
      formattedXmlString = HtmlEditorUtilities.formatEditorRawContent(unformattedXml);
      Document document = XmlUtilities.createDom(formattedXmlString);
      OutputFormat format = new OutputFormat();
      format.setLineWidth(65);
      format.setIndenting(true);
      format.setIndent(2);
      StringWriter stringWriter = new StringWriter();
      XMLSerializer serializer = new XMLSerializer(stringWriter,format);
      serializer.serialize(document);
      return stringWriter.toString();
    } 
    catch(Exception e) {
      HtmlEditorLogger.printException("failed to format editor content, returning unformatted xml", e);
    }
    return formattedXmlString;
  }
  
  /**
   * Formats the contents of the editor so it can be used in xsl transformations
   */
  public static String formatEditorRawContent(String text) {
    HtmlEditorLogger.printDebug("formatting raw editor html: " + text);

    // makeXslSafe does all the work; the debug line above logs the full raw input.
    String safeText = makeXslSafe(text);
    return safeText;
  }
  
  public static String makeXslSafe(String unsafeXml) {
    final String noXmlDeclaration = ReportFixer.stripXmlDeclarations(unsafeXml);
    
    // The "(?i)" flag makes the br match case-insensitive.
    String safeXml = noXmlDeclaration.replaceAll("(?i)" + BR_REGEX, "<br/>");
    safeXml = unescapeHtml(safeXml);
    
    // The check is on the lower-cased text, so "<BODY" counts too.
    if(!safeXml.toLowerCase().contains("<body")) {
      HtmlEditorLogger.printDebug("body tag not found adding body");
      safeXml = HtmlUtilities.addHtmlAndBodyTags(safeXml);
    }
    
    // Every ampersand left, including those of the kept XML entities, becomes a numeric reference;
    // "&lt;" ends up as "&#38;lt;".
    safeXml = safeXml.replaceAll("&", "&#38;");
    // Runs last, so characters produced by unescaping are filtered too.
    safeXml = stripInvalidXmlCharacters(safeXml);
    
    return safeXml;
  }

  /**
   * Unescapes the named entities in the contents of the editor, except the XML ones
   */
  public static String unescapeHtml(String html) {
    // Distinct entities are first gathered into a map, so each is replaced once across the whole
    // string. Example: "&nbsp;&lt;&nbsp;" has both "&nbsp;" turned into U+00A0, while "&lt;"
    // stays.
    String stringBeingProcessed = html;
    Pattern p = Pattern.compile(NAMED_ENTITY_REGEX);
    Matcher m = p.matcher(stringBeingProcessed);
    Map replacementMap = Maps.newHashMap();
    
    while(m.find()) {
      String entityBeingProcessed = m.group(0);
      if(!NAMED_ENTITIES_TO_NOT_ESCAPE.contains(entityBeingProcessed)) {        
        String newEntity = StringEscapeUtils.unescapeHtml(entityBeingProcessed);
        replacementMap.put(entityBeingProcessed, newEntity);
      }
    }
    
    Iterator it = replacementMap.entrySet().iterator();
    while(it.hasNext()) {
      Map.Entry pairs = (Map.Entry)it.next();
      stringBeingProcessed = StringUtils.replace(stringBeingProcessed, (String)pairs.getKey(), (String)pairs.getValue());
    }

    return stringBeingProcessed;
  }
  
  public static String stripInvalidXmlCharacters(String unfixedXml) {
    StringBuilder fixedXml = new StringBuilder();
    for(int x = 0; x < unfixedXml.length(); x++) {
      char c = unfixedXml.charAt(x);
      if(XMLChar.isValid(c)) {
        fixedXml.append(c);
      }
    }

    return fixedXml.toString();
  }
  
  //The input should be clipboard contents.
  public static String formatPlainTextContents(String text) {
    HtmlEditorLogger.printDebug("raw clipboard contents: " + text);
    
    // The text is escaped before splitting, so markup in the clipboard shows up as literal text.
    String safeText = StringEscapeUtils.escapeHtml(text);
    // Only "\n" splits lines, so "a\r\nb" gives "<p>a\r</p><p>b</p>". Blank lines are skipped:
    // "a\n\nb" gives "<p>a</p><p>b</p>".
    String[] lines = safeText.split("\\n");
    StringBuilder str = new StringBuilder();
    for (String line : lines) {
      if(StringCheck.isStringBlank(line)) {
        continue;
      }
      str.append("<p>");
      str.append(line);
      str.append("</p>");
    }
    
    String formattedText = str.toString();
    HtmlEditorLogger.printDebug("formatted clipboard contents: " + formattedText);
    
    return formattedText;
  }
  
}
