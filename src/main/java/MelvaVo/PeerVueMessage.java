/*
 * Builds a command XML document with root PeerVue. It holds a data element carrying the action
 * attribute and a UTCDateTime child with the given time formatted in GMT.
 */
package MelvaVo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;

public class PeerVueMessage extends CommandXml
{
    public PeerVueMessage(Date when, String action)
        throws ParserConfigurationException
    {
        super("PeerVue");
        addChildElement("data").setAttribute("action", action);
        addChildToRoot("UTCDateTime", formatUtcDateTime(when));
    }

    public PeerVueMessage(String action)
        throws ParserConfigurationException
    {
        // Stamps the message with the current time.
        this(new Date(), action);
    }

    public static String formatUtcDateTime(Date date)
    {
        return DATE_FORMAT.format(date);
    }

    public static final String UTC_DATE_TIME_TAG = "UTCDateTime";
    private static final SimpleDateFormat DATE_FORMAT;

    /**
     * Setting the GMT zone makes formatted times UTC regardless of the JVM's default zone.
     */
    static 
    {
        DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd H:mm:ss");
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
                
}
