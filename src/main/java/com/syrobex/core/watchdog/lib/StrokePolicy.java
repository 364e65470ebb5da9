package com.syrobex.core.watchdog.lib;

/**
 * A policy for what qualifies as keeping an activity alive.
 * <p/>
 * The kind of policy is inherently dependent to the kind of task it is
 * watching. Example: Timestamp based policy, failure count policy, progress
 * policy, etc
 * <p/>
 * ActivityDetails is the means by which the policy determines if its activity
 * is still valid.
 */
public interface StrokePolicy<T extends ActivityDetails>
{

    /**
     * Evaluate the current state of the activity given the last
     * {@link ActivityDetails} reported.
     */
    boolean isBreached(T taskDetails);

}
