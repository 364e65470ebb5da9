package com.syrobex.core.watchdog.lib;

import java.util.UUID;

/**
 * Routes breach signals to the breach policy registered for the activity's class id.
 */
public interface Monitor
{

    /**
     * Register a breach policy as the handler of a breach of the policy for
     * activities of the specified class.
     *
     * @param classId the activity class this breach policy will be used on
     * @param breachPolicy the breach policy to use
     */
    void register(UUID classId, BreachPolicy breachPolicy);

    /**
     * Signal that an activity has lost its stroke.
     *
     * @param activityDetails the last known stroke details
     * @param worker the monitored worker thread
     */
    void signalBreach(ActivityDetails activityDetails, Thread worker);

}
