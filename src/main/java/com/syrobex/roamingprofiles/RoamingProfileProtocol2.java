/*
 * Describes the roaming-profile protocol to the serialization library. Its constructor uses the
 * inherited addTransferClass and addException to map nine user-profile domain classes to their
 * TransferObject1 classes and to register six exception classes. getServiceApi names
 * RoamingProfileServices2, and getMinorVersion returns a fixed string. Because the constructor is
 * private, the eagerly built instance from getInstance is the only one, and its registrations run
 * once when the class initialises.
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
import com.syrobex.datamodels.userprofile.transferobject.ApplicationContextTransferObject1;
import com.syrobex.datamodels.userprofile.transferobject.CategoryTransferObject1;
import com.syrobex.datamodels.userprofile.transferobject.ProfileIdentifierCollectionTransferObject1;
import com.syrobex.datamodels.userprofile.transferobject.ProfileIdentifierTransferObject1;
import com.syrobex.datamodels.userprofile.transferobject.ProfileTemplatePairTransferObject1;
import com.syrobex.datamodels.userprofile.transferobject.RoamingTemplateAttributesTransferObject1;
import com.syrobex.datamodels.userprofile.transferobject.RoamingTemplateIdentifierTransferObject1;
import com.syrobex.datamodels.userprofile.transferobject.RoamingTemplateTransferObject1;
import com.syrobex.datamodels.userprofile.transferobject.UserProfileTransferObject1;
import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;

public class RoamingProfileProtocol2 extends AbstractApplicationProtocol {

    /**
     * This instance is created during class initialisation, so getInstance never returns null and
     * no caller can trigger a second round of registrations.
     */
    private static final RoamingProfileProtocol2 mInstance = new RoamingProfileProtocol2();
    private static final String MINOR_VERSION = "0";

    /**
     * Each domain type in RoamingProfileServices2's signatures appears here. ProfileTemplatePair
     * and ProfileIdentifierCollection are the return types of getProfile and
     * getProfileIdentifiers. A new type in that interface needs its pair added here.
     */
    private RoamingProfileProtocol2() {
        addTransferClass(UserProfile.class, UserProfileTransferObject1.class);
        addTransferClass(ProfileIdentifier.class, ProfileIdentifierTransferObject1.class);
        addTransferClass(ApplicationContext.class, ApplicationContextTransferObject1.class);
        addTransferClass(Category.class, CategoryTransferObject1.class);
        addTransferClass(RoamingTemplate.class, RoamingTemplateTransferObject1.class);
        addTransferClass(RoamingTemplateIdentifier.class, RoamingTemplateIdentifierTransferObject1.class);
        addTransferClass(RoamingTemplateAttributes.class, RoamingTemplateAttributesTransferObject1.class);
        addTransferClass(ProfileTemplatePair.class, ProfileTemplatePairTransferObject1.class);
        addTransferClass(ProfileIdentifierCollection.class, ProfileIdentifierCollectionTransferObject1.class);

        // All six are ServiceException subclasses from this package, each with a message-only
        // constructor.
        addException(ProfileConflictException.class);
        addException(ProfileNotFoundException.class);
        addException(ProfileDeletedException.class);
        addException(ProfileModificationException.class);
        addException(InsufficientPrivilegeException.class);
        addException(TemplateHasAttributeException.class);
    }

    @Override
    public String getMinorVersion() {
        return MINOR_VERSION;
    }

    @Override
    public Class getServiceApi() {
        // This keeps the protocol tied to the interface whose parameter and return types the
        // transfer pairs above cover.
        return RoamingProfileServices2.class;
    }

    /**
     * Unlike RadiologistReportTemplateProtocol1, which has a public constructor, this method is
     * the only way to obtain an instance.
     */
    public static RoamingProfileProtocol2 getInstance() {
        return mInstance;
    }
}
