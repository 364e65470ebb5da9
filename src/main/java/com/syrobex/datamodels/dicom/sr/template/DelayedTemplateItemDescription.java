/*
 * Item description for a template row whose sub-template comes from a provider instead of being
 * held, so the template need not exist when the description is built. Row position, relationship,
 * multiplicity, requirement and condition live in the superclass.
 */
package com.syrobex.datamodels.dicom.sr.template;

import com.syrobex.datamodels.dicom.sr.RelationshipType;

import java.util.Collections;

public class DelayedTemplateItemDescription extends AbstractItemDescription implements TemplateItemDescription {

    // Supplies the template lazily, when it is first asked for.
    public interface SrTemplateDescriptionProvider {
        SrTemplate getSrTemplateDescription();
    }

    private final SrTemplateDescriptionProvider mTemplateDescriptionProvider;

    public DelayedTemplateItemDescription(int templateRow, int nestingLevel, RelationshipType relationshipType,
            ValueMultiplicity valueMultiplicity, RequirementType requirementType,
            SrTemplateDescriptionProvider templateDescriptionProvider, ItemDescriptionCondition condition) {
        super(templateRow, nestingLevel, relationshipType, valueMultiplicity, requirementType, Collections.EMPTY_LIST,
                condition);
        mTemplateDescriptionProvider = templateDescriptionProvider;
    }

    public SrTemplate getTemplate() {
        // Asks the provider on every call and caches nothing here, so each call returns whatever
        // the provider returns at that moment.
        return mTemplateDescriptionProvider.getSrTemplateDescription();
    }

    @Override
    public String toString() {
        // Calls getTemplate, so printing also invokes the provider and needs it to return a
        // non-null template.
        return "Delayed Template " + getTemplateRow() + " " + getTemplate().getName() + " "
                + ((getRelationshipWithParent() == null) ? "(none)" : getRelationshipWithParent()) + " "
                + getValueMultiplicity() + " " + getRequirementType();
    }
}
