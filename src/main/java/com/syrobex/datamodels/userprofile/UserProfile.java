/*
 * Preference store identified by a ProfileIdentifier that also records the name of the template
 * backing it; ProfileTemplatePair checks that name against an actual RoamingTemplate.
 */
package com.syrobex.datamodels.userprofile;

import java.util.Map;

public class UserProfile extends AbstractProfileModel {
    /**
     * Holds only a name, not a template identifier; null is allowed, the setter changes it freely,
     * and the template's category and context are not checked here.
     */
    private String mBackingTemplateName;

    public UserProfile(ProfileIdentifier profileIdentifier,
            String backingTemplateName) {
        this(profileIdentifier, null, backingTemplateName);
    }

    public UserProfile(ProfileIdentifier profileIdentifier, Map preferenceMap,
            String backingTemplateName) {
        this(profileIdentifier, preferenceMap, 0, backingTemplateName);
    }

    public UserProfile(ProfileIdentifier profileIdentifier, Map preferenceMap,
            long profileRevisionId, String backingTemplateName) {
        super(profileIdentifier, preferenceMap, profileRevisionId);
        mBackingTemplateName = backingTemplateName;
    }

    /**
     * Copies preferences through the parent's copy constructor and takes over the same backing
     * name.
     */
    public UserProfile(UserProfile userProfile) {
        super(userProfile);
        mBackingTemplateName = userProfile.getBackingTemplateName();
    }
    
    /**
     * The cast holds because each constructor receives a ProfileIdentifier or copies another
     * UserProfile.
     */
    public ProfileIdentifier getProfileIdentifier() {
        return (ProfileIdentifier) mGenericIdentifier;
    }

    public String toString() {
        return "UserProfile [" + getProfileIdentifier() + "], revision: "
                + getProfileRevisionId() + " with backing template "
                + getBackingTemplateName() + " contains " + this.size()
                + " keys.";
    }

    public String getBackingTemplateName() {
        return mBackingTemplateName;
    }

    public void setBackingTemplateName(String backingTemplateName) {
        mBackingTemplateName = backingTemplateName;
    }
}
