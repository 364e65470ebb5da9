package XmlSchema.generated.impl.runtime;

import javax.xml.bind.ValidationEvent;
import javax.xml.bind.helpers.PrintConversionEventImpl;
import javax.xml.bind.helpers.ValidationEventLocatorImpl;

import org.xml.sax.SAXException;

/**
 * Reporting helpers for bound objects.
 */
public class Util
{
    private Util()
    {
    }

    /** Reports a value of the caller that could not be written as text. */
    public static void handlePrintConversionException(Object caller, Exception e, XMLSerializer serializer)
        throws SAXException
    {
        // An exception that is already a SAXException is rethrown as it is, not reported a second
        // time.
        if (e instanceof SAXException)
        {
            throw (SAXException) e;
        }
        // Reported as ERROR; reportError throws unless the event handler lets marshalling go on.
        serializer.reportError(new PrintConversionEventImpl(ValidationEvent.ERROR, e.getMessage(),
            new ValidationEventLocatorImpl(caller), e));
    }
}
