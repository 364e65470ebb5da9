/*
 * Orders HL7 order status strings by their place in the transition sequence held by an
 * Hl7OrderStatusConfig. Both instance methods forward to the static compareStatuses with the
 * stored config. That method first checks that each status is in the sequence, and only then lets
 * the config compare them; otherwise it throws UnknownStatusException.
 */
package com.syrobex.worklistservice.lib;

import com.syrobex.datamodels.worklist.util.OrderStatusUtilities.StatusComparator;
import com.syrobex.datamodels.worklist.util.OrderStatusUtilities.UnknownStatusException;
import com.syrobex.datamodels.worklistcommon.util.Hl7OrderStatusConfig;

public final class DefaultStatusComparator implements StatusComparator
{
    private final Hl7OrderStatusConfig mOrderStatusConfig;

    public DefaultStatusComparator(Hl7OrderStatusConfig orderStatusConfig)
    {
        mOrderStatusConfig = orderStatusConfig;
    }

    @Override
    public int compareStatuses(String status1, String status2) throws UnknownStatusException
    {
        return compareStatuses(status1, status2, mOrderStatusConfig);
    }

    @Override
    public int compareWithCompletedStatus(String status) throws UnknownStatusException
    {
        // The config's completed status becomes the second operand, so the membership check
        // applies to it as well as to status.
        return compareStatuses(status, mOrderStatusConfig.statusCompleted());
    }

    public static int compareStatuses(String status1, String status2, Hl7OrderStatusConfig orderStatusConfig)
            throws UnknownStatusException
    {
        boolean status1KnownToSequence = orderStatusConfig.isContainedInTransitionSequence(status1);
        boolean status2KnownToSequence = orderStatusConfig.isContainedInTransitionSequence(status2);
        if (status1KnownToSequence && status2KnownToSequence)
        {
            return orderStatusConfig.compareStatus(status1, status2);
        }
        else
        {
            // When status2 is known, status1 must be the unknown one; otherwise status2 is named,
            // so if both are unknown only status2 appears, e.g. ("A", "B") with neither in the
            // sequence gives "Status B is unknown...".
            throw new UnknownStatusException("Status " + (status2KnownToSequence ? status1 : status2)
                                             + " is unknown to the PACS state transition sequence: "
                                             + orderStatusConfig.getTransitionSequence());
        }
    }
}
