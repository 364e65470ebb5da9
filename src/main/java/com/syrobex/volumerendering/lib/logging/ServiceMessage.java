/*
 * Catalogue of service lifecycle log messages, from start-up and memory reporting to opening and
 * closing the listening port. Each constant builds its Message once.
 */
package com.syrobex.volumerendering.lib.logging;

public enum ServiceMessage implements Message.MessageEnum {

	/* ********** SERVICE START-UP ********** */

	STARTING_UP(Message.Type.INFO, "{1} starting up.", "subsystem"),

	/**
	 * This is the only ALWAYS entry in this catalogue, so Logger sends it through the recorder
	 * tagged with the ALWAYS print type.
	 */
	CONTROL_DATA(Message.Type.ALWAYS, "Control data follows:\n{1}", "controlData"),

	ALREADY_RUNNING(Message.Type.ERROR, "Another instance of {1} is already running. Shutting down.", "subsystem"),

	REMAINING_VOLUME_MEMORY(Message.Type.INFO, "{1} megabytes remaining.", "memory"),

	/* ********** RUNNING ********** */

	LISTENING_FOR_CONNECTIONS(Message.Type.INFO, "Listening for connections on port {1}.", "port"),

	STOPPED_LISTENING_FOR_CONNECTIONS(Message.Type.INFO, "Stopped listening for connections on port {1}.", "port");

	private final Message mMessage;

	private ServiceMessage(Message.Type type, String narrative, String... argNames) {
		mMessage = new Message(type, narrative, argNames);
	}

	@Override
	public Message getMessage() {
		return mMessage;
	}

}
