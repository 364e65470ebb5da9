package com.syrobex.lib.desktoputilities.audio;

/**
 * Objects implementing Dispatchable can be passed to {@link Dispatcher#dispatch}. The method name
 * they return selects the listener method that is called with the object as its only parameter.
 * @see Dispatcher
 * @see Dispatcher#dispatch
 * 
 * Eg:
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
 * class CatchTheseRequest implements ... {
 *   dispatcher.addListener(this);
 *   dispatcher.dispatch(new MethodARequest());
 *   dispatcher.dispatch(new MethodBRequest());
 * }
 * */
public interface Dispatchable {
	/**
	 * @return the name of the listener method that can react to this request.
	 * @see Dispatcher
	 * @see Dispatcher#dispatch
	 */
	String getMethodName();
}
