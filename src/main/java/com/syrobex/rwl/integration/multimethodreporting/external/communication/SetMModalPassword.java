/*
 * An action that stores a string at construction and, when run, hands it unchanged to the
 * reporting interface's setPassword, returning null as its Void result.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import com.syrobex.rwl.integration.multimethodreporting.MultiMethodReportingInterface;

public class SetMModalPassword implements ExternalApplicationAction
{

    private final String mMModalPassword;

    public SetMModalPassword(final String mModalPassword)
    {
        this.mMModalPassword = mModalPassword;
    }

    public Void doIt(final MultiMethodReportingInterface multiMethodReportingInterface) throws Throwable
    {
        multiMethodReportingInterface.setPassword(mMModalPassword);
        return null;
    }

}
