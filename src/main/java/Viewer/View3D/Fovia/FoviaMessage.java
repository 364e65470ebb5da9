/*
 * Catalogue of log messages for volume data contexts. Each constant pairs a severity and a format
 * with its argument names, held in one Message built by the constructor and returned unchanged by
 * getMessage.
 */
package Viewer.View3D.Fovia;

import com.syrobex.volumerendering.lib.logging.Message;
import com.syrobex.volumerendering.lib.logging.Message.MessageEnum;
import com.syrobex.volumerendering.lib.logging.Message.Type;

public enum FoviaMessage implements MessageEnum
{
	DATA_CONTEXT_ACQUIRED(
			Type.INFO,
			"Volume data context acquired from {2} for source dataset {3}. Session={1}.",
			"sessionId",
			"host",
			"seriesInstanceUid"),

	DATA_CONTEXT_RELEASED(
			Type.INFO,
			"Volume data context released from {2} for source dataset  {3}. Session={1}.",
			"sessionId",
			"host",
			"seriesInstanceUid");

	private final Message message;

	private FoviaMessage(final Type type, final String format, final String... nameArr)
	{
		message = new Message(type, format, nameArr);
	}

	@Override
	public Message getMessage()
	{
		return message;
	}
}
