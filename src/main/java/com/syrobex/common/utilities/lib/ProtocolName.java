package com.syrobex.common.utilities.lib;

/**
 * The names of the protocols that services speak over IPC.
 */
public enum ProtocolName {

    ApplicationDiagnostics;

    /**
     * This returns the constant's own name, so renaming a constant changes the name used.
     */
    public String getName() {
        return name();
    }
}
