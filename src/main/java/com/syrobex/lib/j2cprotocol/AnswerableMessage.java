package com.syrobex.lib.j2cprotocol;

/**
 * Messages whose reply is built by the servicing loop after they have been processed.
 */
public interface AnswerableMessage {

	/**
	 * This interface should be implemented by messages that need to create an
	 * answer.
	 * 
	 */

	public Message createAnswerMessage(Association association) throws J2cProtocolException;

}
