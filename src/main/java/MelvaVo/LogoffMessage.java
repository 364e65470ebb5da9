/*
 * A logoff message: passes the given date and the type "logoff" to PeerVueMessage. The no-argument
 * form stamps the current time, and both may throw ParserConfigurationException.
 */
package MelvaVo;

import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

public final class LogoffMessage extends PeerVueMessage
{

    public LogoffMessage( Date date ) throws ParserConfigurationException
    {
        super( date, "logoff" );
    }


    public LogoffMessage() throws ParserConfigurationException
    {
        this( new Date() );
    }
}
