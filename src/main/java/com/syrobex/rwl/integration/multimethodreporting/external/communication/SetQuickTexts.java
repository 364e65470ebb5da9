/*
 * An action that holds a list of quick texts and, when run, logs how many there are and then
 * passes the list to the reporting interface's setQuickTexts.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.integration.multimethodreporting.MultiMethodReportingInterface;

import java.util.List;

public class SetQuickTexts implements ExternalApplicationAction
{

    private List mQuickTexts;

    public SetQuickTexts(final List quickTexts)
    {
        // A null list is refused here, so doIt can call size() without its own null check.
        if (quickTexts == null)
        {
            throw new IllegalArgumentException("Missing quick texts.");
        }

        mQuickTexts = CollectionUtilities.finalList(quickTexts);
    }

    public Void doIt(final MultiMethodReportingInterface multiMethodReportingInterface) throws Throwable
    {
        DebugUtilities.printTrace("Received a message from IVWL to set the quick texts in the external application.");
        DebugUtilities.printTrace("Received " + mQuickTexts.size() + " quick text(s).");

        // The list passed on is the one finalList produced in the constructor.
        multiMethodReportingInterface.setQuickTexts(mQuickTexts);

        return null;
    }

}
