package com.syrobex.datamodels.userprofile.transferobject;

import com.syrobex.datamodels.userprofile.ApplicationContext;
import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.ProfileIdentifier;

/**
 * Initial version of ProfileIdentifierTransferObject.
 *
 */
public class ProfileIdentifierTransferObject1 {

    /**
     * Names are kept as strings and turned back into Category and ApplicationContext objects in
     * readResolve.
     */
    private String mProfileName;
    private String mUserName;
    private String mCategory;
    private String mApplicationContext;

    /**
     * Creates a <code>ProfileIdentifierTransferObject1</code> object.
     */
    public ProfileIdentifierTransferObject1() {
        // For reflection
    }

    /**
     * Creates a <code>ProfileIdentifierTransferObject1</code> object.
     *
     * @param profileIdentifier The <code>ProfileIdentifier</code> to encapsulate.
     */
    public ProfileIdentifierTransferObject1(ProfileIdentifier profileIdentifier) {
        mProfileName = profileIdentifier.getProfileName();
        mUserName = profileIdentifier.getUserName();
        // Category and application context must be non-null, or getName throws
        // NullPointerException.
        mCategory = profileIdentifier.getCategory().getName();
        mApplicationContext = profileIdentifier.getApplicationContext().getName();
    }

    /**
     * Returns the reconstructed <code>ProfileIdentifier</code> value.
     *
     * @return the reconstructed <code>ProfileIdentifier</code> value.
     */
    public ProfileIdentifier readResolve() {
        // Profile and user names pass through unchanged; category and context are looked up by the
        // stored names.
        return new ProfileIdentifier(mProfileName, mUserName, Category.getCategoryByName(mCategory),
                ApplicationContext.getApplicationContextByName(mApplicationContext));
    }
}
