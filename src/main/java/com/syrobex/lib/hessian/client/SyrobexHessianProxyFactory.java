/*
 * Builds Hessian client proxies with the same exception wrapping as the Burlap factory, and sets
 * timeouts and protocol headers on each connection it opens. A ThreadLocal keeps the connection
 * that openConnection last opened on each thread. getHessianInput reads it through
 * useGzipInputStream, so whether a response is decompressed follows that connection's
 * Content-Encoding. If the thread has opened no connection, it falls back to the output gzip flag.
 * The static helpers setConnectionProperties and attachStackTrace are also used by the Burlap
 * factory.
 */
package com.syrobex.lib.hessian.client;

import com.caucho.burlap.io.BurlapRemoteObject;
import com.caucho.hessian.client.HessianProxyFactory;
import com.caucho.hessian.client.HessianRuntimeException;
import com.caucho.hessian.io.AbstractHessianInput;
import com.caucho.hessian.io.HessianOutput;
import com.google.common.base.Preconditions;
import com.syrobex.lib.hessian.io.SyrobexHessianInput;
import com.syrobex.lib.hessian.io.SyrobexHessianOutput;
import com.syrobex.lib.hessian.protocol.HessianSerializationProtocol1;
import com.syrobex.lib.serialization.exception.CommunicationException;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.protocol.ApplicationProtocol;
import com.syrobex.lib.serialization.protocol.SerializationProtocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SyrobexHessianProxyFactory extends HessianProxyFactory {

	/**
	 * Timeouts are in milliseconds: 60000 is one minute to connect, and 5 * 60000 = 300000 is five
	 * minutes to read.
	 */
	public static final int DEFAULT_CONNECT_TIMEOUT_MS = 60000;
	public static final int DEFAULT_READ_TIMEOUT_MS = 5 * 60000;

	private final ApplicationProtocol mApplicationProtocol;
	/**
	 * Controls request compression and the content-encoding header, and is the input fallback when
	 * no connection has been recorded for the thread.
	 */
	private final boolean mUseGzipOutputStream;
	private final int mConnectionTimeoutMs;
	private final int mReadTimeoutMs;
	/**
	 * Holds the last connection opened by each thread, so that the response encoding can choose
	 * input decompression for that thread's call.
	 */
	private final ThreadLocal<URLConnection> mThreadConnection = new ThreadLocal<>();

	public SyrobexHessianProxyFactory(ApplicationProtocol applicationProtocol, boolean useGzipOutputStream) {
		this(applicationProtocol, useGzipOutputStream, DEFAULT_CONNECT_TIMEOUT_MS, DEFAULT_READ_TIMEOUT_MS);
	}

	public SyrobexHessianProxyFactory(
			ApplicationProtocol applicationProtocol,
			boolean useGzipOutputStream,
			int connectionTimeout,
			int readTimeout) {
		mApplicationProtocol = applicationProtocol;
		mUseGzipOutputStream = useGzipOutputStream;
		// Zero passes this check, and URLConnection treats a zero timeout as no timeout.
		Preconditions.checkArgument(connectionTimeout >= 0 && readTimeout >= 0,
				"connectionTimeout or readTimeout can't be negative, connectionTimeout is: " + connectionTimeout
						+ ", readTimeout is: " + readTimeout);
		mConnectionTimeoutMs = connectionTimeout;
		mReadTimeoutMs = readTimeout;
	}

	/**
	 * The returned object attaches the caller's stack trace to any ServiceException thrown by the proxy object's
	 * methods and wraps any other exception with a CommunicationException.
	 */
	public Object create(Class serviceApiInterface, final URL url) {
		final Object hessianProxy;
		try {
			hessianProxy = super.create(serviceApiInterface, url.toExternalForm());
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
		InvocationHandler handler = new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				try {
					return Proxy.getInvocationHandler(hessianProxy).invoke(proxy, method, args);
				} catch (ServiceException e) {
					attachStackTrace(e);
					throw e;
				} catch (Throwable throwable) {
					throw new CommunicationException(throwable);
				}
			}
		};

		return Proxy.newProxyInstance(
				serviceApiInterface.getClassLoader(),
				new Class[]{serviceApiInterface, BurlapRemoteObject.class}, handler);
	}

	public AbstractHessianInput getHessianInput(InputStream input) {
		try {
			// The gzip choice is made at the moment the input is built, so it depends on the
			// connection this thread opened most recently.
			SyrobexHessianInput interleradHessianInput =
					new SyrobexHessianInput(input, mApplicationProtocol, useGzipInputStream());
			// Gives the input the superclass's remote resolver, so remote references resolve as
			// they would with the default Hessian input.
			interleradHessianInput.setRemoteResolver(getRemoteResolver());
			return interleradHessianInput;
		} catch (IOException cause) {
			throw new HessianRuntimeException("Unable to decompress input stream", cause);
		}
	}

	private boolean useGzipInputStream() {
		URLConnection connection = mThreadConnection.get();
		if (connection == null) { return mUseGzipOutputStream; }
		// A missing Content-Encoding yields null, which gives false here, so the response is read
		// without decompression.
		return "gzip".equals(connection.getContentEncoding());
	}

	@Override
	public HessianOutput getHessianOutput(OutputStream output) {
		try {
			return new SyrobexHessianOutput(output, mApplicationProtocol, mUseGzipOutputStream);
		} catch (IOException e) {
			throw new HessianRuntimeException("Unable to compress output stream", e);
		}
	}

	@Override
	public URLConnection openConnection(URL url) throws IOException {
		URLConnection connection = super.openConnection(url);
		// Timeouts are set on every connection before the request headers are added.
		connection.setConnectTimeout(mConnectionTimeoutMs);
		connection.setReadTimeout(mReadTimeoutMs);
		setConnectionProperties(connection, HessianSerializationProtocol1.getInstance(), mApplicationProtocol,
				mUseGzipOutputStream);
		// Stays set until the next openConnection on this same thread replaces it.
		mThreadConnection.set(connection);
		return connection;
	}

	public static void setConnectionProperties(URLConnection connection,
			SerializationProtocol serializationProtocol,
			ApplicationProtocol applicationProtocol,
			boolean useGzip) {
		connection.setRequestProperty("syrobex-serialization-protocol",
				serializationProtocol.getName());
		connection.setRequestProperty("syrobex-application-protocol",
				applicationProtocol.getName());
		connection.setRequestProperty("content-type", serializationProtocol.getContentType());
		// Without gzip, no content-encoding header is sent at all.
		if (useGzip) {
			connection.setRequestProperty("content-encoding", "gzip");
		}
	}

	/**
	 * Appends the current call stack to the stack trace of the given throwable.
	 */
	public static void attachStackTrace(Throwable throwable) {
		// Copied into an ArrayList because the list from Arrays.asList has a fixed size and can't
		// be appended to.
		List<StackTraceElement> elements = new ArrayList<>(Arrays.asList(throwable.getStackTrace()));
		// A new Exception records the current thread's stack, this method's frame included. For
		// example, 3 original frames plus 5 current ones give 8, with the original frames first.
		elements.addAll(Arrays.asList(new Exception().getStackTrace()));
		throwable.setStackTrace(elements.toArray(new StackTraceElement[elements.size()]));
	}
}
