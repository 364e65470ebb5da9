package com.syrobex.lib.desktoputilities.audio;

import com.syrobex.tools.lib.concurrent.Invoker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class is used to call methods of listener objects through an {@link Invoker}.
 * Each listener method must take an instance of Dispatchable as its only
 * parameter.
 *  
 * @see Dispatchable
 * @see #addListener(Object)
 * @see #dispatch(Dispatchable)
 * */
public class Dispatcher {

	private final Invoker mInvoker;
	private final List mListeners;
	
	/**
	 * constructor
	 * 
	 * @param invoker runs the dispatched calls
	 * @see Invoker
	 */
	public Dispatcher(Invoker invoker) {
		this.mInvoker = invoker;
		this.mListeners = new LinkedList();
	}

	/**
	 * call the method found by {@link Dispatchable#getMethodName} on every listener
	 * <p> Each listener method should only take its own dispatchable for its parameter, other wise an exception will be thrown.
	 * 
	 * example:
	 * 
	 * interface foo {
	 *   public void methodA(MethodARequest methodARequest);
	 *   public void methodB(MethodBRequest methodBRequest);
	 * }
	 * 
	 * class MethodARequest implements Dispatchable {
	 *   public String getMethodName() {
	 *     return "methodA";
	 *   }
	 * }
	 * 
	 * class MethodBRequest implements Dispatchable {
	 *   public String getMethodName() {
	 *     return "methodB";
	 *   }
	 * }
	 * 
	 * class CatchTheseRequest implements foo {
	 *   ...void attach() { 
	 *	   dispatcher.addListener(this);
	 *   }
	 * 
	 *   public void methodA(MethodARequest methodARequest) {
	 *     System.out.println("methodA");
	 *   }
	 * 
	 *   public void methodB(MethodBRequest methodBRequest) {
	 *     System.out.println("methodB");
	 *   }
	 * }
	 * 
	 * Example of execution
	 * 
	 * mDispatcher.dispatch(new MethodARequest());
	 * 
	 * The output will be:
	 * 
	 * "methodA"
	 * 
	 * I can then do:
	 * 
	 * mDispatcher.dispatch(new MethodBRequest());
	 * 
	 * this will output:
	 * 
	 * "methodB"
	 * 
	 * @param dispatchable
	 */
	public void dispatch(final Dispatchable dispatchable) {
		if(mListeners.isEmpty()) {
			return;
		}
		// Takes a snapshot, so listeners added or removed after this call do not change a dispatch
		// that is already under way.
		final ArrayList listeners = new ArrayList(mListeners);
		Runnable runnable = new Runnable() {
			
			// Runs on whatever thread the Invoker picks. An error from one listener stops the
			// dispatch to the listeners after it.
			public void run() {
				Iterator iterateThroughListeners = listeners.iterator();
				while(iterateThroughListeners.hasNext()) {
					Object object = iterateThroughListeners.next();
					Method method = getMethod(dispatchable, object);
					invokeMethod(dispatchable, method, object);
				}
			}

		};
		mInvoker.invoke(runnable);
	}
	
	private Method getMethod(final Dispatchable dispatchable, Object object) {
		try {
			// The parameter type must match the runtime class of the dispatchable exactly, so a
			// method that takes a supertype is not found. Only public methods are searched.
			return object.getClass().getMethod(dispatchable.getMethodName(), dispatchable.getClass());
		} catch (SecurityException e) {			
			throw new IllegalStateException(e);
		} catch (NoSuchMethodException e) {	
			throw new IllegalStateException("method not found in listener.", e);
		}
	}
	
	private void invokeMethod(Dispatchable dispatchable, Method method, Object object) {
		try {
			// Lets a public method declared in a non-public listener class be called.
			method.setAccessible(true);
			method.invoke(object, dispatchable);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			// Exceptions thrown by the listener are wrapped unchecked, so the Invoker sees them.
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * add a listener to be used in dispatchable
	 * see example in {@link #dispatch}
	 * @param listener
	 */
	public void addListener(Object listener) {
		mListeners.add(listener);
	}
	
	/**
	 * remove a listener from being used in {@link #dispatch}
	 * @param listener
	 */
	public void removeListener(Object listener) {
		mListeners.remove(listener);
	}

}
