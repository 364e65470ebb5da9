/*
 * Base for a client association that talks over a proxy client's input and output streams. Every
 * constructor ends in the four-argument one, which fills in a default ClientMessageFactory and a
 * LogDebugInfo built from the series UID when they are not supplied. The client id, username,
 * session id and local address are read from the proxy once, at construction, and are used later
 * to build the connect request. Logging goes through a replaceable prefix log.
 */
package com.syrobex.lib.waveletclient;

import com.syrobex.lib.dicomtools.DicomObjectSupplierListProducer;
import com.syrobex.lib.dicomtools.DicomObjectSupplierListProducerFactory;
import com.syrobex.lib.j2cprotocol.Association;
import com.syrobex.lib.j2cprotocol.ConnectRequestMessage;
import com.syrobex.lib.j2cprotocol.Message;
import com.syrobex.lib.j2cprotocol.MessageFactory;
import com.syrobex.lib.logging.Debug;
import com.syrobex.lib.logging.DebugManager;

public abstract class AbstractWaveletClient extends Association {
	private final String mClientId;
	private final String mClientAddress;
	private final String mUsername;
	private final String mSessionId;
	private final String mSeriesUid;

	private final LogDebugInfo mDebugInfo;
	private PrefixLog mPrefixLog;

	public AbstractWaveletClient(ProxyClient proxyClient, String seriesUid, LogDebugInfo debugInfo) {
		this(proxyClient, seriesUid, new ClientMessageFactory(DicomObjectSupplierListProducerFactory.create()), debugInfo);
	}
	
	public AbstractWaveletClient(ProxyClient proxyClient, String seriesUid, MessageFactory messageFactory, LogDebugInfo debugInfo) {
		super(proxyClient.getInputStream(), proxyClient.getOutputStream(), messageFactory);

		mClientId = proxyClient.getConnectionParameters().getClientId();
		mClientAddress = proxyClient.getLocalAddress();
		mUsername = proxyClient.getConnectionParameters().getUsername();
		mSessionId = proxyClient.getConnectionParameters().getSessionId();

		mSeriesUid = seriesUid;
		mDebugInfo = debugInfo;

		// Starts with a stdout log at TRACE level, tagged with the prefix from the debug info;
		// either setDebug can replace it later.
		mPrefixLog = new PrefixLog(new Debug("WaveletClient", "stdout", "TRACE"), mDebugInfo.getPrefix());
	}

	public AbstractWaveletClient(ProxyClient proxyClient, String seriesUid, DicomObjectSupplierListProducer producer) {
		this(proxyClient, seriesUid, new ClientMessageFactory(producer), new LogDebugInfo(seriesUid));
	}

	public AbstractWaveletClient(ProxyClient proxyClient, String seriesUid) {
		this(proxyClient, seriesUid, DicomObjectSupplierListProducerFactory.create());
	}

	public AbstractWaveletClient(ProxyClient proxyClient, String seriesUid, MessageFactory messageFactory) {
		this(proxyClient, seriesUid, messageFactory, new LogDebugInfo(seriesUid));
	}

	/**
	 * Keeps the prefix from this client's debug info and changes only the underlying Debug.
	 */
	public void setDebug(Debug debug) {
		mPrefixLog = new PrefixLog(debug, mDebugInfo.getPrefix());
	}

	/**
	 * Uses the given log as it is, including its own prefix, in place of this client's debug-info
	 * prefix.
	 */
	public void setDebug(PrefixLog prefixLog) {
		mPrefixLog = prefixLog;
	}

	public String getSeriesUid() {
		return mSeriesUid;
	}

	public Message createConnectRequestMessage() {
		// The argument order is client id, username, session id, then local address.
		return new ConnectRequestMessage(mClientId, mUsername, mSessionId, mClientAddress);
	}

	public void debug(String message) {
		mPrefixLog.debug(message);
	}

	public void trace(String message) {
		mPrefixLog.trace(message);
	}

	public void error(String message, Throwable throwable) {
		mPrefixLog.error(message, throwable);
	}
	
	/**
	 * The result is named "<default component name>:<extension>" and logs only warnings and errors
	 * to stdout, unlike the TRACE log each client starts with.
	 */
	public static Debug createIdentifiedDebug(String extension) {
		return new Debug(DebugManager.getDefault().getComponentName() + ":" + extension, "stdout", "WARNING|ERROR");
	}
	
}
