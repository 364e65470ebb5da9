package com.syrobex.lib.serialization.protocol;

import java.util.List;

public interface ApplicationProtocol extends Protocol
{

    /**
     * The service interface this protocol serves.
     */
    Class getServiceApi();

    // does this protocol know about this class ?
    boolean knows(String className);

    boolean knowsException(String className);

    /**
     * Builds the transfer object for an implementation object of a known class.
     */
    Object getTransferObject(Object implObject);

    /**
     * Maps a renamed class name to its counterpart, or returns it unchanged.
     */
    public String resolveClassName(String className);

    Class getTransferClass(Class clazz); // get the transfer class for clazz.

    List getTransferClasses(); // each protocol has its own transfer classes for the
                               // implementation classes

    List getKnownClasses(); // list of all classes known to this protocol.

    List getKnownExceptions();

    List getReadResolveClasses();

}
