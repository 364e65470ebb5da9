/*
 * Responds to any breach by asking the injected ApplicationCloser to exit with status 0, ignoring
 * which activity and worker breached.
 */
package com.syrobex.core.watchdog.lib;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;
import com.syrobex.common.utilities.lib.ApplicationCloser;

public class SystemExitBreachPolicy implements BreachPolicy
{

    private final ApplicationCloser mCloser;

    @Inject
    SystemExitBreachPolicy(ApplicationCloser closer)
    {
        super();
        mCloser = Preconditions.checkNotNull(closer);
    }

    @Override
    public void mitigatePolicyBreach(Activity activity, Thread worker)
    {
        mCloser.exit(0);
    }

}
