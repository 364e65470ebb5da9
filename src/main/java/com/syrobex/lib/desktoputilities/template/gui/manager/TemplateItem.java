/*
 * Wraps a report template so list and table views can hold it and show its name through toString.
 * Equality and hashing delegate to the wrapped template, and construction rejects null, so no
 * accessor needs its own null check.
 */
package com.syrobex.lib.desktoputilities.template.gui.manager;

import com.google.common.base.Preconditions;
import com.syrobex.datamodels.worklistcommon.mmr.MultiMethodReportTemplate;

/**
 * Wraps a template so that list views display it by its name (toString).
 */
public class TemplateItem {

    private final MultiMethodReportTemplate mTemplate;

    public TemplateItem(MultiMethodReportTemplate template) {
        Preconditions.checkNotNull(template, "Do not create TemplateItems with null MultiMethodReportTemplates");
        mTemplate = template;
    }

    public MultiMethodReportTemplate getTemplate() {
        return mTemplate;
    }

    public String getTemplateId() {
        return mTemplate.getTemplateId();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof TemplateItem)) {
            return false;
        }
        TemplateItem rhs = (TemplateItem) other;
        // Two wrappers are equal exactly when their templates are equal, so a new item built
        // around an equal template matches an existing one; hashCode below uses the same template,
        // keeping the two consistent.
        return getTemplate().equals(rhs.getTemplate());
    }

    @Override
    public int hashCode() {
        return getTemplate().hashCode();
    }

    @Override
    public String toString() {
        return mTemplate.getName();
    }
}
