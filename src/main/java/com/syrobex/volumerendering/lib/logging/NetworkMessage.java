/*
 * Catalogue of connection log messages, covering TCP connection progress, connection failures,
 * Meta-Protocol negotiation steps and the encryption in use. Each constant builds one Message at
 * class load from its level, narrative and argument names, and Logger.log reads it through
 * getMessage. In each narrative the placeholders {1} to {n} are numbered in the same order as the
 * argument names that follow, so callers must pass their values in that order.
 */
package com.syrobex.volumerendering.lib.logging;

public enum NetworkMessage implements Message.MessageEnum {

	/* ********** CONNECTION PROGRESS ********** */

	ATTEMPT_TCP_CONNECTION(Message.Type.INFO, "PACS session {1} attempting TCP connection with VRS {2}.", "sessionId", "host"),

	NEW_TCP_CONNECTION(Message.Type.INFO, "New TCP connection with ConnectionId {1}.", "connectionId"),

	/**
	 * Every narrative here that starts with {1}] has connectionId as its first argument name.
	 */
	TCP_CONNECTION_CLOSED(Message.Type.INFO, "{1}] TCP connection was closed.", "connectionId"),

	/* ********** CONNECTION PROBLEMS ********** */

	SSL_SETUP_FAILED(Message.Type.ERROR, "{1}] SSL connection setup failed because of {2}.", "connectionId", "reason"),

	/**
	 * The narrative has one placeholder, so any cause can travel only as the throwable passed to
	 * log.
	 */
	SERVER_CONNECTION_EXCEPTION(Message.Type.ERROR, "{1}] An exception occurred with network connection.", "connectionId"),

	/**
	 * Takes three values in this order, e.g. log(source, CLIENT_CONNECTION_REQUEST_EXCEPTION, e,
	 * "s1", "vrs-host", "4000"), which reaches the recorder's error together with e.
	 */
	CLIENT_CONNECTION_REQUEST_EXCEPTION(Message.Type.ERROR, "Exception for session {1} while attempting a client connect request to host {2} port {3}.", "sessionId", "host", "port"),

	/* ********** META PROTOCOL ********** */

	META_PROTOCOL_START_NEGOTIATION(Message.Type.INFO,
			"{1}] Negotiating Meta-Protocol setup with the user {2}@{3} using PACS session {4} from client {5}.", "connectionId", "username",
			"host", "sessionId", "clientId"),

	META_PROTOCOL_CLIENT_VERSIONS(Message.Type.INFO, "{1}] Client supports the following Meta-Protocol versions: {2}.", "connectionId",
			"versionList"),

	META_PROTOCOL_CLIENT_CAPABILITIES(Message.Type.INFO, "{1}] Client supports the following capabilities:\n{2}", "connectionId",
			"capabilityList"),

	META_PROTOCOL_SERVER_CAPABILITIES(Message.Type.INFO, "{1}] Server supports the following capabilities:\n{2}", "connectionId",
			"capabilityList"),

	META_PROTOCOL_VERSION_SELECTED(Message.Type.INFO, "{1}] Meta-Protocol version={2} was selected to communicate with the client.",
			"connectionId", "version"),

	META_PROTOCOL_CHANNEL_SETUP(Message.Type.INFO, "{1}] Setting up the following Meta-Protocol stream channels:\n{2}", "connectionId",
			"channelList"),

	/**
	 * Uses the same five argument names in the same order as META_PROTOCOL_START_NEGOTIATION, so
	 * one value list serves both.
	 */
	META_PROTOCOL_ESTABLISHED(Message.Type.INFO,
			"{1}] Successfully established Meta-Protocol connection with the user {2}@{3} using PACS session {4} from client {5}.",
			"connectionId", "username", "host", "sessionId", "clientId"),

	/* ********** ENCRYPTION ********** */

	ENCRYPTION_STATE(Message.Type.INFO, "{1}] TCP connection was setup with {2} encryption.", "connectionId", "encryptionType");

	private final Message mMessage;

	/**
	 * Using String... lets each constant list any number of names, and the Message keeps that
	 * array.
	 */
	private NetworkMessage(Message.Type type, String narrative, String... argNames) {
		mMessage = new Message(type, narrative, argNames);
	}

	@Override
	public Message getMessage() {
		return mMessage;
	}

}
