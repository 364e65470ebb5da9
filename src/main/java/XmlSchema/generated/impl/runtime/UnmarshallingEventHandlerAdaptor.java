/*
 * Forwards the events of one element subtree to a SAX ContentHandler, framed as a whole document.
 * A depth count decides when to frame: startDocument comes before the first element, and
 * endDocument comes when the depth falls back to zero. At that point the adaptor pops itself from
 * the context, so the parent handler takes the next event. Attributes travel with startElement, so
 * the attribute callbacks and leaveChild do nothing.
 */
package XmlSchema.generated.impl.runtime;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Passes the events of one element, and all it holds, to a SAX ContentHandler; when the
 * element ends, the parent handler takes over again.
 */
public class UnmarshallingEventHandlerAdaptor implements UnmarshallingEventHandler
{
    private final UnmarshallingContext mContext;
    private final ContentHandler mHandler;
    /**
     * Counts the elements that are open inside the subtree; zero means outside it.
     */
    private int mDepth = 0;

    public UnmarshallingEventHandlerAdaptor(UnmarshallingContext context, ContentHandler handler)
    {
        mContext = context;
        mHandler = handler;
    }

    public Object owner()
    {
        return null;
    }

    public void enterElement(String uri, String local, String qname, Attributes atts) throws SAXException
    {
        if (mDepth++ == 0)
        {
            mHandler.startDocument();
        }
        // A copy is passed, so the receiving handler holds an Attributes object of its own.
        mHandler.startElement(uri, local, qname, new AttributesImpl(atts));
    }

    public void leaveElement(String uri, String local, String qname) throws SAXException
    {
        mHandler.endElement(uri, local, qname);
        if (--mDepth == 0)
        {
            mHandler.endDocument();
            // The pop comes after endDocument, so the forwarded document is complete before the
            // parent is current again.
            mContext.popContentHandler();
        }
    }

    public void enterAttribute(String uri, String local, String qname)
    {
    }

    public void leaveAttribute(String uri, String local, String qname)
    {
    }

    public void text(String text) throws SAXException
    {
        mHandler.characters(text.toCharArray(), 0, text.length());
    }

    public void leaveChild(int nextState)
    {
    }
}
