/*
 * Marshals one bound object into a string first, then copies the finished text to the result, so a
 * serialization failure leaves the result untouched. A writer is preferred over an output stream,
 * and any other result gets the text through an identity transform.
 */
package XmlSchema.generated.impl.runtime;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.bind.JAXBException;
import javax.xml.bind.MarshalException;
import javax.xml.bind.helpers.AbstractMarshallerImpl;
import javax.xml.transform.Result;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.SAXException;

/**
 * Marshals bound root elements as XML text; a result that is not a stream gets the text through
 * an identity transform.
 */
public class MarshallerImpl extends AbstractMarshallerImpl
{
    public void marshal(Object object, Result result) throws JAXBException
    {
        // An object that cannot serialize itself is refused before anything is written.
        if (!(object instanceof XMLSerializable))
        {
            throw new MarshalException("Not a bound object: " + object);
        }
        StringWriter text = new StringWriter();
        if (!isFragment())
        {
            // The declaration names the marshaller's encoding property, the same name the stream
            // branch below uses to encode.
            text.write("<?xml version=\"1.0\" encoding=\"" + getEncoding() + "\" standalone=\"yes\"?>");
            if (isFormattedOutput())
            {
                text.write("\n");
            }
        }
        try
        {
            ((XMLSerializable) object).serializeElementBody(new XMLSerializerImpl(text, getEventHandler(), isFormattedOutput()));
        }
        catch (SAXException e)
        {
            throw new MarshalException(e);
        }
        if (isFormattedOutput())
        {
            text.write("\n");
        }
        try
        {
            if (result instanceof StreamResult && ((StreamResult) result).getWriter() != null)
            {
                ((StreamResult) result).getWriter().write(text.toString());
                ((StreamResult) result).getWriter().flush();
            }
            else if (result instanceof StreamResult && ((StreamResult) result).getOutputStream() != null)
            {
                // getJavaEncoding turns the declared encoding name into a Java charset name. The
                // writer is flushed but not closed, so the caller's stream stays open.
                Writer writer = new OutputStreamWriter(((StreamResult) result).getOutputStream(), getJavaEncoding(getEncoding()));
                writer.write(text.toString());
                writer.flush();
            }
            else
            {
                // Covers results without a writer or stream, such as a DOMResult or a StreamResult
                // holding only a system ID.
                TransformerFactory.newInstance().newTransformer().transform(new StreamSource(new StringReader(text.toString())), result);
            }
        }
        catch (IOException e)
        {
            throw new MarshalException(e);
        }
        catch (TransformerException e)
        {
            throw new MarshalException(e);
        }
    }
}
