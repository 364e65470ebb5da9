package XmlUtilities;

import HtmlUtilities.ReportFixer;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
 * Builds, parses and writes DOM documents, and gives the form of a report's XML that a text editor
 * shows: its markup as written (the tags that the editor's formatting commands write stay tags),
 * without the XML declaration, each line break of the report (a br element) a line of the text. The
 * line breaks of the XML itself are no lines of the report, as in the RIS format. An ampersand that
 * starts no XML entity and a less-than sign that opens no complete tag (such as "a<b and c") are
 * typed text, escaped in the XML; so is a start tag without its end tag (such as "<b> left open")
 * and an end tag without its start tag.
 */
public class XmlUtilities
{
    /**
     * Matches only the empty-element form, with any case and white space, such as "<br/>" or "<BR
     * />"; a plain "<br>" is not matched.
     */
    private static final Pattern BR = Pattern.compile("<br\\s*/>", Pattern.CASE_INSENSITIVE);
    private static final String ENTITY = "(?:amp|lt|gt|quot|apos|#\\d+|#x[0-9a-fA-F]+);";
    private static final Pattern TEXT_AMPERSAND = Pattern.compile("&(?!" + ENTITY + ")");
    /** The rest of a complete tag after its less-than sign: a start, end or empty element tag, or a comment. */
    private static final String TAG = "(?:/?[A-Za-z_][\\w.:-]*(?:\\s+[A-Za-z_:][\\w.:-]*\\s*=\\s*(?:\"[^\"<]*\"|'[^'<]*'))*\\s*/?>|!--(?:[^-]|-[^-])*-->)";
    private static final Pattern TEXT_LESS_THAN = Pattern.compile("<(?!" + TAG + ")");
    /**
     * These two patterns mirror TEXT_AMPERSAND and TEXT_LESS_THAN, so the display turns back into
     * the same XML. For example, "&amp;x" is shown as "&x", while "&amp;lt;" stays as it is.
     */
    private static final Pattern ESCAPED_AMPERSAND = Pattern.compile("&amp;(?!" + ENTITY + ")");
    private static final Pattern ESCAPED_LESS_THAN = Pattern.compile("&lt;(?!" + TAG + ")");
    /** A start or end tag, or one escaped: its less-than sign, its slash (if an end tag) and its name. */
    private static final Pattern ELEMENT_TAG = Pattern.compile(
        "(<|&lt;)(/?)([A-Za-z_][\\w.:-]*)(?:\\s+[A-Za-z_:][\\w.:-]*\\s*=\\s*(?:\"[^\"<]*\"|'[^'<]*'))*\\s*>");

    private XmlUtilities()
    {
    }

    /** Adds a child element holding the text to the parent. */
    public static Element appendChildElement(Document document, Element parent, String text, String tagName)
    {
        Element child = document.createElement(tagName);
        // A null text gives an empty text node.
        child.appendChild(document.createTextNode(text == null ? "" : text));
        parent.appendChild(child);
        return child;
    }

    private static DocumentBuilder newBuilder(ErrorHandler errorHandler) throws ParserConfigurationException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // The parser is namespace-aware so elements carry their namespace URIs.
        factory.setNamespaceAware(true);
        factory.setExpandEntityReferences(false);
        // Any document with a DOCTYPE fails to parse, so no DTD or entity declared in one is read.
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
            // getTagName is the qualified name, so a prefix must match too. Only direct children
            // count.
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
        // Merges the text nodes that became adjacent once white space was removed.
        document.normalizeDocument();
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        return write(transformer, document);
    }

    /** Drops the text nodes that are only white space, below the element. */
    protected static void removeWhiteSpaceText(Node node)
    {
        NodeList children = node.getChildNodes();
        // The loop runs backwards because removing a child shrinks the live NodeList.
        for (int i = children.getLength() - 1; i >= 0; i--)
        {
            Node child = children.item(i);
            // Only text that is all white space goes; text with words keeps its spaces.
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


    /** @return The XML as the text editor shows it. */
    public static String toDisplayableFormat(String xml) throws Exception
    {
        // The XML's own line breaks are removed first, so only br elements make lines. For
        // example, "a<br/>b\n" becomes "a\nb".
        String text = BR.matcher(ReportFixer.stripXmlDeclarations(xml).replaceAll("[\r\n]", "")).replaceAll("\n");
        text = ESCAPED_LESS_THAN.matcher(ESCAPED_AMPERSAND.matcher(text).replaceAll("&")).replaceAll("<");
        // Escaped tags that pair up stay escaped, so they are not read back as markup. One left
        // alone is shown as typed.
        return unmatchedTagsAsText(text, false);
    }

    /**
     * Undoes toDisplayableFormat: each line ends with a br element.
     * @throws IOException if the text is no XML content (text and elements)
     */
    public static String fromDisplayableFormat(String text) throws IOException
    {
        // Carriage returns are dropped, so CRLF gives a single br.
        String xml = text.replace("\r", "").replace("\n", "<br/>");
        xml = TEXT_LESS_THAN.matcher(TEXT_AMPERSAND.matcher(xml).replaceAll("&amp;")).replaceAll("&lt;");
        // A real tag left without its pair becomes text. For example, "<b> left open" becomes
        // "&lt;b> left open".
        xml = unmatchedTagsAsText(xml, true);
        try
        {
            // The content is wrapped in a root element so text and several elements parse as one
            // document. The parse only checks the content; its result is not used.
            createDom("<report>" + xml + "</report>");
        }
        catch (IOException e)
        {
            // An IOException passes through unchanged; any other failure becomes an IOException,
            // as declared.
            throw e;
        }
        catch (Exception e)
        {
            throw new IOException("Not XML: " + e.getMessage(), e);
        }
        return xml;
    }

    /**
     * Pairs each end tag with the nearest open start tag of its name; a tag left without its pair is text.
     * @param escape true: the tags are those of the typed text, the less-than sign of one left alone is
     *               escaped; false: the escaped ones of the XML take part too, one left alone is shown as typed
     */
    private static String unmatchedTagsAsText(String text, boolean escape)
    {
        List<MatchResult> tags = new ArrayList<>();
        Matcher tag = ELEMENT_TAG.matcher(text);
        while (tag.find())
        {
            // When escaping, tags that are already escaped are text and take no part.
            if (!escape || tag.group(1).equals("<"))
            {
                tags.add(tag.toMatchResult());
            }
        }
        boolean[] paired = new boolean[tags.size()];
        Deque<Integer> open = new ArrayDeque<>();
        for (int i = 0; i < tags.size(); i++)
        {
            // Empty-element tags such as <br/> do not match ELEMENT_TAG, so they never need a
            // pair.
            if (tags.get(i).group(2).isEmpty())
            {
                open.push(i);
                continue;
            }
            // The deque iterates from the latest push, so the nearest open start tag of the name
            // wins. Start tags above it are popped unpaired: in "<a><b></a>", a pairs and b
            // becomes text.
            for (int start : open)
            {
                if (tags.get(start).group(3).equals(tags.get(i).group(3)))
                {
                    // Pops up to and including the paired start tag.
                    while (open.pop() != start)
                    {
                    }
                    paired[start] = paired[i] = true;
                    break;
                }
            }
        }
        StringBuilder result = new StringBuilder();
        int end = 0;
        for (int i = 0; i < tags.size(); i++)
        {
            if (!paired[i])
            {
                result.append(text, end, tags.get(i).start()).append(escape ? "&lt;" : "<");
                // Only the less-than sign is replaced; the rest of the tag stays as written.
                end = tags.get(i).end(1);
            }
        }
        return result.append(text.substring(end)).toString();
    }
}
