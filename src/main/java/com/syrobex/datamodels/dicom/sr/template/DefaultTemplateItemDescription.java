/*
 * Item description for a template row that stands for a whole sub-template, held directly and
 * handed back by getTemplate. Row position, relationship, multiplicity, requirement and condition
 * are kept by the superclass.
 */
package com.syrobex.datamodels.dicom.sr.template;

import com.syrobex.datamodels.dicom.sr.RelationshipType;

import java.util.Collections;

public class DefaultTemplateItemDescription extends AbstractItemDescription implements TemplateItemDescription {

    private final SrTemplate mTemplate;

    public DefaultTemplateItemDescription(int templateRow, int nestingLevel, RelationshipType relationshipType,
            ValueMultiplicity valueMultiplicity, RequirementType requirementType, SrTemplate template,
            ItemDescriptionCondition condition) {
        // An empty child list is passed, because the row's contents are described by mTemplate
        // rather than by child descriptions.
        super(templateRow, nestingLevel, relationshipType, valueMultiplicity, requirementType, Collections.EMPTY_LIST,
                condition);
        mTemplate = template;
    }

    public SrTemplate getTemplate() {
        return mTemplate;
    }

    @Override
    public String toString() {
        // Example: row 5 with no relationship, ONE and Mandatory prints "5 TID<id> <name> (none)
        // ONE Mandatory". mTemplate must be non-null here.
        return getTemplateRow() + " TID" + mTemplate.getId() + " " + mTemplate.getName() + " "
                + ((getRelationshipWithParent() == null) ? "(none)" : getRelationshipWithParent()) + " "
                + getValueMultiplicity() + " " + getRequirementType();
    }
}
