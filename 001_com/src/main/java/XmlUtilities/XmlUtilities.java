package XmlUtilities;

import java.io.IOException;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import java.io.StringWriter;

import org.w3c.dom.Document;

/**
 * The helpers of {@link XmlUtilities_2}, and the indented form of XML that a text editor shows.
 */
public class XmlUtilities extends XmlUtilities_2
{
    private XmlUtilities()
    {
    }

    /** @return The XML indented, one element a line, without the declaration. */
    public static String toDisplayableFormat(String xml) throws Exception
    {
        Document document = createDom(xml);
        removeWhiteSpaceText(document.getDocumentElement());
        return write(document, true);
    }

    /**
     * Undoes toDisplayableFormat.
     * @throws IOException if the text is no XML
     */
    public static String fromDisplayableFormat(String text) throws IOException
    {
        try
        {
            Document document = createDom(text);
            removeWhiteSpaceText(document.getDocumentElement());
            return write(document, false);
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new IOException("Not XML: " + e.getMessage(), e);
        }
    }

    private static String write(Document document, boolean indent) throws Exception
    {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        if (indent)
        {
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        }
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(document), new StreamResult(writer));
        return writer.toString().trim();
    }
}
