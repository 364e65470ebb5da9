/*
 * Binds a UserProfile to the RoamingTemplate that backs it, or to none. The constructor rejects a
 * template whose name differs from the profile's backing template name, or whose category or
 * context differs from the profile's.
 */
package com.syrobex.datamodels.userprofile;

public class ProfileTemplatePair {
    private final UserProfile              mUserProfile;
    private final RoamingTemplate mAssociatedTemplate;

    public ProfileTemplatePair(UserProfile userProfile,
            RoamingTemplate associatedTemplate) {
        validateProfileTemplatePair(userProfile, associatedTemplate);
        mUserProfile = userProfile;
        mAssociatedTemplate = associatedTemplate;
    }

    /**
     * A null template ends validation before the profile is read.
     */
    private void validateProfileTemplatePair(UserProfile userProfile,
            RoamingTemplate associatedTemplate) {

        if (associatedTemplate == null) {
            // this is valid. A ProfileTemplatePair can exist without a
            // backing template
            return;
        }
        // The name check calls equals on the template's name with the profile's backing template
        // name, so a null backing name fails the check and throws.
        final ProfileIdentifier profileIdentifier = userProfile.getProfileIdentifier();
        final RoamingTemplateIdentifier templateIdentifier = associatedTemplate.getRoamingTemplateIdentifier();
        // the profile's backing template name must match the name of the
        // associated template
        if (!templateIdentifier.getTemplateName().equals(userProfile.getBackingTemplateName())) {
            throw new IllegalArgumentException("The associateTemplate "
                    + "name argument does not match the UserProfile backingTemplate name");
        }

        // Either mismatch throws the same exception, and category and context compare by instance.
        if ((!profileIdentifier.getCategory().equals(templateIdentifier.getCategory()))
                || (!profileIdentifier.getApplicationContext().equals(templateIdentifier.getApplicationContext()))) {
            throw new IllegalArgumentException("The Category or ApplicationContext of the profile"
                    + " and template did not match.");
        }
    }

    public UserProfile getUserProfile() {
        return mUserProfile;
    }

    public RoamingTemplate getAssociatedTemplate() {
        return mAssociatedTemplate;
    }

}
