/*
 * Server status values with string names. Each constant registers its name in EnumInstanceMap
 * while it is constructed, which lets getDicomScpServerStatus map a name back to a constant.
 */
package com.syrobex.viewer.dicomscp;

import com.syrobex.tools.lib.EnumInstanceMap;

public enum DicomScpServerStatus {

    ABOUT_TO_START("about_to_start"),
    RUNNING("running"),
    ERROR("error"),
    UNKNOWN("unknown");

    private final String statusName;

    private DicomScpServerStatus(final String name) {
        statusName = name;
        // Registration sits in the constructor, so it runs once per constant when the enum class
        // initializes.
        EnumInstanceMap.register(statusName, this);
    }

    public static DicomScpServerStatus getDicomScpServerStatus(final String name) {
        DicomScpServerStatus status = (DicomScpServerStatus) EnumInstanceMap.lookup(DicomScpServerStatus.class, name);
        // Names that the lookup does not resolve fall back to UNKNOWN, so callers never receive
        // null.
        if (status == null) {
            status = UNKNOWN;
        }
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    @Override
    public String toString() {
        return getStatusName();
    }

}
