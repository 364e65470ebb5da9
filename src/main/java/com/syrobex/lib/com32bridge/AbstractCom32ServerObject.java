package com.syrobex.lib.com32bridge;

import ezjcom.JComException;
import ezjcom.JComVariant;

/**
 * Abstracts some of the function calling onto the given Interface instance. Events can be
 * received by passing an <code>AbstractCom32ServerEventObject</code> to the constructor.
 *
 */
public abstract class AbstractCom32ServerObject
{
    private final String mInterfaceIid;
    private final String mCoClassIid;
    private final AbstractCom32ServerEventObject mEventHandler;

    /**
     * With no event handler, connect and disconnect register no callbacks.
     */
    public AbstractCom32ServerObject(String coClassIid, String interfaceIid)
    {
        this(coClassIid, interfaceIid, null);
    }

    public AbstractCom32ServerObject(String coClassIid, String interfaceIid, AbstractCom32ServerEventObject eventHandler)
    {
        mCoClassIid = coClassIid;
        mInterfaceIid = interfaceIid;
        mEventHandler = eventHandler;
    }

    /**
     * Create a connection to a third party object through the interface defined with this instance.
     * 
     */
    public final void connect() throws JComException
    {
        // Each connect goes through the shared server, so an event handler gets registered once
        // per connect.
        Com32ServerInstance.createConnectionToThirdPartyObject(this, mEventHandler, false);
    }

    /**
     * If an instance is already running, get a pointer to that object.
     * If no instance is already running, create a new instance.
     */
    public final void connectToActiveInstance() throws JComException
    {
        // Same as connect, except the server is asked to reuse a running instance.
        Com32ServerInstance.createConnectionToThirdPartyObject(this, mEventHandler, true);
    }

    /**
     * Disconnect the interface defined with this instance from the third party object.
     */
    public final void disconnect() throws JComException
    {
        // Drops the event callbacks as well as the connection, so a later connect has to register
        // them again.
        Com32ServerInstance.removeConnectionToThirdPartyObject(this, mEventHandler);
    }

    /**
     * The CoClass Iid as defined in the type library
     */
    public final String getCoClassIid()
    {
        return mCoClassIid;
    }

    /**
     * The interface defined in the type library as being used to access the
     * third party object
     */
    public final String getInterfaceIid()
    {
        return mInterfaceIid;
    }

    /**
     * Invoke the interface's method with the given name and parameters. Convenience
     * method in case the caller doesn't know how many arguments there are, or
     * doesn't know the size of the argument. This should be used for all arguments
     * 	with 3+ parameters!
     */
    public JComVariant invokeMethod(String methodName, JComVariant... parameters) throws JComException 
    {
        // A null or empty varargs array falls through to the no-argument call. Three or more
        // arguments take the N-argument path, which reverses the array in place.
        if (parameters == null || parameters.length == 0)
            return invokeMethodWithNoArguments(methodName);
        else if (parameters.length == 1)
            return invokeMethodWithOneArgument(methodName, parameters[0]);
        else if (parameters.length == 2)
            return invokeMethodWithTwoArguments(methodName, parameters[0], parameters[1]);
        else
            return invokeMethodWithNArguments(methodName, parameters);
    }

    /**
     * Invoke an interface's method with no parameters.
     */
    public final JComVariant invokeMethodWithNoArguments(String methodName) throws JComException
    {
        return Com32ServerInstance.invokeMethod0(this, methodName);
    }

    /**
     * The one- and two-argument paths pass the values straight through, in caller order.
     */
    private JComVariant invokeMethodWithOneArgument(String methodName, JComVariant argumentOne) throws JComException 
    {
        return Com32ServerInstance.invokeMethod1(this, methodName, argumentOne);
    }

    private JComVariant invokeMethodWithTwoArguments(String methodName, JComVariant argumentOne, JComVariant argumentTwo) throws JComException 
    {
        return Com32ServerInstance.invokeMethod2(this, methodName, argumentOne, argumentTwo);
    }

    /**
     * Invoke an interface's method with an arbitrary number of parameters.
     * Note that these parameters are automatically flipped before being sent to
     * the Com32Server.
     */
    private JComVariant invokeMethodWithNArguments(String methodName, JComVariant[] parameters) throws JComException
    {
        // The caller's array is reversed in place. For example, {a, b, c} is {c, b, a} once this
        // returns.
        return Com32ServerInstance.invokeMethodN(this, methodName, parameters);
    }

    /**
     * Get the named property.
     */
    public final JComVariant getProperty(String propertyName) throws JComException
    {
        return Com32ServerInstance.getProperty(this, propertyName);
    }

    /**
     * Set the named property.
     */
    public final void putProperty(String propertyName, JComVariant value) throws JComException
    {
        Com32ServerInstance.putProperty(this, propertyName, value);
    }
}
