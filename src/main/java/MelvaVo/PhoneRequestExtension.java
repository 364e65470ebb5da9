/*
 * A Smack packet extension that carries no data and marks a message as a phone number request.
 * createPhoneRequest attaches it to a new message, and hasPhoneRequest checks for it on an
 * incoming message.
 */
package MelvaVo;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;

/**
 * This packet extension is just a flag. It is used to mark a message as a phone number request.
 */
public class PhoneRequestExtension implements PacketExtension
{
	public static final String PHONE_REQUEST_NAMESPACE = "com.syrobex.viewer.im.extensions.phoneRequestAction";
	public static final String PHONE_REQUEST_ELEMENT = "phoneRequestAction";
	private static final String VERSION = "1.0";

    @Override
    public String getElementName() {
		return PHONE_REQUEST_ELEMENT;
	}
    
    public String getNamespace() {
		return PHONE_REQUEST_NAMESPACE;
	}

	public String toXML() {

		StringBuilder xml = new StringBuilder();

		// Produces an empty element such as <phoneRequestAction version="1.0"
		// xmlns="…phoneRequestAction"/>, with the namespace written out in full.
		xml.append("<").append(getElementName());
		xml.append(" version=\"").append(VERSION).append("\"");
        xml.append(" xmlns=\"").append(getNamespace()).append("\"");
		xml.append("/>");
		
		return xml.toString();
	}

	public static boolean hasPhoneRequest(Message message) {
		// Detection looks only at the namespace, so the element name and version do not affect the
		// result.
		return message.getExtension(PhoneRequestExtension.PHONE_REQUEST_NAMESPACE) != null;
	}

	public static Message createPhoneRequest() {

		Message message = new Message();
		message.setBody("/me requests your phone number");
		message.addExtension(new PhoneRequestExtension());

		return message;
	}
}
