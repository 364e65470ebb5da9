package com.syrobex.datamodels.userprofile.transferobject;

import com.syrobex.datamodels.userprofile.ProfileIdentifier;
import com.syrobex.datamodels.userprofile.UserProfile;

import java.util.Map;

/**
 * Initial version of UserProfileTransferObject.
 *
 */
public class UserProfileTransferObject1 {

    /**
     * The identifier is kept as an object, while the backing template is kept only by name.
     */
    private ProfileIdentifier mProfileId;
    private Map mPreferenceMap;
    private long mProfileRevisionId;
    private String mBackingTemplateName;

    /**
     * Creates an <code>UserProfileTransferObject1</code> object.
     */
    public UserProfileTransferObject1() {
        // For serialization
    }

    /**
     * Creates an <code>UserProfileTransferObject1</code> object.
     *
     * @param userProfile The <code>UserProfile</code> object to encapsulate.
     */
    public UserProfileTransferObject1(UserProfile userProfile) {
        mProfileId = userProfile.getProfileIdentifier();
        // Kept by reference, not copied, so the source profile and this object share one map.
        mPreferenceMap = userProfile.getPreferenceMap();
        mProfileRevisionId = userProfile.getProfileRevisionId();
        // May be null if the profile has no backing template; it is passed back unchanged.
        mBackingTemplateName = userProfile.getBackingTemplateName();
    }

    /**
     * Returns the reconstructed <code>UserProfile</code> object.
     *
     * @return the reconstructed <code>UserProfile</code> object.
     */
    public UserProfile readResolve() {
        // Arguments follow the constructor order: identifier, preferences, revision id, backing
        // template name.
        UserProfile reconstructedUserProfile = new UserProfile(mProfileId,
                                                               mPreferenceMap,
                                                               mProfileRevisionId,
                                                               mBackingTemplateName);
        return reconstructedUserProfile;
    }
}
