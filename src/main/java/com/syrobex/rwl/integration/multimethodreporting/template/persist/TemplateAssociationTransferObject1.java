/*
 * Version-1 stored form of a TemplateAssociation: the constructor copies out its identifier, match
 * and display name, and readResolve rebuilds a new TemplateAssociation from those three fields
 * when the data is read back.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.persist;

import DataModels.SearchFramework.Match;

public class TemplateAssociationTransferObject1 {

    private String mTemplateIdentifier;
    private Match mMatch;
    private String mDisplayName;

    public TemplateAssociationTransferObject1() {
    }

    public TemplateAssociationTransferObject1(TemplateAssociation item) {
        mTemplateIdentifier = item.getTemplateIdentifier();
        mMatch = item.getMatch();
        mDisplayName = item.getDisplayName();
    }

    public TemplateAssociation readResolve() {
        return new TemplateAssociation(mTemplateIdentifier, mMatch, mDisplayName);
    }
}
