/*
 * Maps COM event method indexes to reflected public methods of a callback object, so
 * Com32ServerEvents can dispatch an event by CoClass ID and index. The map is built once in the
 * constructor from ComMethodDefinition entries. invokeComMethod then looks up the index and calls
 * the method with arguments that have already been unpacked.
 */
package com.syrobex.lib.com32bridge;

import com.syrobex.lib.logging.DebugManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a COM class and the methods it contains that will be called by <tt>Com32Server</tt>.
 *
 */
public class ComClassMethodDefinition
{
    private final String mCoClassIid;
    private final String mEventIid;
    /**
     * Keys are Integer method indexes and values are Method objects; an entry whose lookup failed
     * is absent.
     */
    private final Map mMethods;
    private final Object mCallbackObject;

    public ComClassMethodDefinition(String coClassIid, String eventIid, Object callbackObject, List comMethodDefinitions)
    {
        mCoClassIid = coClassIid;
        mEventIid = eventIid;
        mMethods = createMethodMap(callbackObject, comMethodDefinitions);
        mCallbackObject = callbackObject;
    }

    public void invokeComMethod(Integer eventCallbackIndex, Object[] arguments)
    {
        Method method = getMethod(eventCallbackIndex);
        // Null means the index was never defined or its lookup failed at construction; the
        // IllegalStateException is caught and logged by Com32ServerEvents.
        if (method != null)
        {
            try
            {
                // Errors from a wrong argument count or type, or thrown by the callback itself,
                // are logged here and not rethrown.
                method.invoke(getCallbackObject(), arguments);
                DebugManager.getDefault().printTrace("Successfully handled Com32Server message to " +
                        getCallbackObject().getClass().getSimpleName() + "." + method.getName());
            }
            catch (Exception ex)
            {
                DebugManager.getDefault().printException("Failed to invoke method: \"" + method.getName() + "\"", ex);
            }
        }
        else
        {
            throw new IllegalStateException(mCoClassIid
                + " does not have a method defined with index " + eventCallbackIndex);
        }
    }

    public String getCoClassIid()
    {
        return mCoClassIid;
    }

    public String getEventIid()
    {
        return mEventIid;
    }

    private Object getCallbackObject()
    {
        return mCallbackObject;
    }

    private Method getMethod(Integer eventCallbackIndex)
    {
        return (Method)mMethods.get(eventCallbackIndex);
    }

    private Map createMethodMap(Object callbackObject, List comMethodDefinitions)
    {
        Map methods = new HashMap();
        final ComMethodDefinition[] arrayComMethodDefinitions =
                (ComMethodDefinition[])comMethodDefinitions.toArray(new ComMethodDefinition[0]);
        for (ComMethodDefinition methodDefinition : arrayComMethodDefinitions)
        {
            // A duplicate index aborts construction; for example, two definitions with index 3
            // throw on the second.
            if (methods.containsKey(methodDefinition.getComMethodIndex()))
            {
                throw new IllegalStateException("Index " + methodDefinition.getComMethodIndex() + " is defined more than once.");
            }

            try
            {
                // getMethod finds only public methods, inherited ones included, whose parameter
                // types match the given classes exactly.
                Method method = callbackObject.getClass().getMethod(methodDefinition.getJavaMethodName(),
                        methodDefinition.getMethodArguments());
                method.setAccessible(true);
                methods.put(methodDefinition.getComMethodIndex(), method);
            }
            catch (Exception ex)
            {
                DebugManager.getDefault().printException("Failed to add method \""
                        + methodDefinition.getJavaMethodName() + "\" to Com Class definition.", ex);
            }
        }

        return methods;
    }
}
