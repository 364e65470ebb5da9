package com.syrobex.rwl.integration.multimethodreporting.multimodal.cda;

import com.google.common.collect.Lists;
import com.syrobex.lib.logging.DebugUtilities;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Cleans up: - sections and title of inner sections - components fragments + qTexts
 *
 */
public class QuickTextCdaCleaner {

    private static final String NORMAL_NODE = "normal";

    private static final String SECTION_NODE = "section";

    private static final String TITLE_NODE = "title";

    private static final String TEXT_NODE = "text";

    private static final String PARAGRAPH_NODE = "paragraph";

    private static final String CONTENT_NODE = "content";

    private static final String MM_STATUS_ATTRIBUTE = "mm:status";

    private static final String COMPONENT_NODE = "component";

    private static final String STYLE_CODE_CONTENT_ATTRIBUTE = "styleCode";

    private static final String BOLD_STYLE_CODE = "bold";

    /**
     * Order matters: sections are flattened before mm:status is stripped, and readDocument fails
     * on any parser warning.
     */
    public static String clean(String fragment) throws CdaFragmentException {
        Document doc = CdaFragment.readDocument(fragment);
        Node root = getFirstNormalNode(doc);
        flattenNodeByRemovingSections(doc, root);
        removeTemplateStatus(doc);

        return CdaFragment.writeDocument(doc);
    }

    /** Extracts text(s) from a section.
     *
     * @param doc
     * @param section
     * @return a (possibly empty) list of nodes where each node is a text node (Warning: copy/paste text, not sure that
     * the modification of one node won't affect the other... never modify the returned dom node).
     */
    public static List replaceSection(Document doc, Node section) {
        // Titles collect until the next text node and are pushed into it; a title with no
        // following text throws at the end.
        List texts = Lists.newArrayList();
        NodeList nodes = section.getChildNodes();
        List titles = Lists.newArrayList();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (isTitleNode(node)) {
                titles.add(node.getTextContent());
            } else if (isTextNode(node)) {
                handleText(doc, texts, titles, node);
                // Titles are consumed by one text only, so each title ends up in exactly one text.
                titles.clear();
            } else if (isComponentNode(node)) {
                int firstComponentText = texts.size();
                handleComponent(doc, texts, node);
                if (!titles.isEmpty() && texts.size() > firstComponentText) {
                    handleText(doc, new ArrayList(), titles, (Node)texts.get(firstComponentText));
                    titles.clear();
                }
            } else if (isSectionNode(node)) {
                // Nested sections must already be flattened by the caller; reaching one here is a
                // state error.
                throw new IllegalStateException(String.format("Should not have section at this point: %s", node));
            }
        }
        if (!titles.isEmpty()) {
            throw new IllegalStateException(String.format("Should have inserted all the titles by now, missing: %s", titles));
        }
        return texts;
    }

    /**
     * @param doc
     * @param texts
     * @param titles
     * @param node
     */
    private static void handleText(Document doc, List texts, List titles, Node node) {
        //Need to insert titles before the text node.
        for (final Object oTitle : titles) {
            String title = (String)oTitle;
            node.insertBefore(createTitleNode(doc, title), node.getFirstChild());
        }
        texts.add(node);
    }

    /**
     * @param doc
     * @param texts
     * @param node
     */
    private static void handleComponent(Document doc, List texts, Node node) {
        //Components are not allowed to have section according to the CDA Extension schema.
        flattenNodeByRemovingSections(doc, node);
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node nodeItem = nodes.item(i);
            if (isTextNode(nodeItem)) {
                //Note that we are not considering titles of components at all...
                texts.add(nodeItem);
            }
        }
    }

    private static void flattenNodeByRemovingSections(Document doc, Node root) {
        NodeList nodes = root.getChildNodes();
        // getChildNodes is live: inserts before item shift it right and removeChild shifts later
        // nodes left, so the index keeps moving and some siblings may be revisited or skipped.
        for (int i = 0; i < nodes.getLength(); i++) {
            Node item = nodes.item(i);
            // For a non-section this yields the node itself, and insertBefore(item, item) leaves
            // it in place.
            List oneOrMoreNodes = removeSectionsFromNode(doc, item);
            for (final Object oNode : oneOrMoreNodes) {
                Node node = (Node)oNode;
                root.insertBefore(node, item);
            }
            // A section is removed only after its texts have been moved ahead of it.
            if (isSectionNode(item)) {
                root.removeChild(item);
            }
        }
    }

    /** Creates a node representing a title.
     *
     * @param doc
     * @param title
     * @return
     */
    public static Node createTitleNode(Document doc, String title) {
        Element paragraph = doc.createElement(PARAGRAPH_NODE);
        Element content = doc.createElement(CONTENT_NODE);
        // Title text is upper-cased and wrapped as paragraph/content with styleCode="bold".
        Text textNode = doc.createTextNode(title.toUpperCase());
        content.setAttribute(STYLE_CODE_CONTENT_ATTRIBUTE, BOLD_STYLE_CODE);
        paragraph.appendChild(content).appendChild(textNode);
        return paragraph;
    }

    public static Node getFirstNormalNode(Document doc) {
        // Only the first child of the document is checked; anything but <normal> is rejected.
        Node root = doc.getChildNodes().item(0);
        if (!NORMAL_NODE.equals(root.getNodeName())) {
            throw new IllegalArgumentException("Invalid fragment, expected <normal> as first element");
        }
        return root;
    }

    /** Creates a new list with the section removed. Note that is the node is not a section node itself, returns only the List(node).
     *
     *
     * @param doc
     * @param node
     * @return a List(node).
     */
    private static List removeSectionsFromNode(Document doc, Node node) {
        if (!SECTION_NODE.equals(node.getNodeName())) {
            return Lists.newArrayList(node);
        } else {
            return replaceSection(doc, node);
        }
    }

    /**
     * @param doc
     */
    private static void removeTemplateStatus(Document doc) {
        try {
            List extractContentNodes = MultiMethodCdaUtils.extractContentNodes(doc);
            for (final Object element : extractContentNodes) {
                Node node = (Node)element;
                NamedNodeMap attributes = node.getAttributes();
                // Removes mm:status only where present; an XPath failure is logged and the
                // fragment is returned with statuses kept.
                if (attributes.getNamedItem(MM_STATUS_ATTRIBUTE) != null) {
                    attributes.removeNamedItem(MM_STATUS_ATTRIBUTE);
                }
            }
        } catch (XPathExpressionException ex) {
            // Ok we don't care.
            DebugUtilities.printException("Could not remove template status from document. Note that this result in visual glitch only (mix of grey and white text) in the editor.", ex);
        }
    }


    private static boolean isSectionNode(Node node) {
        return SECTION_NODE.equals(node.getNodeName());
    }

    private static boolean isComponentNode(Node node) {
        return COMPONENT_NODE.equals(node.getNodeName());
    }

    private static boolean isTitleNode(Node node) {
        return TITLE_NODE.equals(node.getNodeName());
    }

    private static boolean isTextNode(Node node) {
        return TEXT_NODE.equals(node.getNodeName());
    }
    /**
     * Recursive debug dump of the subtree; each depth adds one "+" to the prefix.
     */
    private static void printNode(String prefix, Node root) {
        NodeList nodes = root.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node item = nodes.item(i);
            DebugUtilities.printDebug(String.format("%s {%s} <%s> [%s]",prefix, root.getNodeName(),item.getNodeName(), item.getNodeValue()));
            printNode(prefix+"+", item);
        }
    }

}
