package com.syrobex.lib.com32bridge;

import com.syrobex.lib.com32bridge.ezjcom._ICom32ServerEvents;
import com.syrobex.lib.logging.DebugManager;

import ezjcom.JComVariant;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple class to help with event management. It provides hooks that make it
 * relatively easy to map the data sent in eventReceived(JComVariant[])
 * to actual method code.
 *
 * <br><br>
 * This variant is mapped as follows:
 *
 * <li>Variant 0 is the coClassIid
 * <li>Variant 1 is not used here
 * <li>Variant 2 is the index of the method (this is the key of the callbacks list)
 * <li>Variants 3+N are the incoming variant arguments, in reverse order.
 * <br><br>
 *
 *
 */
public class Com32ServerEvents extends _ICom32ServerEvents
{
    /**
     * The key is the CoClass IID. Registering the same IID again replaces the earlier definition.
     */
    public Map mLookupTable = new HashMap();

    public void addClassDefinition(ComClassMethodDefinition classDefinition)
    {
        mLookupTable.put(classDefinition.getCoClassIid(), classDefinition);
    }

    public void removeClassDefinition(ComClassMethodDefinition classDefinition)
    {
        mLookupTable.remove(classDefinition.getCoClassIid());
    }

    /**
     * When this event is fired, we will take all the arguments and call the corresponding
     * event callback.
     *
     * @param variants The arguments received from the Com32Server
     */
    @Override
    public final void eventReceived(JComVariant[] variants)
    {
        try
        {
            DebugManager.getDefault().printTrace("Received event from Com32Server.");

            // The first three slots are header values, so fewer than three is rejected. That
            // exception, like every failure here, is logged rather than thrown back to the COM
            // side.
            if (variants.length < 3)
                throw new IllegalArgumentException(
                    "The Com32Server payload does not contain the correct number of items. " +
                    "Expected 3, contains " + variants.length);

            String coClassIid = getCoClassId(variants);

            if (mLookupTable.containsKey(coClassIid) == false)
            {
                DebugManager.getDefault().printWarning(
                    "Event from CoClass " + coClassIid + " does not have a registered list of callbacks.");
                return;
            }

            // For example, five variants give two arguments.
            Object[] args = new Object[Math.max(0, variants.length - 3)];

            // The indexes 0..2 inclusive contain the special state needed to help us modify behavior of
            // the event listener. After this group of indexes, all the other variants are arguments that
            // need to be passed forward to the listeners.
            int argIndex = 0;
            // The server sends arguments last-first, so walking backwards restores the declared
            // order. For example, slots [3]=y and [4]=x become args {x, y}.
            for (int i = variants.length - 1; i >= 3; i--)  // Count down from (variants.length-1) to 3
            {
                args[argIndex++] = variants[i].getObject();
            }

            ComClassMethodDefinition methodDefinition = (ComClassMethodDefinition)mLookupTable.get(coClassIid);
            methodDefinition.invokeComMethod(getComMethodIndex(variants), args);
        }
        catch (Throwable t)
        {
            DebugManager.getDefault().printException("An unknown exception occurred while handling event from Com32Server.", t);
        }
    }

    private String getCoClassId(JComVariant[] variants)
    {
        return variants[0].getString();
    }

    private Integer getComMethodIndex(JComVariant[] variants)
    {
        // Slot 2 has to hold an Integer or this cast throws, and the event is then only logged.
        return (Integer)variants[2].getObject();
    }
}
