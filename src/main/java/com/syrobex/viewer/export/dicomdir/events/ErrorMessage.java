/*
 * Defines export error texts as enum constants, each building its Message once from a severity
 * type, a template and argument names.
 */
package com.syrobex.viewer.export.dicomdir.events;

import com.syrobex.volumerendering.lib.logging.Message;
import com.syrobex.volumerendering.lib.logging.Message.MessageEnum;
import com.syrobex.volumerendering.lib.logging.Message.Type;

public enum ErrorMessage
    implements MessageEnum
{
	/**
	 * One argument name, "message", is declared for the single placeholder {1} in the text.
	 */
	EXPORT_ERROR(Type.ERROR, "Export error: {1}.", "message");

	private final Message message;

	private ErrorMessage(final Type type, final String text, final String... argumentNames)
	{
		message = new Message(type, text, argumentNames);
	}

	@Override
	public Message getMessage()
	{
		return message;
	}
}
