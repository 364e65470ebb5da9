/*
 * Reduces a RoamingTemplateIdentifier to three strings: the template name, the category name and
 * the application context name. readResolve builds a new identifier from the template name and
 * from the category and context that the lookups find by name.
 */
package com.syrobex.datamodels.userprofile.transferobject;

import com.syrobex.datamodels.userprofile.ApplicationContext;
import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;

/**
 * Initial version of RoamingTemplateIdentifierTransferObject.
 *
 */
public class RoamingTemplateIdentifierTransferObject1 {

    /**
     * Only names are kept, so the category and context lookups in readResolve decide what is
     * restored.
     */
    private String mTemplateName;
    private String mCategory;
    private String mApplicationContext;

    /**
     * Creates a <code>RoamingTemplateIdentifierTransferObject1</code> object.
     */
    public RoamingTemplateIdentifierTransferObject1() {
        // For reflection.
    }

    /**
     * Creates a <code>RoamingTemplateIdentifierTransferObject1</code> object.
     *
     * @param roamingTemplateIdentifier The accompanying <code>RoamingTemplateIdentifier</code> object.
     */
    public RoamingTemplateIdentifierTransferObject1(RoamingTemplateIdentifier roamingTemplateIdentifier) {
        mTemplateName = roamingTemplateIdentifier.getTemplateName();
        // The identifier's category and application context must be non-null, or these calls throw
        // NullPointerException.
        mCategory = roamingTemplateIdentifier.getCategory().getName();
        mApplicationContext = roamingTemplateIdentifier.getApplicationContext().getName();
    }

    /**
     * Returns the reconstructed <code>RoamingTemplateIdentifier</code> object.
     *
     * @return the reconstructed <code>RoamingTemplateIdentifier</code> object.
     */
    public RoamingTemplateIdentifier readResolve() {
        return new RoamingTemplateIdentifier(mTemplateName,
                                             Category.getCategoryByName(mCategory),
                                             ApplicationContext.getApplicationContextByName(mApplicationContext));
    }
}
