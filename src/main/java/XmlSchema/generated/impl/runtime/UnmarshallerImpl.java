/*
 * Turns XML from a SAX reader, a DOM node or a StAX reader into bound objects. Every path feeds
 * the events to a new SAXUnmarshallerHandlerImpl, built from the grammar info and the current
 * event handler, and then returns that handler's result. SAX input is parsed straight into the
 * handler. DOM and StAX input instead pass through an identity transform whose SAX output is the
 * handler. Parser and transformer failures reach the caller as UnmarshalExceptions.
 */
package XmlSchema.generated.impl.runtime;

import java.io.IOException;

import javax.xml.bind.JAXBException;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.UnmarshallerHandler;
import javax.xml.bind.helpers.AbstractUnmarshallerImpl;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stax.StAXSource;
import javax.xml.transform.Source;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Unmarshals documents of the root elements that the grammar knows.
 */
public class UnmarshallerImpl extends AbstractUnmarshallerImpl
{
    private final AbstractGrammarInfoImpl mGrammarInfo;

    public UnmarshallerImpl(AbstractGrammarInfoImpl grammarInfo)
    {
        mGrammarInfo = grammarInfo;
    }

    public UnmarshallerHandler getUnmarshallerHandler()
    {
        return createHandler();
    }

    /**
     * A new handler is made for each call, so no state carries over from one unmarshalling to the
     * next. A JAXBException is wrapped unchecked because getUnmarshallerHandler declares no
     * checked exception.
     */
    private SAXUnmarshallerHandlerImpl createHandler()
    {
        try
        {
            return new SAXUnmarshallerHandlerImpl(mGrammarInfo, getEventHandler());
        }
        catch (JAXBException e)
        {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected Object unmarshal(XMLReader reader, InputSource source) throws JAXBException
    {
        SAXUnmarshallerHandlerImpl handler = createHandler();
        reader.setContentHandler(handler);
        try
        {
            reader.parse(source);
        }
        catch (IOException e)
        {
            throw new UnmarshalException(e);
        }
        catch (SAXException e)
        {
            // The inherited createUnmarshalException turns the SAX error into the
            // UnmarshalException that callers expect.
            throw createUnmarshalException(e);
        }
        // The result is read only after parse returns, once the handler has seen the whole
        // document.
        return handler.getResult();
    }

    public Object unmarshal(Node node) throws JAXBException
    {
        return unmarshalThroughTransform(new DOMSource(node));
    }

    @Override
    public Object unmarshal(XMLStreamReader reader) throws JAXBException
    {
        return unmarshalThroughTransform(new StAXSource(reader));
    }

    /** Feeds a source that is not a stream through an identity transform into the handler. */
    private Object unmarshalThroughTransform(Source source) throws JAXBException
    {
        SAXUnmarshallerHandlerImpl handler = createHandler();
        try
        {
            TransformerFactory.newInstance().newTransformer().transform(source, new SAXResult(handler));
        }
        catch (TransformerException e)
        {
            // A TransformerException wraps what the handler threw. Unwrapping it lets a
            // SAXException from the handler be reported the same way as one from the SAX path.
            Throwable cause = e.getException() != null ? e.getException() : e;
            if (cause instanceof SAXException)
            {
                throw createUnmarshalException((SAXException) cause);
            }
            throw new UnmarshalException(cause);
        }
        return handler.getResult();
    }
}
