/*
 * Immutable value pairing a template identifier and display name with a search Match. toString
 * shows only the identifier, and toIds turns a stored preference item into the identifier of its
 * association.
 */
package com.syrobex.rwl.integration.multimethodreporting.template.persist;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;

import com.google.common.base.Function;
import com.syrobex.preferences.persistence.PersistentPreferenceItem;

public class TemplateAssociation {
    public static final String TEST_MODALITY_ATTRIBUTE = "Modality";
    public static final String TEST_BODY_PART_ATTRIBUTE = "BodyPart";
    public static final String TEST_PROCEDURE_DESCRIPTION_ATTRIBUTE = "ProcedureDescription";

    /**
     * Each call returns a new function; it throws a ClassCastException if an item's content is not
     * a TemplateAssociation.
     */
    public static final Function toIds() {
        return new Function<PersistentPreferenceItem, String>() {
            @Override
            public String apply(PersistentPreferenceItem item) {
                return ((TemplateAssociation) item.getContent()).getTemplateIdentifier();
            }
        };
    }

    private final String mDisplayName;
    private final String mTemplateIdentifier;
    private final Match mMatch;

    public TemplateAssociation(String templateIdentifier, String displayName) {
        // Without a match, the association gets a Match built around an empty Clause.
        this(templateIdentifier, new Match(new Clause()), displayName);
    }

    public TemplateAssociation(String templateIdentifier, Match match, String displayName) {
        this.mTemplateIdentifier = templateIdentifier;
        this.mMatch = match;
        this.mDisplayName = displayName;
    }

    public String getTemplateIdentifier() {
        return this.mTemplateIdentifier;
    }

    public Match getMatch() {
        return this.mMatch;
    }

    public String getDisplayName() {
        return this.mDisplayName;
    }

    @Override
    public String toString() {
        return this.mTemplateIdentifier;
    }
}
