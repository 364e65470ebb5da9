package com.syrobex.core.watchdog.lib;

/**
 * Responsible for reporting a stroke based on a timestamp.
 */
public interface TimestampActivityDetails extends ActivityDetails
{

    /**
     * Get the timestamp associated to the last task stroke
     *
     * @return long
     */
    long getLastStrokeTimestamp();

}
