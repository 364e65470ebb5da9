/*
 * Every call from an AbstractCom32ServerObject goes through one lazily created Com32Server
 * connection and is addressed by the caller's CoClass ID. getInstance builds that connection on
 * first use, and only on Windows. It first shuts down any server already running, then clears
 * connections and attaches one shared Com32ServerEvents listener. Event handlers are added to that
 * listener when a connection is made and removed when it is dropped. Connect and disconnect both
 * reach getInstance before touching mListener, which is assigned only there.
 */
package com.syrobex.lib.com32bridge;

import com.syrobex.lib.com32bridge.ezjcom.Com32Server;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.tools.lib.PlatformUtilities;

import ezjcom.JComException;
import ezjcom.JComVariant;

import org.apache.commons.lang.ArrayUtils;

/**
 * This is a singleton class which manages the lifecycle of the com32server.  This includes initialization as well
 * as cleaning it up (or shutting it down entirely).
 *
 */
public final class Com32ServerInstance
{
    private static Com32Server mInstance;
    private static Com32ServerEvents mListener;

    public static void shutdownCom32Server() throws JComException
    {

        // On other platforms shutdown does nothing, rather than letting getInstance throw its
        // IllegalStateException.
        if(!PlatformUtilities.isWindows())
            return;

        // The receiver getInstance() is evaluated before the argument mListener is read, so the
        // listener field is already set even when this call creates the server.
        getInstance().removeJComEventListener(mListener);
        try
        {
            DebugUtilities.printDebug("Running force shutdown of Com32Server");
            getInstance().getICom32Server().shutdown();
        }
        catch(JComException ex){} //ignore all JCom exceptions that are thrown
        catch(UnsatisfiedLinkError e) //but this exception is thrown when no server was started before
        {
            DebugUtilities.printTrace("Error in Comre32Server shutdown, this is expected when no connection have been done with the Com32ServerInstance. For instance this happens when you are using MMR or no dictation system.");
        }
    }

    public static void clearAllConnections() throws JComException
    {
        getInstance().getICom32Server().clearAllConnections();
    }

    public static JComVariant invokeMethod0(AbstractCom32ServerObject instance, String methodName) throws JComException
    {
        // Method and property calls pass only the CoClass ID; the interface ID is sent only when
        // connecting.
        return getInstance().getICom32Server().invokeMethod0(instance.getCoClassIid(), methodName);
    }

    public static JComVariant invokeMethod1(AbstractCom32ServerObject instance, String methodName, JComVariant variant) throws JComException
    {
        return getInstance().getICom32Server().invokeMethod1(instance.getCoClassIid(), methodName, variant);
    }

    public static JComVariant invokeMethod2(AbstractCom32ServerObject instance, String methodName, JComVariant variant, JComVariant variant1) throws JComException
    {
        return getInstance().getICom32Server().invokeMethod2(instance.getCoClassIid(), methodName, variant, variant1);
    }

    public static JComVariant invokeMethodN(AbstractCom32ServerObject instance, String methodName, JComVariant[] variantArray) throws JComException
    {
        // Reverses the caller's array in place, so the varargs array given to
        // AbstractCom32ServerObject.invokeMethod is reversed too; for example {a, b, c} is sent as
        // {c, b, a}, the same reversed order Com32ServerEvents undoes for incoming event
        // arguments.
        ArrayUtils.reverse(variantArray);
        return getInstance().getICom32Server().invokeMethodN(instance.getCoClassIid(), methodName, variantArray);
    }

    public static JComVariant getProperty(AbstractCom32ServerObject instance, String propertyName) throws JComException
    {
        return getInstance().getICom32Server().getProperty(instance.getCoClassIid(), propertyName);
    }

    public static void putProperty(AbstractCom32ServerObject instance, String propertyName, JComVariant variant) throws JComException
    {
        getInstance().getICom32Server().putProperty(instance.getCoClassIid(), propertyName, variant);
    }

