/*
 * Carries the anatomy options, the pathology options and the search capabilities of a
 * TeachingServerCapabilities. readResolve rebuilds the model from these three fields.
 */
package com.syrobex.datamodels.teachingfile.transferobject;

import com.syrobex.datamodels.teachingfile.TeachingSearchCapabilities;
import com.syrobex.datamodels.teachingfile.TeachingServerCapabilities;
import java.util.List;

public class TeachingServerCapabilitiesTransferObject1
{
    private List mAnatomyOptions;
    private List mPathologyOptions;
    /**
     * Holds the search capabilities model itself, not a TeachingSearchCapabilitiesTransferObject1,
     * so the nested object passes through unchanged in both directions.
     */
    private TeachingSearchCapabilities mSearchCapabilities;

    public TeachingServerCapabilitiesTransferObject1()
    {
    }

    public TeachingServerCapabilitiesTransferObject1(final TeachingServerCapabilities oModel)
    {
        mAnatomyOptions = oModel.getAnatomyOptions();
        mPathologyOptions = oModel.getPathologyOptions();
        mSearchCapabilities = oModel.getSearchCapabilities();
    }

    public TeachingServerCapabilities readResolve()
    {
        return new TeachingServerCapabilities(mAnatomyOptions, mPathologyOptions, mSearchCapabilities);
    }
}
