/*
 * An action that holds a list of report templates and, when run, logs their count and passes the
 * list to the reporting interface's setReportTemplates.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.integration.multimethodreporting.MultiMethodReportingInterface;

import java.util.List;

public class SetReportTemplates implements ExternalApplicationAction
{

    private List mTemplates;

    public SetReportTemplates(final List reportTemplates)
    {
        // Rejecting null up front keeps mTemplates non-null, which the size() call in doIt relies
        // on.
        if (reportTemplates == null)
        {
            throw new IllegalArgumentException("Missing report templates.");
        }

        mTemplates = CollectionUtilities.finalList(reportTemplates);
    }

    public Void doIt(final MultiMethodReportingInterface multiMethodReportingInterface) throws Throwable
    {
        DebugUtilities.printTrace("Received a message from IVWL to set the report templates in the external application.");
        DebugUtilities.printTrace("Received " + mTemplates.size() + " report template(s).");

        multiMethodReportingInterface.setReportTemplates(mTemplates);

        // Null is the only value returned, since the result type is the package's Void marker
        // interface rather than a real value.
        return null;
    }
}
