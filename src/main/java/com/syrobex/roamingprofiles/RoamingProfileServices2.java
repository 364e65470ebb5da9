/*
 * A remote API for storing, reading, listing and deleting user profiles and roaming templates. It
 * also reads and writes template attributes and lists valid attribute values per application
 * context and category. Every method declares ServiceException, and the subtypes in this package
 * are named for conflicts, missing or deleted profiles, failed modifications, lacking privileges
 * and templates that have attributes.
 */
package com.syrobex.roamingprofiles;

import com.syrobex.datamodels.userprofile.ApplicationContext;
import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.ProfileIdentifier;
import com.syrobex.datamodels.userprofile.ProfileIdentifierCollection;
import com.syrobex.datamodels.userprofile.ProfileTemplatePair;
import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.datamodels.userprofile.RoamingTemplateAttributes;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;
import com.syrobex.datamodels.userprofile.UserProfile;
import com.syrobex.lib.serialization.exception.ServiceException;

import java.util.Map;

public interface RoamingProfileServices2 {
    /**
     * setProfile and setTemplate return a long, but the interface does not state what that number
     * means.
     */
    long setProfile(UserProfile profile) throws ServiceException;
    /**
     * This returns a ProfileTemplatePair rather than a bare UserProfile, so callers unwrap the
     * profile from the pair.
     */
    ProfileTemplatePair getProfile(ProfileIdentifier identifier) throws ServiceException;
    /**
     * Profiles are listed by username and application context, and the result comes back wrapped
     * in a ProfileIdentifierCollection.
     */
    ProfileIdentifierCollection getProfileIdentifiers(String username, ApplicationContext context)
            throws ServiceException;
    void deleteProfile(ProfileIdentifier profileId) throws ServiceException;

    long setTemplate(RoamingTemplate template) throws ServiceException;
    RoamingTemplate getTemplate(RoamingTemplateIdentifier identifier) throws ServiceException;
    RoamingTemplateAttributes getAllTemplateAttributes(ApplicationContext appCtx, Category category)
            throws ServiceException;
    void setAllTemplateAttributes(RoamingTemplateAttributes attributes) throws ServiceException;
    void deleteTemplate(RoamingTemplateIdentifier identifier) throws ServiceException;

    /**
     * The Map is raw, so its key and value types are not checked at compile time.
     */
    Map getValidAttributeValues(ApplicationContext appCtx, Category category) throws ServiceException;
}