    public static void createConnectionToThirdPartyObject(AbstractCom32ServerObject interfaceObject, AbstractCom32ServerEventObject eventObject, boolean isActive) throws JComException
    {
        // isActive chooses between attaching to an already running instance and connecting afresh.
        if (isActive)
            connectToActiveInstance(interfaceObject);
        else
            connectToInterface(interfaceObject);

        if (eventObject != null)
        {
            // This check runs after the connection above is opened, so a mismatch throws with that
            // connection still in place.
            if (eventObject.getCoClassIid().equals(interfaceObject.getCoClassIid()) == false)
                throw new IllegalStateException("CoClass ID for event object does not match invoker class");

            // The definition goes onto the listener before subscribing to the server's events, so
            // an event arriving right after subscription finds its callbacks instead of being
            // dropped with a warning.
            mListener.addClassDefinition(eventObject.getComClassMethodDefinition());
            registerToInterfaceEvents(interfaceObject, eventObject);
        }
    }

    public static void removeConnectionToThirdPartyObject(AbstractCom32ServerObject interfaceObject, AbstractCom32ServerEventObject eventObject) throws JComException
    {
        // The disconnect runs first and obtains the server through getInstance.
        disconnectFromInterface(interfaceObject);

        // Removal is keyed by the definition's CoClass ID, so it drops whatever definition is
        // registered under that ID.
        if (eventObject != null)
            mListener.removeClassDefinition(eventObject.getComClassMethodDefinition());
    }

    private static void connectToInterface(AbstractCom32ServerObject instance) throws JComException
    {
        getInstance().getICom32Server().connectToInterface(instance.getCoClassIid(), instance.getInterfaceIid());
    }

    private static void connectToActiveInstance(AbstractCom32ServerObject instance) throws JComException
    {
        getInstance().getICom32Server().connectToActiveInstance(instance.getCoClassIid(), instance.getInterfaceIid());
    }

    private static void registerToInterfaceEvents(AbstractCom32ServerObject instance, AbstractCom32ServerEventObject eventObject) throws JComException
    {
        // Subscribes with the event interface ID rather than the interface ID used for calls.
        getInstance().getICom32Server().registerToInterfaceEvents(instance.getCoClassIid(), eventObject.getEventIid());
    }

    private static void disconnectFromInterface(AbstractCom32ServerObject instance) throws JComException
    {
        getInstance().getICom32Server().disconnectFromInterface(instance.getCoClassIid());
    }

    /**
     * Synchronized so that concurrent first calls create only a single server.
     */
    private static synchronized Com32Server getInstance() throws JComException
    {
        if (!PlatformUtilities.isWindows())
            throw new IllegalStateException("Communication with Com32Server is only supported under windows.");

        if (mInstance != null)
            return mInstance;

        // Any server left running is connected to and shut down, so the new connection starts
        // against a fresh server.
        shutdownExistingCom32ServerInstanceIfAny();

        Com32Server server = new Com32Server();
        mListener = new Com32ServerEvents();
        server.connect();
        // Clears any connections the server still holds before the listener is attached.
        server.getICom32Server().clearAllConnections();
        server.addJComEventListener(mListener);
        // mInstance is assigned only after connect and setup succeed, so if they throw it stays
        // null and the next call tries again.
        mInstance = server;
        return mInstance;
    }

    private static void shutdownExistingCom32ServerInstanceIfAny() {
        try
        {
            // Every failure here is swallowed, since having nothing to shut down is the normal
            // case.
            Com32Server comExisting = new Com32Server();
            comExisting.connect();
            comExisting.getICom32Server().shutdown();
        }
        catch(Throwable t)
        {
            //we do not worry about any exceptions since they are all likely due to nothing to shutdown
        }
    }

    /**
     * The private constructor prevents instances; all access is through the static methods.
     */
    private Com32ServerInstance()
    {
    }
}
