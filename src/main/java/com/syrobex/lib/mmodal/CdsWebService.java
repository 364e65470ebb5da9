/*
 * Invocation handler behind the proxies CdsNet builds. It forwards each interface call by
 * reflection to the Axis port method of the same name, inserting the service's ObjectId as the
 * first argument for non-static methods. It turns Axis faults into RuntimeExceptions whose message
 * is chosen from text found in the fault message, and answers Object methods locally by identity.
 */
package com.syrobex.lib.mmodal;

import com.mmodal.cds.ObjectId;
import com.mmodal.cds.annotation.CdsMethod;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.axis.AxisFault;

public class CdsWebService implements InvocationHandler {
	private Object wsCdsServiceImpl;
	private String username;
	private String password;
	private ObjectId serviceId;

	public CdsWebService(ObjectId serviceId, Object wsCdsServiceImpl) {  
		setServiceId(serviceId);
		setWsCdsServiceImpl(wsCdsServiceImpl);
	}  

	public Object getWsCdsServiceImpl() {
		return wsCdsServiceImpl;
	}

	public void setWsCdsServiceImpl(Object wsCdsServiceImpl) {
		this.wsCdsServiceImpl = wsCdsServiceImpl;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public ObjectId getServiceId() {
		return serviceId;
	}

	public void setServiceId(ObjectId objectId) {
		this.serviceId = objectId;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// Proxy passes null args for a method with no parameters; an empty array lets the copy
		// loop and the reflective call below work unchanged.
		if (args == null) {
			args = new Object[0];
		}
		// equals, hashCode and toString are answered from proxy identity, so they never reach the
		// server.
		if (method.getDeclaringClass() == Object.class) {
			String name = method.getName();
			if ("equals".equals(name)) {
				return Boolean.valueOf(proxy == args[0]);
			}
			if ("hashCode".equals(name)) {
				return Integer.valueOf(System.identityHashCode(proxy));
			}
			return proxy.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
		}
		// Every forwarded method must carry CdsMethod; without it getAnnotation returns null and
		// the isStatic check fails with NullPointerException.
		CdsMethod cdsMethod = method.getAnnotation(CdsMethod.class);
		Class[] srcClasses = method.getParameterTypes();
		Class[] argClasses = null;
		Object[] argValuestmp = null;
		if (cdsMethod.isStatic()) {
			argClasses = srcClasses;
			argValuestmp = args;
		} else {
			// Non-static service methods take the service id as first argument
			argClasses = new Class[args.length+1];
			// For an interface method find(String) called with x, the port method looked up is
			// find(ObjectId, String) and it receives (serviceId, x).
			argClasses[0] = ObjectId.class;
			argValuestmp = new Object[args.length+1];
			argValuestmp[0] = serviceId;				
			for (int i=0; i<args.length; i++) {
				argValuestmp[i+1] = args[i]; 
				argClasses[i+1] = srcClasses[i]; 
			}
		}

		// Lookup matches public methods by exact parameter types, so a port signature that differs
		// throws NoSuchMethodException.
		Method wsMethod = wsCdsServiceImpl.getClass().getMethod(method.getName(), argClasses);
		
		try {
			Object obj = wsMethod.invoke(wsCdsServiceImpl, argValuestmp);
			return obj;
		} catch (InvocationTargetException e) {
			Throwable cause = e.getTargetException();
			if (cause instanceof AxisFault) {
				AxisFault fault=(AxisFault)cause;
				String msg  = fault.getMessage();
				// These checks run in order and the first match picks the message; a
				// RemoteException that also mentions a SecurityException is reported as a security
				// error.
				int msgIdx = msg.indexOf("SimpleDeserializer encountered a child element");
				if (-1 != msgIdx) {
					throw new RuntimeException("WebService error, check the url to make sure it is valid", fault);
				}
				if (-1 != msg.indexOf("java.rmi.RemoteException")) {
					if (-1 != msg.indexOf("java.lang.SecurityException")) {
						throw new RuntimeException("SecurityException thrown within the CDS server", fault);
					}
					throw new RuntimeException("WebService error occurred within the CDS server", fault);
				}
				if (-1 != msg.indexOf("java.net.ConnectException")) {
					throw new RuntimeException("WebService error - problem establishing the connection, check the url", fault);
				}
				if (-1 != msg.indexOf("(503)Service Temporarily Unavailable")) {
					throw new RuntimeException("WebService error - CDS server returned http (503)Service Temporarily Unavailable", fault);
				}
				throw new RuntimeException("WebService error", fault);
			}
			// Any other failure from the port is rethrown as the InvocationTargetException itself,
			// not unwrapped to its cause.
			throw e;
		}
	}

}
