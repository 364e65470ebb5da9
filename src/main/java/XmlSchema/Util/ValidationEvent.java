/*
 * Wraps a JAXB validation event and forwards message, severity, linked exception and locator to it
 * unchanged. It adds a test for messages that begin with "Unexpected element", which
 * LenientValidationHandler uses to discard such events instead of passing them on. It also adds a
 * readable toString that names the wrapped event's class, severity, message, location and any
 * linked exception.
 */
package XmlSchema.Util;

import javax.xml.bind.ValidationEventLocator;

/**
 * ValidationEvent associated with validating XML against an XSD. 
 * Wraps the JAXB provider's ValidationEvent.
 */
public class ValidationEvent implements javax.xml.bind.ValidationEvent
{
    /**
     * Matched as a case-sensitive prefix of the provider's message, so a message worded any other
     * way is not treated as an unexpected element.
     */
    public static final String UNEXPECTED_ELEMENT
        = "Unexpected element";

    
    private javax.xml.bind.ValidationEvent mJaxbValidationEvent;

    
    public ValidationEvent(javax.xml.bind.ValidationEvent jaxbValidationEvent)
    {
        mJaxbValidationEvent = jaxbValidationEvent;
    }

    /**
     * Does the message indicate the XML contained an element not specified in the schema
     */
    public boolean isUnexpectedElementEvent()
    {
        // The wrapped message must be non-null, or startsWith throws NullPointerException.
        return mJaxbValidationEvent.getMessage().startsWith(UNEXPECTED_ELEMENT);
    }

    public String getMessage()
    {
        return mJaxbValidationEvent.getMessage();
    }

    public int getSeverity()
    {
        return mJaxbValidationEvent.getSeverity();
    }

    public Throwable getLinkedException()
    {
        return mJaxbValidationEvent.getLinkedException();
    }

    public ValidationEventLocator getLocator() 
    {
        return mJaxbValidationEvent.getLocator();
    }

    /**
     * Describes the event with its severity, message, location and linked exception.
     */
    public String toString()
    {
        ValidationEventLocator locator = getLocator();

        String linkedExceptionStr = "";
        if(getLinkedException() != null)
        {
            linkedExceptionStr = "Linked Exception: [" + getLinkedException().getMessage() + "]. ";
        }

        // The locator must be non-null here; each of its fields is printed exactly as returned.
        return mJaxbValidationEvent.getClass().getName() + ": " +
               "[" + severityToString(mJaxbValidationEvent.getSeverity()) + "]: " + 
               mJaxbValidationEvent.getMessage() + ". " +
               "Location: " +
                    "line " + locator.getLineNumber() +
                    ", column " + locator.getColumnNumber() +
                    ", offset " + locator.getOffset() +
                    " of " + locator.getURL() + ". " +
                    "Node " + locator.getNode() + ", " +
                    "object " + locator.getObject() + ". " +
                linkedExceptionStr;
    }
    
    /**
     * Convert ValidationEvent severity to text
     */
    private String severityToString(int severity)
    {
        switch(severity)
        {
            case javax.xml.bind.ValidationEvent.WARNING     : return "WARNING";
            case javax.xml.bind.ValidationEvent.ERROR       : return "ERROR";
            case javax.xml.bind.ValidationEvent.FATAL_ERROR : return "FATAL_ERROR";
        }
        // Codes other than the three JAXB severities are printed as their number; for example, 5
        // gives "5".
        return severity+"";
    }
}
