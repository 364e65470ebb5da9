/*
 * Carries the case attributes, the collection attributes and the type-to-operator map of a
 * TeachingSearchCapabilities. The model constructor takes the references its getters return, and
 * readResolve passes them in the same order to a new TeachingSearchCapabilities.
 */
package com.syrobex.datamodels.teachingfile.transferobject;

import com.syrobex.datamodels.teachingfile.TeachingSearchCapabilities;
import java.util.List;
import java.util.Map;

public class TeachingSearchCapabilitiesTransferObject1
{
    private List mCaseAttributes;
    private List mCollectionAttributes;
    private Map mTypeOperatorMap;

    public TeachingSearchCapabilitiesTransferObject1()
    {
    }

    public TeachingSearchCapabilitiesTransferObject1(final TeachingSearchCapabilities oModel)
    {
        mCaseAttributes = oModel.getCaseAttributes();
        mCollectionAttributes = oModel.getCollectionAttributes();
        mTypeOperatorMap = oModel.getTypeOperatorMap();
    }

    public TeachingSearchCapabilities readResolve()
    {
        return new TeachingSearchCapabilities(mCaseAttributes, mCollectionAttributes, mTypeOperatorMap);
    }
}
