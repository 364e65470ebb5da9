package com.syrobex.rwl.integration.multimethodreporting.multimodal.cda;

import com.syrobex.rwl.integration.multimethodreporting.mmodal.MultiModalUtilities.GrammarParserException;
import com.syrobex.rwl.integration.multimethodreporting.template.AttributeProvider;
import com.syrobex.rwl.integration.multimethodreporting.template.CdaXmlException;
import com.syrobex.rwl.integration.multimethodreporting.template.MultiModalDateFormat;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads and fills the fields of a CDA fragment. A field is a content element with an mm:field
 * attribute naming it (see ReportTemplateUtils.createFieldCdsFragment); a preset field is named by
 * the id of its attribute. A fragment may name the date format of its fields with an mm:dateFormat
 * attribute, holding the name of a MultiModalDateFormat.DateFormat.
 */
public class MultiMethodCdaUtils {

    public static final String FIELD_ATTRIBUTE = "mm:field";

    public static final String DATE_FORMAT_ATTRIBUTE = "mm:dateFormat";

    public static Document createDom(String content) throws CdaXmlException {
        try {
            return CdaFragment.readDocument(content);
        } catch (CdaFragmentException e) {
            throw new CdaXmlException("Could not read the CDA document.", e);
        }
    }

    public static String domToXmlString(Document document) throws CdaXmlException {
        try {
            return CdaFragment.writeDocument(document);
        } catch (CdaFragmentException e) {
            throw new CdaXmlException("Could not write the CDA document.", e);
        }
    }

    /**
     * @return the date format named in the document, or null when it names none.
     */
    public static String extractDateFormat(Document document) throws XPathExpressionException {
        // Matches the qualified name, prefix included, on any element. When several carry it, the
        // first in document order wins.
        Node node = (Node) XPathFactory.newInstance().newXPath().evaluate("//@*[name()='" + DATE_FORMAT_ATTRIBUTE + "']",
                document, XPathConstants.NODE);
        return node == null ? null : node.getNodeValue();
    }

    /**
     * @param dateGrammar the name of a date format, or null for the default one.
     */
    public static MultiModalDateFormat.DateFormatter createDateFormatter(String dateGrammar) throws GrammarParserException {
        if (dateGrammar == null) {
            return MultiModalDateFormat.DateFormat.DEFAULT.getDateFormatter();
        }
        try {
            // Trimmed, then matched case-sensitively against the enum constant names. An unknown
            // name becomes a GrammarParserException.
            return MultiModalDateFormat.DateFormat.valueOf(dateGrammar.trim()).getDateFormatter();
        } catch (IllegalArgumentException e) {
            throw new GrammarParserException("Unknown date format: " + dateGrammar, e);
        }
    }

    /**
     * @return the content elements of the document, in document order.
     */
    public static List extractContentNodes(Document document) throws XPathExpressionException {
        // local-name() matches content elements whatever namespace prefix they use.
        NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate("//*[local-name()='content']", document,
                XPathConstants.NODESET);
        List contentNodes = new ArrayList();
        for (int i = 0; i < nodes.getLength(); i++) {
            contentNodes.add(nodes.item(i));
        }
        return contentNodes;
    }

    /**
     * Replaces the text of each preset field that the provider has a value for.
     *
     * @return whether at least one field was filled.
     */
    public static boolean fillFields(List contentNodes, AttributeProvider attributeProvider) {
        boolean filled = false;
        for (Object node : contentNodes) {
            Element element = (Element) node;
            // Elements whose mm:field names no preset, including elements without mm:field, are
            // left untouched.
            AttributeProvider.Attribute attribute = getPreset(element.getAttribute(FIELD_ATTRIBUTE));
            if (attribute == null) {
                continue;
            }
            String value = attributeProvider.getValue(attribute);
            if (value != null) {
                // Replaces all child nodes, square brackets included, with the plain value.
                element.setTextContent(value);
                filled = true;
            }
        }
        return filled;
    }

    /**
     * @return the preset named by the field name, by id or by display name, or null.
     */
    public static AttributeProvider.Attribute getPreset(String fieldName) {
        // The id takes precedence. Display names are compared ignoring case.
        AttributeProvider.Attribute attribute = AttributeProvider.Attribute.fromId(fieldName);
        if (attribute != null) {
            return attribute;
        }
        for (AttributeProvider.Attribute preset : AttributeProvider.Attribute.values()) {
            if (preset.getDisplayName().equalsIgnoreCase(fieldName)) {
                return preset;
            }
        }
        return null;
    }
}
