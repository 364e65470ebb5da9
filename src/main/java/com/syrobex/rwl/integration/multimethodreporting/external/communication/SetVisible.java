package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import com.syrobex.rwl.integration.multimethodreporting.MultiMethodReportingInterface;

/**
 * Action used to set the visibility of the Multi-Modal Reporting reporting UI
 * 
 */
public class SetVisible implements ExternalApplicationAction
{

    private final boolean mVisible;

    /**
     * Constructor
     * 
     * @param visible
     *            The visibility is set according to this flag.
     */
    public SetVisible(final boolean visible)
    {
        mVisible = visible;
    }

    /**
     * The flag captured at construction is applied unchanged. Returning null is the only result
     * this action produces.
     */
    public Void doIt(final MultiMethodReportingInterface multiMethodReportingInterface) throws Throwable
    {
        multiMethodReportingInterface.setVisible(mVisible);
        return null;
    }

}
