/*
 * Keeps study tags at the base depth as simple tags and collects NAME entries under
 * NAMESOFPHYSICIANSREADINGSTUDY, one level deeper, into a list node read by
 * getNamesOfPhysiciansReadingStudy.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

import java.util.Vector;

public class StudyNode extends TagNode
{
    private ListNode mNamesOfPhysiciansReadingStudy;
    
    public StudyNode()
    {
        mNamesOfPhysiciansReadingStudy = new ListNode("NAME");
    }
    
    public Vector getNamesOfPhysiciansReadingStudy()
    {
        return mNamesOfPhysiciansReadingStudy.getItems();
    }
    
    public void processTagValue(final String tagPath[], final int depth, final String value)
    {
        // Read before the switch, so depth must be at least 2; values deeper than BASE_DEPTH + 1
        // are dropped.
        final String parent = tagPath[depth - 2];
        switch (depth)
        {
            case BASE_DEPTH:
                saveSimpleTag(tagPath, depth, value);
                break;
            case BASE_DEPTH + 1:
                if(parent.equals("NAMESOFPHYSICIANSREADINGSTUDY"))
                {
                    mNamesOfPhysiciansReadingStudy.processTagValue(tagPath, depth, value); 
                }
                break;
            default:
                break;
        }
        
    }

}
