/*
 * Carries a TeachingCollection as plain fields, holding its access level as the level's name
 * rather than the enum value. The model constructor flattens a collection into these fields, and
 * readResolve builds a new collection and fills it through its setters.
 */
package com.syrobex.datamodels.teachingfile.transferobject;

import com.syrobex.datamodels.teachingfile.AccessLevel;
import com.syrobex.datamodels.teachingfile.TeachingCollection;
import java.util.Date;
import java.util.List;

public class TeachingCollectionTransferObject1
{
    private String mCollectionId;
    private String mDescription;
    private String mAccessLevel;
    private List mCases;
    private String mLastModifiedBy;
    private Date mLastModifiedOn;
    private String mCreatedBy;
    private Date mCreatedOn;

    public TeachingCollectionTransferObject1()
    {
    }

    public TeachingCollectionTransferObject1(final TeachingCollection oModel)
    {
        mCollectionId = oModel.getCollectionId();
        mDescription = oModel.getDescription();
        // The access level must not be null, because getName is called on it directly.
        mAccessLevel = oModel.getAccessLevel().getName();
        mCases = oModel.getCases();
        mLastModifiedBy = oModel.getLastModifiedBy();
        mLastModifiedOn = oModel.getLastModifiedOn();
        mCreatedBy = oModel.getCreatedBy();
        mCreatedOn = oModel.getCreatedOn();
    }

    public TeachingCollection readResolve()
    {
        TeachingCollection oCollection = new TeachingCollection();
        oCollection.setCollectionId(mCollectionId);
        oCollection.setDescription(mDescription);
        // Turns the stored name back into a level with AccessLevel.fromName, the reverse of the
        // getName call in the model constructor.
        oCollection.setAccessLevel(AccessLevel.fromName(mAccessLevel));
        oCollection.setCases(mCases);
        oCollection.setLastModifiedBy(mLastModifiedBy);
        oCollection.setLastModifiedOn(mLastModifiedOn);
        oCollection.setCreatedBy(mCreatedBy);
        oCollection.setCreatedOn(mCreatedOn);
        return oCollection;
    }
}
