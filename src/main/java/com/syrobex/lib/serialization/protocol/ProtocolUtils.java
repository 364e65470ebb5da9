/*
 * Static helpers deriving a protocol's name and major version from its class and minor version.
 */
package com.syrobex.lib.serialization.protocol;

public class ProtocolUtils {

    public static String getName(Protocol protocol) {
        String oldName = protocol.getClass().getName();
        // E.g. class a.b.Proto1 with minor version "0" gives "Proto1.0".
        String truncatedName = oldName.substring(oldName.lastIndexOf('.') + 1);
        return truncatedName + "." + protocol.getMinorVersion();
    }

    public static String getMajorVersion(Protocol protocol) {
        return getMajorVersion(protocol.getName());
    }

    public static String getMajorVersion(String protocolName) {
        // Everything before the first dot, e.g. "Proto1.0" gives "Proto1"; a name without a dot
        // makes indexOf return -1 and substring throw.
        return protocolName.substring(0, protocolName.indexOf("."));
    }

    public static IllegalStateException newIllegalStateExceptionFrom(Throwable toClone) {
        IllegalStateException newException = new IllegalStateException(toClone.getMessage());
        newException.setStackTrace(toClone.getStackTrace());
        return newException;
    }

}
