package com.syrobex.common.utilities.lib;

/**
 * Units of data rates.
 */
public enum SpeedUnit {

    /** Bytes per second. */
    BPS
}
