/*
 * Keeps patient tags at the base depth as simple tags and sends each value under OTHERPATIENTIDS,
 * one level deeper, to a list node that collects ID entries; getOtherPatientIds returns that list.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

import java.util.Vector;

public class PatientNode extends TagNode
{
    private ListNode mOtherPatientIds;

    public PatientNode()
    {
        mOtherPatientIds = new ListNode("ID");
    }

    public Vector getOtherPatientIds()
    {
        return mOtherPatientIds.getItems();
    }

    @Override
    public void processTagValue(final String tagPath[], final int depth, final String value)
    {
        // Needs a depth of at least 2; values deeper than BASE_DEPTH + 1 are dropped.
        final String parent = tagPath[depth - 2];
        switch (depth)
        {
            case BASE_DEPTH:
                saveSimpleTag(tagPath, depth, value);
                break;
            case BASE_DEPTH + 1:
                if (parent.equals("OTHERPATIENTIDS"))
                {
                    mOtherPatientIds.processTagValue(tagPath, depth, value);
                }
                break;
        }
    }

}
