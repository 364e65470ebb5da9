package XmlSchema.Util;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEventHandler;

/**
 * ValidationEventHandler that decorates another handler. Events identified
 * as "unexpected element ..." messages are silently handled, while all
 * other events are passed to the decoratee, then collected and
 * potentially reported.
 */
public class LenientValidationHandler implements ValidationEventHandler
{
    public static String mId = "$Id$";

    // Other handler that will be consulted to deal with errors.
    private ValidationEventHandler mDefaultHandler;
    
    // Collection of JAXB ValidationEvents for all the validation events generated
    // since the last reset() call
    private Collection mValidationEvents;


    /**
     * Instances are made only through makeUnmarshallerLenient, which wraps the unmarshaller's
     * current handler.
     */
    private LenientValidationHandler(ValidationEventHandler defaultHandler)
    {
        mDefaultHandler = defaultHandler;

        mValidationEvents = new ArrayList();
    }

    /**
     *  Process validation events.
     *
     *  Our implementation need only examine the message, everything else is
     *  delegated to the client handler.
     */
    public boolean handleEvent(javax.xml.bind.ValidationEvent jaxbValidationEvent)
    {
        
        // The wrapper gives access to the message test; the original event is what is passed on to
        // the default handler.
        ValidationEvent validationEvent = new ValidationEvent(jaxbValidationEvent);
        
        // Unexpected-element events are accepted and never reach the default handler or the
        // collected events.
        if (validationEvent.isUnexpectedElementEvent())
        {
            // Discard - nothing more to do about it.
            return true;
        }
        else
        {
            // Delegate to the default handler
            boolean continueProcessing = mDefaultHandler.handleEvent(jaxbValidationEvent);
            
            // Only events that stop processing are kept; events the default handler accepts are
            // not recorded.
            if (!continueProcessing)
            {
                // This event requires the caller to take action. 
                mValidationEvents.add(validationEvent);
            }
            
            return continueProcessing;
        }

    }
    
    public boolean hasEvents()
    {
        return !mValidationEvents.isEmpty();
    }
    
    /**
     * Clears the collection of validation events handled by the handler.
     */
    public void reset()
    {
        mValidationEvents.clear();
    }
    
    /*
     * Returns all the ValidationEvents that occurred since the last call
     * to reset. An empty array will be returned if there are none.
     */
    public ValidationEvent[] getEvents()
    {
        // The array is a new copy, so a later reset does not empty it.
        ValidationEvent[] validationEventArray
            = (ValidationEvent[])mValidationEvents.toArray(
                new ValidationEvent[mValidationEvents.size()]);
        return validationEventArray;
    }

    /**
     *  Change the unmarshaller's handling of validation errors.
     *
     *  The specified unmarshaller will be modified to accept "unexpected
     *  element" situations.
     *
     *  The LenientValidationHandler will filter "unexpected element" messages,
     *  but other messages in the validation event list after unmarshalling may
     *  indicate additional information which is useful.
     */
    public static void makeUnmarshallerLenient
        (
            Unmarshaller unmarshaller
        )
        throws JAXBException
    {
        // Calling this twice wraps the lenient handler in another one; the result behaves the
        // same.
        ValidationEventHandler eventHandler = unmarshaller.getEventHandler();
        unmarshaller.setEventHandler(new LenientValidationHandler(eventHandler));
    }
}
