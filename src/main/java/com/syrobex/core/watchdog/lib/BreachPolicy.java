package com.syrobex.core.watchdog.lib;

/**
 * Chosen by the activity's class id when a Monitor signals a breach.
 */
public interface BreachPolicy
{

    /**
     * Called by the {@link Watchdog} when there is a policy breach.
     * <p/>
     * It is up to the implementation to decide how to mitigate the breached
     * policy.
     */
    void mitigatePolicyBreach(Activity activity, Thread worker);

}
