/*
 * Splits report HTML into a read-only leading part and an editable trailing part, and writes the
 * start markers that make the split possible. markStartOfReport prepends a span whose class names
 * a report or addendum start. detectEditableReport later parses the report and walks the top-level
 * body nodes from the end. It copies nodes into an editable DOM back to and including the nearest
 * such marker, and copies the rest into a read-only DOM. Each non-empty DOM is serialized back to
 * bare markup, and an empty part comes back as null.
 */
package com.syrobex.lib.desktoputilities.editor.htmleditor;

import HtmlUtilities.HtmlUtilities;
import HtmlUtilities.ReportFixer;

import XmlUtilities.XmlUtilities;

import com.syrobex.lib.desktoputilities.editor.htmleditor.utils.HtmlEditorUtilities;
import com.syrobex.lib.logging.DebugUtilities;
import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ReportSplitter {

  // TODO: Get these values from IMS or keep in sync with them.
  private static final String HTML_ROOT = "html";
  private static final String HTML_CLASS_ATTRIBUTE = "class";
  /**
   * These class names are matched as substrings of a class attribute value, so a class of
   * "imsParagraph bold" still counts as paragraph markup.
   */
  private static final String IMS_REPORT_START_CLASS = "imsReportStart";
  private static final String IMS_ADDENDUM_START_CLASS = "imsAddendumStart";
  private static final String IMS_SECTION_TITLE_CLASS = "imsSectionTitle";
  private static final String IMS_PARAGRAPH_CLASS = "imsParagraph";

  /**
   * With a report start marker and no addendum marker anywhere in the text, the whole input is
   * editable and the read-only part is null, with no parsing. Otherwise a split happens only when
   * the last top-level span carries paragraph or section-title markup. If it does not, every node
   * goes to the read-only part and the editable part is null.
   */
  public static EditableReportPart detectEditableReport(String reportHtml) throws SplitReportException {
    try {
      // This is a plain substring search over the raw text, so the marker names count wherever
      // they appear, including inside text or comments.
      if (StringUtils.contains(reportHtml, IMS_REPORT_START_CLASS)
          && !StringUtils.contains(reportHtml, IMS_ADDENDUM_START_CLASS)) {
        // Everything is the editable report.
        return new EditableReportPart() {
          private final String mReadOnlyReportData = null;
          private final String mEditableReportData = reportHtml;

          public String getReadOnlyReportData() {
            return mReadOnlyReportData;
          }

          public String getEditableReportData() {
            return mEditableReportData;
          }

          @Override
          public String toString() {
            return "Read only report data:\n" + mReadOnlyReportData + "\n" + "Editable report data:\n"
                + mEditableReportData;
          }
        };
      }
      DebugUtilities.printDebug("Detecting editable report section from report data:\n" + reportHtml);
      final org.w3c.dom.Document originalDom = XmlUtilities.createDom(HtmlEditorUtilities
          .formatEditorRawContent(reportHtml));
      DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
      org.w3c.dom.Document editableReportDom = db.newDocument();
      org.w3c.dom.Element editableRoot = editableReportDom.createElement(HTML_ROOT);
      editableReportDom.appendChild(editableRoot);

      org.w3c.dom.Document readOnlyReportDom = db.newDocument();
      org.w3c.dom.Element readonlyRoot = readOnlyReportDom.createElement(HTML_ROOT);
      readOnlyReportDom.appendChild(readonlyRoot);

      NodeList nodes = getNonHeaderChildren(originalDom);
      // start is the highest node index not yet assigned to a part. After the editable copy it
      // points just before the start marker, or is -1 when no marker was found.
      int start = nodes.getLength() - 1;

      Node lastNode = getLastTextNode(nodes, start);
      // For body children [p, span.imsReportStart, span.imsParagraph, #text], indexes 3 down to 1
      // become editable and start becomes 0. The trailing text node is editable too, because
      // copying begins at the last index and not at the span.
      if (isImsMarkupNode(lastNode)) {
        start = copyEditableNodes(nodes, editableReportDom, editableRoot, start);
      }
      copyReadonlyNodes(nodes, readOnlyReportDom, readonlyRoot, start);
      String readOnlyReportData = null;
      if (readonlyRoot.hasChildNodes()) {
        readOnlyReportData = getStringFromDom(readOnlyReportDom);
      }
      DebugUtilities.printDebug("Detected readonly report data:\n" + readOnlyReportData);
      String editableReportData = null;
      if (editableRoot.hasChildNodes()) {
        editableReportData = getStringFromDom(editableReportDom);
      }
      DebugUtilities.printDebug("Detected editable report data:\n" + editableReportData);

      final String mReadOnlyReportData = readOnlyReportData;
      final String mEditableReportData = editableReportData;
      return new EditableReportPart() {
        public String getReadOnlyReportData() {
          return mReadOnlyReportData;
        }

        public String getEditableReportData() {
          return mEditableReportData;
        }

        @Override
        public String toString() {
          return "Read only report data:\n" + mReadOnlyReportData + "\n" + "Editable report data:\n"
              + mEditableReportData;
        }
      };
    } catch (ParserConfigurationException ex) {
      // SplitReportException is abstract, so each throw creates an empty anonymous subclass. The
      // IOException branch also covers failures while serializing either result DOM.
      throw new SplitReportException("Failed to create DOM from original report text", ex) {
      };
    } catch (SAXException ex) {
      throw new SplitReportException("Failed to create DOM from original report text", ex) {
      };
    } catch (IOException ex) {
      throw new SplitReportException("Failed to create DOM from original report text", ex) {
      };
    }
  }

  /** Returns null if no text node is found */
  private static Node getLastTextNode(NodeList nodes, int start) {
    // Matches on node name only, so this returns the last top-level span element whatever its
    // class, and skips other elements and text nodes.
    for (int index = start; index >= 0; index--) {
      Node node = nodes.item(index);
      if (node.getNodeName().equalsIgnoreCase("span")) {
        return node;
      }
    }
    return null;
  }

  private static void copyReadonlyNodes(NodeList nodes, Document readOnlyReportDom, Element readonlyRoot, int start) {
    Node insertBefore = null;
    // Walking down to index 0 and inserting each copy before the previous one rebuilds the
    // original order; a null reference node appends.
    for (int index = start; index >= 0; index--) {
      Node clonedNode = readOnlyReportDom.importNode(nodes.item(index), true);
      readonlyRoot.insertBefore(clonedNode, insertBefore);
      insertBefore = clonedNode;
    }
  }

  private static int copyEditableNodes(NodeList nodes, org.w3c.dom.Document editableReportDom,
      Element editableRoot, int start) {
    Node insertBefore = null;
    int index = start;
    // Copies from start downwards, including the start marker itself, and stops just after it.
    // Without any marker, every node down to index 0 is copied and -1 is returned, which leaves
    // the read-only part empty.
    while (index >= 0) {
      Node imsNode = nodes.item(index);
      Node clonedNode = editableReportDom.importNode(imsNode, true);
      editableRoot.insertBefore(clonedNode, insertBefore);
      insertBefore = clonedNode;
      if (isImsReportStartMark(imsNode)) {
        return index - 1;
      }
      index--;
    }
    return index;
  }

  /**
   * Prepends a start span to reportHtml: the class is imsAddendumStart when isAddendum is true,
   * otherwise imsReportStart, and a newline follows the span.
   */
  public static String markStartOfReport(String reportHtml, boolean isAddendum) {
    String attributeValue = getStartReportTag(isAddendum);
    return attributeValue + reportHtml;
  }

  private static String getStartReportTag(boolean isAddendum) {
    final String REPORT_START = "<!-- This marks the start of an Northwind Report -->";
    String attributeType = isAddendum ? IMS_ADDENDUM_START_CLASS : IMS_REPORT_START_CLASS;
    String attributeValue = "<span " + HTML_CLASS_ATTRIBUTE + "=\"" + attributeType + "\"" + ">" + REPORT_START
        + "</span>\n";
    return attributeValue;
  }

  private static NodeList getNonHeaderChildren(org.w3c.dom.Document originalDom) {
    // Falls back to the document's own children when there is no body, which in a parsed document
    // means the root element plus any top-level comments or processing instructions.
    if (originalDom.getElementsByTagName("body").item(0) != null) {
      return originalDom.getElementsByTagName("body").item(0).getChildNodes();
    }
    return originalDom.getChildNodes();
  }

  private static boolean isImsMarkupNode(Node node) {
    return isNodeOfClass(node, IMS_PARAGRAPH_CLASS, IMS_SECTION_TITLE_CLASS);
  }

  private static boolean isImsReportStartMark(Node node) {
    return isNodeOfClass(node, IMS_REPORT_START_CLASS, IMS_ADDENDUM_START_CLASS);
  }

  /**
   * Returns false for a null node, a node without attributes such as a text node, or a node
   * without a class attribute. Otherwise it returns true when any listed name occurs as a
   * substring of the class value.
   */
  private static boolean isNodeOfClass(Node node, final String... classesToCheck) {
    if (node == null) {
      return false;
    }
    NamedNodeMap attributes = node.getAttributes();
    if (attributes == null) {
      return false;
    }
    Node attribNode = attributes.getNamedItem(HTML_CLASS_ATTRIBUTE);
    if (attribNode == null) {
      return false;
    }
    String imsElementType = attribNode.getNodeValue();
    for (final String classToCheck : classesToCheck) {
      if (StringUtils.contains(imsElementType, classToCheck)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Serializes with the JDK-internal serializer in its default format, then strips the XML
   * declaration and the html and body wrapper tags so only the inner markup remains.
   */
  private static String getStringFromDom(org.w3c.dom.Document document) throws IOException {
    OutputFormat format = new OutputFormat();
    StringWriter sw = new StringWriter();
    XMLSerializer serializer = new XMLSerializer(sw, format);
    serializer.serialize(document);
    return HtmlUtilities.stripHtmlAndBodyTags(ReportFixer.stripXmlDeclarations(sw.toString()));
  }


  /**
   * Thrown when a report can't be split.
   */
  public abstract static class SplitReportException extends Exception {

    public SplitReportException(String message, Throwable cause) {
      super(message, cause);
    }
  }
}
