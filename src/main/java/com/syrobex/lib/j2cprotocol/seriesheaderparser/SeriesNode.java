/*
 * Keeps series tags at the base depth as simple tags and routes values one level deeper to two
 * list nodes, one for entries under OPERATORSNAME and one for entries under
 * PERFORMINGPHYSICIANSNAME; both lists collect NAME entries and are read through their getters.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

import com.google.common.base.Preconditions;

import java.util.Vector;

public class SeriesNode extends TagNode
{
    private ListNode mOperatorsNameNode;
    private ListNode mPerformingPhysicianNames;

    public SeriesNode()
    {
        mOperatorsNameNode = new ListNode("NAME");
        mPerformingPhysicianNames = new ListNode("NAME");

    }
    
    public Vector getOperatorsName()
    {
        return mOperatorsNameNode.getItems();
    }
    
    public Vector getPerformingPhysiciansNames()
    {
        return mPerformingPhysicianNames.getItems();
    }

    @Override
    public void processTagValue(final String tagPath[], final int depth, final String value)
    {
        // BASE_DEPTH - 1 is 2, which keeps the tagPath[depth - 2] read below in range; a smaller
        // depth throws IllegalStateException.
        Preconditions.checkState(depth >= BASE_DEPTH - 1);
        String parent = tagPath[depth - 2];
        switch (depth)
        {
            case BASE_DEPTH:
                saveSimpleTag(tagPath, depth, value);
                break;
            case BASE_DEPTH + 1:
                if (parent.equals("OPERATORSNAME"))
                {
                    mOperatorsNameNode.processTagValue(tagPath, depth, value);
                }

                if (parent.equals("PERFORMINGPHYSICIANSNAME"))
                {
                    mPerformingPhysicianNames.processTagValue(tagPath, depth, value);
                }

                break;
            default:
                // Values deeper than BASE_DEPTH + 1 are ignored.
                break;
        }
    }

}
