package com.syrobex.lib.serialization.protocol;

public interface Protocol {

    /**
     * Name of the protocol, including its minor version.
     */
    String getName();

    /**
     * The major version is contained within the name.
     */
    String getMajorVersion();

    /**
     * Appended after a '.' to form the name.
     */
    String getMinorVersion();
}
