/*
 * Builds Burlap client proxies whose calls pass through a wrapping invocation handler, and whose
 * requests carry the application protocol both as a URL query parameter and as headers. create
 * takes the library proxy from the superclass and forwards each call to that proxy's handler. A
 * ServiceException gets the caller's stack appended, and any other failure is rethrown as a
 * CommunicationException. The stream and header helpers come from the Syrobex Hessian classes and
 * from SyrobexHessianProxyFactory.
 */
package com.syrobex.lib.hessian.client;

import com.caucho.burlap.client.BurlapProxyFactory;
import com.caucho.burlap.client.BurlapRuntimeException;
import com.caucho.burlap.io.AbstractBurlapInput;
import com.caucho.burlap.io.BurlapOutput;
import com.caucho.burlap.io.BurlapRemoteObject;
import com.syrobex.lib.hessian.io.SyrobexBurlapInput;
import com.syrobex.lib.hessian.io.SyrobexBurlapOutput;
import com.syrobex.lib.hessian.protocol.BurlapSerializationProtocol1;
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

public class SyrobexBurlapProxyFactory extends BurlapProxyFactory {

	/**
	 * Supplies the protocol name for the query parameter and headers, and is handed to every input
	 * and output stream built here.
	 */
	private final ApplicationProtocol mApplicationProtocol;

	public SyrobexBurlapProxyFactory(ApplicationProtocol applicationProtocol) {
		mApplicationProtocol = applicationProtocol;
	}

	/**
	 * The returned object attaches the caller's stack trace to any ServiceException thrown by the proxy object's
	 * methods and wraps any other exception with a CommunicationException.
	 */
	public Object create(Class serviceApiInterface, final URL url) {
		final Object burlapProxy;
		try {
			// The superclass takes a string URL, so its checked MalformedURLException is rethrown
			// unchecked, because this create declares no checked exceptions.
			burlapProxy = super.create(serviceApiInterface, url.toExternalForm());
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
		InvocationHandler handler = new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				try {
					// Forwards to the superclass proxy's handler, passing along the outer proxy
					// object that the caller actually invoked.
					return Proxy.getInvocationHandler(burlapProxy).invoke(proxy, method, args);
				} catch (ServiceException e) {
					SyrobexHessianProxyFactory.attachStackTrace(e);
					throw e;
				} catch (Throwable throwable) {
					throw new CommunicationException(throwable);
				}
			}
		};

		// The new proxy implements both the service interface and BurlapRemoteObject, using the
		// service interface's class loader.
		return Proxy.newProxyInstance(
				serviceApiInterface.getClassLoader(),
				new Class[]{serviceApiInterface, BurlapRemoteObject.class}, handler);
	}

	public AbstractBurlapInput getBurlapInput(InputStream input) {
		try {
			return new SyrobexBurlapInput(input, mApplicationProtocol, true);
		} catch (IOException cause) {
			throw new BurlapRuntimeException("Unable to decompress input stream", cause);
		}
	}

	public BurlapOutput getBurlapOutput(OutputStream output) {
		try {
			return new SyrobexBurlapOutput(output, mApplicationProtocol, true);
		} catch (IOException e) {
			throw new BurlapRuntimeException("Unable to compress output stream", e);
		}
	}

	@Override
	public URLConnection openConnection(URL url) throws IOException {
		SerializationProtocol serializationProtocol = BurlapSerializationProtocol1.getInstance();

		String protocolString = "&";
		if (url.getQuery() == null) {
			protocolString = "?";
		}
		protocolString += "protocol=" + mApplicationProtocol.getName();

		url = new URL(url.toExternalForm() + protocolString);
		URLConnection connection = super.openConnection(url);
		// useGzip is passed as true, so every Burlap request also gets the gzip content-encoding
		// header.
		SyrobexHessianProxyFactory.setConnectionProperties(connection, serializationProtocol, mApplicationProtocol,
				true);
		return connection;
	}
}
