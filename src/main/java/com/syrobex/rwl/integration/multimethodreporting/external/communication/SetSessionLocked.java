/*
 * An action that fixes a lock flag at construction and, when run, passes it to the reporting
 * interface's setSessionLocked, returning null.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import com.syrobex.rwl.integration.multimethodreporting.MultiMethodReportingInterface;

public class SetSessionLocked implements ExternalApplicationAction
{
    private final boolean mLocked;

    public SetSessionLocked(final boolean locked)
    {
        mLocked = locked;
    }

    public Void doIt(final MultiMethodReportingInterface multiMethodReportingInterface) throws Throwable
    {
        multiMethodReportingInterface.setSessionLocked(mLocked);
        return null;
    }
}
