/*
 * Replays SAX events onto an XMLSerializer in the order the serializer takes them: element start,
 * end of namespace declarations, then each attribute as start, text value and end, then end of
 * attributes. Only URI and local name are passed; qualified names are not used. Character chunks
 * are written as text as they arrive.
 */
package XmlSchema.generated.impl.runtime;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Writes SAX events to an {@link XMLSerializer}, so content held as SAX can be marshalled.
 */
public class ContentHandlerAdaptor extends DefaultHandler
{
    private final XMLSerializer mSerializer;

    public ContentHandlerAdaptor(XMLSerializer serializer)
    {
        mSerializer = serializer;
    }

    @Override
    public void startElement(String uri, String local, String qname, Attributes atts) throws SAXException
    {
        mSerializer.startElement(uri, local);
        mSerializer.endNamespaceDecls();
        for (int i = 0; i < atts.getLength(); i++)
        {
            mSerializer.startAttribute(atts.getURI(i), atts.getLocalName(i));
            mSerializer.text(atts.getValue(i));
            mSerializer.endAttribute();
        }
        mSerializer.endAttributes();
    }

    @Override
    public void endElement(String uri, String local, String qname) throws SAXException
    {
        mSerializer.endElement();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        mSerializer.text(new String(ch, start, length));
    }
}
