package XmlSchema.Util;

import com.syrobex.lib.logging.Debug;
import com.syrobex.lib.logging.DebugManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.ValidationEventLocator;
import javax.xml.bind.util.ValidationEventCollector;

/**
 * A barebones debug logging class for writing XML document to debug logs.
 */
public class DocumentLogger
{
    /**
     * Log the contents of an XML document marshalled with an appropriate
     * marshaller.
     */
    public static void dumpXmlDocument(Marshaller marshaller, Object theInstance)
    {
        Debug debug = DebugManager.getDefault();
        PrintWriter debugPrintWriterStream = debug.getFile();
        dumpXmlDocument(marshaller, theInstance, debugPrintWriterStream);
    }
    
    /**
     * Returns a String representation of the specified XML document marshalled with an appropriate
     * marshaller.
     */
    public static String xmlToString(Marshaller marshaller, Object theInstance)
    {
        // Initial capacity only; the stream grows past 5 KB as needed.
        int approximateBufferSize = 5 * 1024;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(approximateBufferSize);
        PrintWriter writer = new PrintWriter(outputStream);
        dumpXmlDocument(marshaller, theInstance, writer);
        writer.flush();

        // The PrintWriter is flushed before reading the stream; the string uses the platform
        // default charset.
        return outputStream.toString();
    }

    /**
     * Log the contents of an XML document marshalled with an appropriate
     * marshaller to the specified stream.
     */
    public static void dumpXmlDocument(Marshaller marshaller, Object theInstance, PrintWriter writer)
    {
        Debug debug = DebugManager.getDefault();
        try
        {
            // Formatted output and the collector are set on the caller's marshaller and stay set
            // after this call, replacing any earlier event handler.
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            ValidationEventCollector collector = new ValidationEventCollector();
            marshaller.setEventHandler(collector);   
            
             // A null writer, for example when the debug log has no file, skips marshalling, so
             // nothing is written and no error is logged.
             if (writer != null)
             {
                marshaller.marshal(theInstance, writer);
                // Validation events are logged to the debug log, not to the writer, so xmlToString
                // returns only the document text.
                if (collector.hasEvents())
                {
                    debug.printDebug("*** XML Document has errors ***");
                    javax.xml.bind.ValidationEvent[] events = collector.getEvents();
                    for (int i=0; i<events.length; i++)
                    {
                        javax.xml.bind.ValidationEvent event = events[i];
                        debug.printDebug("Error " + (i+1));
                        debug.printDebug("  Severity: " + event.getSeverity());
                        debug.printDebug("  Message: " + event.getMessage());
                        ValidationEventLocator eventLocator = event.getLocator();
                        // The locator may be null, so the object is printed only when one is
                        // present.
                        if (eventLocator != null)
                        {
                            debug.printDebug("  object: " + eventLocator.getObject());
                        }
                    }
                }
                
            }
        }
        catch (JAXBException e)
        {
            debug.printException("cannot write XML document", e);
        }
    }
}
