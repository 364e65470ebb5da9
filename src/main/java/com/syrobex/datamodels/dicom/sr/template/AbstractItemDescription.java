package com.syrobex.datamodels.dicom.sr.template;

import com.syrobex.datamodels.dicom.sr.RelationshipType;

import java.util.Collections;
import java.util.List;

/**
 * Abstract implementation of ItemDescription.
 */
public abstract class AbstractItemDescription implements ItemDescription {
   /**
    * Rows are numbered depth-first from 1 across the whole template; DefaultSrTemplate checks
    * this.
    */
   private final int mTemplateRow;
   private final int mNestingLevel;
   private final RelationshipType mRelationshipWithParent;
   private final ValueMultiplicity mValueMultiplicity;
   private final RequirementType mRequirementType;
   private final List mChildDescriptions;
   private final ItemDescriptionCondition mCondition;

   /**
    * @param templateRow       The row of this ItemDescription in its template.
    * @param nestingLevel      The depth of this ItemDescription in the conceptual tree-hierarchy of the ItemDescriptions.
    *                          1 is an element in the top level; 2 is a child of an element in the top level; etc.
    * @param relationshipWithParent The RelationshipType of the content items that match this ItemDescription with their
    *                          parent ContentItem.
    * @param valueMultiplicity The ValueMultiplicity.
    * @param requirementType   The RequirementType.
    * @param childDescriptions A List of the ItemDescriptions that are direct children of this ItemDescription
    * @param condition The condition a template instance must meet for this ItemDescription to apply
    */
   public AbstractItemDescription(final int templateRow, final int nestingLevel, final RelationshipType relationshipWithParent,
                                  final ValueMultiplicity valueMultiplicity, final RequirementType requirementType,
                                  final List childDescriptions, final ItemDescriptionCondition condition) {
      mTemplateRow = templateRow;
      mNestingLevel = nestingLevel;
      mRelationshipWithParent = relationshipWithParent;
      mValueMultiplicity = valueMultiplicity;
      mRequirementType = requirementType;
      // The list is wrapped, not copied, so later changes to the caller's list still show through;
      // a null list throws here.
      mChildDescriptions = Collections.unmodifiableList(childDescriptions);
      mCondition = condition;
   }

   public int getTemplateRow() {
      return mTemplateRow;
   }

   public int getNestingLevel() {
      return mNestingLevel;
   }

   public RelationshipType getRelationshipWithParent() {
      return mRelationshipWithParent;
   }

   public ValueMultiplicity getValueMultiplicity() {
      return mValueMultiplicity;
   }

   public RequirementType getRequirementType() {
      return mRequirementType;
   }

   public List getChildDescriptions() {
      return mChildDescriptions;
   }

   /**
    * The condition is evaluated against the partial instance built so far, so it can only depend
    * on rows matched earlier.
    */
   public boolean meetsCondition(final SrTemplateInstance template) {
      return mCondition.meetsCondition(template);
   }
}
