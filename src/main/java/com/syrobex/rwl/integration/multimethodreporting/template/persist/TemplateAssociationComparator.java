/*
 * Two template associations count as equal when their identifiers are equal and
 * ComparableMatch.compareMatches accepts their matches; the display name is ignored.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.persist;

import DataModels.SearchFramework.ComparableMatch;

import com.syrobex.preferences.persistence.PreferenceItemComparator;

public class TemplateAssociationComparator implements PreferenceItemComparator {

    public boolean equalItems(TemplateAssociation obj1, TemplateAssociation obj2) {

        if (!obj1.getTemplateIdentifier().equals(obj2.getTemplateIdentifier())) {
            return false;
        }

        if (!ComparableMatch.compareMatches(obj1.getMatch(), obj2.getMatch())) {
            return false;
        }

        return true;
    }

    @Override
    public boolean equalItems(Object obj1, Object obj2) {
        // The generic overload casts both arguments, so content of any other type throws a
        // ClassCastException.
        return equalItems((TemplateAssociation) obj1, (TemplateAssociation) obj2);
    }
}
