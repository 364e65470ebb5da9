package com.syrobex.core.watchdog.lib;

/**
 * A snapshot of an activity's state that stroke policies judge for liveness.
 */
public interface ActivityDetails
{

    /**
     * Return the associated activity referenced by these details
     *
     * @return Activity
     */
    Activity getActivity();

}
