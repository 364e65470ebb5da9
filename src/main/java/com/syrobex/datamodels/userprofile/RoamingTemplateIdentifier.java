/*
 * Identifier for a roaming template: the inherited name, category and context, with a
 * template-name accessor and a toString.
 */
package com.syrobex.datamodels.userprofile;

public class RoamingTemplateIdentifier extends GenericIdentifier {
    public RoamingTemplateIdentifier(String name, Category category,
            ApplicationContext applicationContext) {
        super(name, category, applicationContext);
    }
    
    /**
     * Returns a new identifier with the same category and context, since the inherited fields
     * cannot change.
     */
    public RoamingTemplateIdentifier changeName(String newTemplateName) {
        return new RoamingTemplateIdentifier(newTemplateName, getCategory(),
                getApplicationContext());
    }

    public String getTemplateName() {
        return mName;
    }

    public String toString() {
        return "[TemplateIdentifier " + getTemplateName() + ", "
                + getCategory() + ", " + getApplicationContext() + "]";
    }

}
