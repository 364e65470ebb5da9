package com.syrobex.rwl.integration.multimethodreporting.multimodal.cda;

import com.syrobex.rwl.integration.multimethodreporting.template.AttributeProvider;

import java.util.List;

import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Converts a field to the CDA fragment that the editor holds and back. A field is a content element
 * named by mm:field (a preset by its attribute id, an extension field by its title) and, for an
 * extension field, its voice cue in mm:cue; its text is the field's content in square brackets.
 */
public class MultiMethodFieldUtils {

    public static final String CUE_ATTRIBUTE = "mm:cue";

    /**
     * @param leadingSpace whether a space goes before the field, so the cursor can be put in front
     *        of a field at the start of the document
     * @param trailingSpace whether a space goes after the field
     */
    public static String convertToXml(MultiMethodField field, boolean leadingSpace, boolean trailingSpace)
            throws MultiMethodFieldFormatException {
        // Checked for preset fields too, although their name comes from the preset id.
        if (StringUtils.isBlank(field.getTitle())) {
            throw new MultiMethodFieldFormatException("A field needs a title");
        }
        String name = field.isPresetField() ? field.getPreset().getId() : field.getTitle();
        StringBuilder xml = new StringBuilder();
        if (leadingSpace) {
            // The space sits in its own content element without mm:field, so getFieldFromXml skips
            // it.
            xml.append("<content> </content>");
        }
        xml.append("<content ").append(MultiMethodCdaUtils.FIELD_ATTRIBUTE).append("=\"")
                .append(StringEscapeUtils.escapeXml(name)).append('"');
        if (!field.isPresetField()) {
            xml.append(' ').append(CUE_ATTRIBUTE).append("=\"").append(StringEscapeUtils.escapeXml(field.getCue()))
                    .append('"');
        }
        // A null content is written as "[]". Content "a<b" becomes "[a&lt;b]".
        xml.append(">[").append(StringEscapeUtils.escapeXml(StringUtils.defaultString(field.getContent())))
                .append("]</content>");
        if (trailingSpace) {
            xml.append("<content> </content>");
        }
        // The wrapper binds the mm prefix, which the mm:field and mm:cue attributes need in order
        // to be read back.
        return "<normal xmlns=\"urn:hl7-org:v3\" xmlns:mm=\"http://mmodal.com/cdaExtensions\">" + xml + "</normal>";
    }

    /**
     * @return the first field of the fragment.
     */
    public static MultiMethodField getFieldFromXml(String xml) throws MultiMethodFieldFormatException {
        try {
            Document document = CdaFragment.readDocument(xml);
            List nodes = MultiMethodCdaUtils.extractContentNodes(document);
            for (Object node : nodes) {
                Element element = (Element) node;
                if (!element.hasAttribute(MultiMethodCdaUtils.FIELD_ATTRIBUTE)) {
                    continue;
                }
                String name = element.getAttribute(MultiMethodCdaUtils.FIELD_ATTRIBUTE);
                // Trimmed before the brackets are stripped, so "[ 12 ]" yields " 12 ". Without
                // both brackets, the text is kept whole.
                String content = element.getTextContent().trim();
                if (content.startsWith("[") && content.endsWith("]")) {
                    content = content.substring(1, content.length() - 1);
                }
                // Any name resolving to a preset, by id or by display name, reads back as a preset
                // field and its cue is dropped.
                AttributeProvider.Attribute preset = MultiMethodCdaUtils.getPreset(name);
                if (preset != null) {
                    return new MultiMethodField(preset, content);
                }
                // A missing cue falls back to the field name.
                String cue = element.hasAttribute(CUE_ATTRIBUTE) ? element.getAttribute(CUE_ATTRIBUTE) : name;
                return new MultiMethodField(name, cue, content);
            }
        } catch (CdaFragmentException e) {
            throw new MultiMethodFieldFormatException("Could not read the field", e);
        } catch (XPathExpressionException e) {
            throw new MultiMethodFieldFormatException("Could not read the field", e);
        }
        // Reached when no content element carries mm:field.
        throw new MultiMethodFieldFormatException("No field in: " + xml);
    }

    public static class MultiMethodFieldFormatException extends Exception {
        public MultiMethodFieldFormatException(String message) {
            super(message);
        }

        public MultiMethodFieldFormatException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
