/*
 * Holds the SOP instance UID and, when present, the shared functional groups child of an instance
 * entry. Other tags go to the inherited handling, and a SHAREDFUNCTIONALGROUPS tag gets its own
 * child node one level deeper.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

public class SopInstanceNode extends AbstractTagNode
{
    public SopInstanceNode()
    {
        super(3);
    }

    private String mSopInstanceUid = null;
    private SharedFunctionalGroupsNode mSharedFunctionalGroupsNode = null;

    @Override
    public void processTagValue(final String[] path, final int depth, final String value)
    {
        final String tag = path[depth - 1];
        if ("INSTANCEUID".equals(tag))
        {
            // A null value is kept as an empty string, so a null UID from the getter means the tag
            // was never seen.
            mSopInstanceUid = (value != null) ? value : "";
        } else
        {
            super.processTagValue(path, depth, value);
        }
    }

    @Override
    public TagNode createTagNode(final String name)
    {
        TagNode newTagNode = null;
        if ("SHAREDFUNCTIONALGROUPS".equals(name))
        {
            mSharedFunctionalGroupsNode = new SharedFunctionalGroupsNode(mDepth + 1);
            newTagNode = mSharedFunctionalGroupsNode;
        }
        // Any other child name gives null.
        return newTagNode;

    }

    public String getSopInstanceUid()
    {
        return mSopInstanceUid;
    }

    public SharedFunctionalGroupsNode getSharedFunctionalGroupsNode()
    {
        return mSharedFunctionalGroupsNode;
    }
}
