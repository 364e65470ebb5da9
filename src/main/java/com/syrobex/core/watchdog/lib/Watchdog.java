package com.syrobex.core.watchdog.lib;

import java.util.UUID;

/**
 * Tracks started activities by instance id and checks each against the stroke policy registered
 * for its class id.
 */
public interface Watchdog
{

    /**
     * Register a particular policy to be used on an activity class.
     *
     * @param classId the class of the activity
     * @param strokePolicy the policy associated to instances of an activity of
     * the specified class
     */
    <T extends ActivityDetails> void register(UUID classId, StrokePolicy<T> strokePolicy);

    /**
     * Notify the watchdog that an activity has started and must be protected
     * against stalling.
     *
     * @param initialTaskDetails the activity started, along with its start
     * state.
     * @param worker the thread running the activity
     */
    <T extends ActivityDetails> void taskStarted(T initialTaskDetails, Thread worker);

    /**
     * Notify the watchdog that an activity has completed and must now not be
     * protected anymore.
     *
     * @param task the activity that has completed
     */
    void taskStopped(Activity task);

    /**
     * Used to keep an activity alive.
     *
     * @param details the latest details of the activity
     * @throws NullPointerException if the given activity is not currently being
     * watched.
     */
    <T extends ActivityDetails> void stroke(T details);

    /**
     * Evaluates every started activity against its stroke policy and reports each breached one to
     * the given monitor.
     */
    void verifyActivities(Monitor signaler);

}
