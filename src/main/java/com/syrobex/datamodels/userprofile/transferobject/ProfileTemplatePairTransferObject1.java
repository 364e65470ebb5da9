package com.syrobex.datamodels.userprofile.transferobject;

import com.syrobex.datamodels.userprofile.ProfileTemplatePair;
import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.datamodels.userprofile.UserProfile;

/**
 * Initial version of ProfileTemplatePairTransferObject.
 *
 */
public class ProfileTemplatePairTransferObject1 {

    /**
     * Both fields hold the objects themselves rather than names, so serializing this object also
     * serializes them.
     */
    private UserProfile mUserProfile;
    private RoamingTemplate mAssociatedTemplate;

    /**
     * Creates a <code>ProfileTemplatePairTransferObject1</code> object.
     */
    public ProfileTemplatePairTransferObject1() {
        // For reflection
    }

    /**
     * Creates a <code>ProfileTemplatePairTransferObject1</code> object.
     *
     * @param profileTemplatePair The <code>ProfileTemplatePair</code> to encapsulate.
     */
    public ProfileTemplatePairTransferObject1(ProfileTemplatePair profileTemplatePair) {
        // References are kept as given, with no copy, so the pair shares its profile and template
        // with the source.
        mUserProfile = profileTemplatePair.getUserProfile();
        mAssociatedTemplate = profileTemplatePair.getAssociatedTemplate();
    }

    /**
     * Returns the reconstructed <code>ProfileTemplatePair</code> object.
     *
     * @return the reconstructed <code>ProfileTemplatePair</code> object.
     */
    public ProfileTemplatePair readResolve() {
        // A new pair is built from the same two references each time this is called.
        return new ProfileTemplatePair(mUserProfile, mAssociatedTemplate);
    }
}
