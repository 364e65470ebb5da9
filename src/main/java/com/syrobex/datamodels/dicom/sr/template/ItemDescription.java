/*
 * Describes one row of a structured-report template: its row and nesting level, parent
 * relationship, multiplicity, requirement, child rows, and whether it applies to a parsed
 * instance.
 */
package com.syrobex.datamodels.dicom.sr.template;

import com.syrobex.datamodels.dicom.sr.RelationshipType;

import java.util.List;

public interface ItemDescription {

    int getTemplateRow();

    int getNestingLevel();

    RelationshipType getRelationshipWithParent();

    ValueMultiplicity getValueMultiplicity();

    RequirementType getRequirementType();

    List getChildDescriptions();

    boolean meetsCondition(SrTemplateInstance instance);
}
