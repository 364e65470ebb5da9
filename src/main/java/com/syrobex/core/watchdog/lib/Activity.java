package com.syrobex.core.watchdog.lib;

import java.util.UUID;

/**
 * The instance id identifies one run, and the class id selects the policies applied to it.
 */
public interface Activity
{

    /**
     * Unique identifier of this specific activity
     *
     * @return UUID
     */
    UUID getInstanceId();

    /**
     * The identifier of the class of activity this belongs to.
     *
     * @return UUID
     */
    UUID getClassId();

}
