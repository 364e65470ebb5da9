package XmlUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.google.common.collect.ImmutableList;

/**
 * Builds, parses and writes DOM documents.
 */
public class XmlUtilities_2
{
    protected XmlUtilities_2()
    {
    }

    /** Adds a child element holding the text to the parent. */
    public static Element appendChildElement(Document document, Element parent, String text, String tagName)
    {
        Element child = document.createElement(tagName);
        child.appendChild(document.createTextNode(text == null ? "" : text));
        parent.appendChild(child);
        return child;
    }

    private static DocumentBuilder newBuilder(ErrorHandler errorHandler) throws ParserConfigurationException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setExpandEntityReferences(false);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        if (errorHandler != null)
        {
            builder.setErrorHandler(errorHandler);
        }
        return builder;
    }

    public static Document createDom(String xml) throws ParserConfigurationException, SAXException, IOException
    {
        return createDom(xml, null);
    }

    public static Document createDom(String xml, ErrorHandler errorHandler) throws ParserConfigurationException, SAXException, IOException
    {
        return newBuilder(errorHandler).parse(new InputSource(new StringReader(xml)));
    }

    /** @return The root element of the document read from the stream. */
    public static Element getRootElement(InputStream stream) throws ParserConfigurationException, SAXException, IOException
    {
        return newBuilder(null).parse(stream).getDocumentElement();
    }

    /** @return The texts of the element's direct children with the tag name, in order. */
    public static ImmutableList<String> getChildElementValues(Element element, String tagName)
    {
        ImmutableList.Builder<String> values = ImmutableList.builder();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node child = children.item(i);
            if (child instanceof Element && tagName.equals(((Element) child).getTagName()))
            {
                values.add(child.getTextContent());
            }
        }
        return values.build();
    }

    /** @return The document as UTF-8 XML text. */
    public static String emitXml(Document document) throws TransformerException
    {
        return emitXml(document, "UTF-8");
    }

    /** @return The document as XML text whose declaration names the encoding. */
    public static String emitXml(Document document, String encoding) throws TransformerException
    {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
        return write(transformer, document);
    }

    /** @return The document as XML text, with the given transformer output properties. */
    public static String domToXmlString(Document document, Map outputProperties) throws TransformerException
    {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        for (Iterator it = outputProperties.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            transformer.setOutputProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
        return write(transformer, document);
    }

    private static String write(Transformer transformer, Node node) throws TransformerException
    {
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(node), new StreamResult(writer));
        return writer.toString();
    }

    /**
     * @return The XML with white space between elements and the declaration dropped, so two
     *  layouts of the same content give the same text.
     */
    public static String normalizeXml(String xml) throws ParserConfigurationException, SAXException, IOException, TransformerException
    {
        Document document = createDom(xml);
        removeWhiteSpaceText(document.getDocumentElement());
        document.normalizeDocument();
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        return write(transformer, document);
    }

    /** Drops the text nodes that are only white space, below the element. */
    protected static void removeWhiteSpaceText(Node node)
    {
        NodeList children = node.getChildNodes();
        for (int i = children.getLength() - 1; i >= 0; i--)
        {
            Node child = children.item(i);
            if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0)
            {
                node.removeChild(child);
            }
            else
            {
                removeWhiteSpaceText(child);
            }
        }
    }
}
