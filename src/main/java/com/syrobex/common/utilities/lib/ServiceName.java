package com.syrobex.common.utilities.lib;

/**
 * The services of the core that other applications address by name.
 */
public enum ServiceName {

    DirectoryService, DatabaseManagementService;

    /**
     * The constant's identifier is the name, so renaming a constant changes the name that other
     * applications address.
     */
    public String getName() {
        return name();
    }
}
