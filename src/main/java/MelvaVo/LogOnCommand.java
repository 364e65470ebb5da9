/*
 * Builds a "logon" message with a credentials child element that carries the user id and the PACS
 * id as attributes. The two-argument constructor stamps the message with the current time.
 */
package MelvaVo;

import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;

public final class LogOnCommand extends PeerVueMessage {

	public LogOnCommand(Date date, String userID, String pacsID) throws ParserConfigurationException {
		super(date, "logon");

		Element credentials = addChildElement("credentials");
		credentials.setAttribute("userid", userID);
		credentials.setAttribute("pacsid", pacsID);
	}


	public LogOnCommand(String userID, String pacsID) throws ParserConfigurationException {
		this(new Date(), userID, pacsID);
	}

}
