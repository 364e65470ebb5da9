/*
 * Detects Smack messages whose body is blank but which carry a chat-state extension, so they hold
 * no text to show.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import org.jivesoftware.smack.packet.Message;

public class ChatStateMessages
{

	public static boolean isChatStateOnly( Message message )
	{
		if ( StringCheck.isStringBlank( message.getBody() ) && message.getExtension( "http://jabber.org/protocol/chatstates" ) != null )
		{
			return true;
		}

		return false;
	}
}
