/*
 * Collects one source image reference from tags one level below the base depth and builds a
 * SourceImageDescriptor from the referenced SOP class UID, SOP instance UID and
 * spatial-locations-preserved value.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

import com.syrobex.lib.imaging.SopPair;
import com.syrobex.lib.imaging.SourceImageDescriptor;
import com.syrobex.lib.imaging.SourceImageDescriptor.SpatialLocationsPreserved;

public class SourceImageNode extends TagNode
{
    public SourceImageNode()
    {
        super(4);
    }
    
    @Override
    public void processTagValue(final String tagPath[], final int depth, final String value)
    {
        // Only depth 4 values are handled, matching the depth passed to super, so deeper or
        // shallower tags are dropped.
        switch (depth)
        {
            case BASE_DEPTH + 1:
                saveSimpleTag(tagPath, depth, value);
                break;
        }
        
    }
    
    public SourceImageDescriptor getSourceImageDescriptor()
    {
        final SopPair pair = new SopPair(getSimpleTag("REFERENCEDSOPCLASSUID"), getSimpleTag("REFERENCEDSOPINSTANCEUID"));
        final SpatialLocationsPreserved preserved = SpatialLocationsPreserved.parseDicomValue(getSimpleTag("SPATIALLOCATIONSPRESERVED"));
        return new SourceImageDescriptor(pair, preserved);
    }

}
