/*
 * Sorts a report template into one of three table categories, relative to the user name given at
 * construction. Ownership is tested before sharing scope, so a user's own shared template lands in
 * MY_TEMPLATES rather than SITE_WIDE_TEMPLATES, and a template that is neither owned nor shared
 * falls to OTHER_USER_TEMPLATES.
 */
package com.syrobex.lib.desktoputilities.template.gui.manager;

import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodReportTemplate;
import com.syrobex.datamodels.worklistcommon.mmr.SharingScope;
import com.syrobex.lib.desktoputilities.template.gui.manager.table.TemplateCategory;
import com.syrobex.lib.desktoputilities.template.gui.manager.table.TemplateCategoryStrategy;

public class DefaultTemplateCategoryStrategy implements TemplateCategoryStrategy {

    private final String mUsername;

    public DefaultTemplateCategoryStrategy(String username) {
        mUsername = username;
    }

    @Override
    public TemplateCategory computeCategory(MultiMethodReportTemplate template) {
        // equals is called on the template's owner, so a null owner throws NullPointerException,
        // while a null stored user name only yields false.
        boolean myTemplate = template.getOwner().equals(mUsername);
        boolean siteWide = template.getSharingScope().equals(SharingScope.SHARED);

        if (myTemplate) {
            return TemplateCategory.MY_TEMPLATES;
        } else if (siteWide) {
            return TemplateCategory.SITE_WIDE_TEMPLATES;
        } else {
            return TemplateCategory.OTHER_USER_TEMPLATES;
        }
    }
}
