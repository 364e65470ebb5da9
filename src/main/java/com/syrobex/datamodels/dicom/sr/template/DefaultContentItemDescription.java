/*
 * Describes one template row that an SR content item must match. It holds a value type, the
 * allowed concept names and an optional matcher. When no matcher is given, a default one is built.
 * For by-reference relationships it checks only the value type of the referenced target. Otherwise
 * it requires the item's value type to be equal and its concept name to be one of the allowed
 * names. toString prints the row on one line for parser debug output.
 */
package com.syrobex.datamodels.dicom.sr.template;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.dicom.sr.ContentItem;
import com.syrobex.datamodels.dicom.sr.ReferencedContentItem;
import com.syrobex.datamodels.dicom.sr.RelationshipType;
import com.syrobex.datamodels.dicom.sr.ValueType;

import java.util.Collections;
import java.util.List;

public class DefaultContentItemDescription extends AbstractItemDescription implements ContentItemDescription {
   private final ValueType mValueType;
   private final List mConceptNames;
   private final ContentItemDescriptionMatcher mMatcher;

   /**
    * Passes a null matcher to the full constructor, so the description always gets the default
    * value-type and concept-name matching.
    */
   public DefaultContentItemDescription(final int templateRow, final int nestingLevel, final RelationshipType relationshipType,
                                        final ValueType valueType, final List conceptNames, final ValueMultiplicity valueMultiplicity,
                                        final RequirementType requirementType, final List childDescriptions,
                                        final ItemDescriptionCondition condition) {
      this(templateRow, nestingLevel, relationshipType, valueType, conceptNames, valueMultiplicity,
              requirementType, childDescriptions, condition, null);
   }

   public DefaultContentItemDescription(final int templateRow, final int nestingLevel,
                                        final RelationshipType relationshipWithParent, final ValueType valueType,
                                        final List conceptNames, final ValueMultiplicity valueMultiplicity,
                                        final RequirementType requirementType, final List childDescriptions,
                                        final ItemDescriptionCondition condition, final ContentItemDescriptionMatcher matcher) {
      super(templateRow, nestingLevel, relationshipWithParent, valueMultiplicity, requirementType, childDescriptions, condition);
      mValueType = valueType;
      // A null list becomes empty. With an empty list, only items whose concept name is null can
      // match by value type and concept name, because contains on an empty list is false.
      mConceptNames = (conceptNames == null ? Collections.EMPTY_LIST : CollectionUtilities.finalList(conceptNames));
      // Passing this during construction is workable because the default matcher reads the
      // description's fields only when matches runs, after construction has finished.
      mMatcher = (matcher == null ? defaultContentItemMatcher(this) : matcher);
   }

   public ValueType getValueType() {
      return mValueType;
   }

   public boolean matches(final SrTemplateInstance templateInstance, final ContentItem contentItem) {
      return mMatcher.matches(templateInstance, contentItem);
   }

   /**
    * Prints "(none)" when there is no parent relationship. For example: "3 (none) CONTAINER [...]
    * ..." followed by the multiplicity and requirement.
    */
   public String toString() {
      return getTemplateRow()
              + " "
              + (getRelationshipWithParent() == null ? "(none)" : getRelationshipWithParent())
              + " " + getValueType()
              + " " + mConceptNames
              + " " + getValueMultiplicity()
              + " " + getRequirementType();
   }

   /**
    * Concept names are not checked here. A referenced item with no resolved target is accepted
    * whatever its value type. A content item that is not a ReferencedContentItem is always
    * rejected.
    */
   private static boolean matchesByReference(final DefaultContentItemDescription contentItemDescription,
                                             final ContentItem contentItem) {
      if (contentItem instanceof ReferencedContentItem) {
         final ReferencedContentItem referencedItem = (ReferencedContentItem) contentItem;
         return (referencedItem.getReferencedContentItem() == null)
                 || (referencedItem.getReferencedContentItem().getValueType() == contentItemDescription.getValueType());
      }
      return false;
   }

   private static boolean matchesValueTypeAndConceptName(final DefaultContentItemDescription itemDescription,
                                                         final ContentItem contentItem) {
      // The value types are compared with ==, so they must be the same ValueType instance.
      if (itemDescription.getValueType() != contentItem.getValueType()) {
         return false;
      }
      // An item without a concept name fits only a description that lists no concept names. A
      // named item fits only if its name is in the list.
      if (contentItem.getConceptName() == null) {
         return itemDescription.mConceptNames.isEmpty();
      }
      return itemDescription.mConceptNames.contains(contentItem.getConceptName());
   }

   private static ContentItemDescriptionMatcher defaultContentItemMatcher(final DefaultContentItemDescription itemDescription) {
      return new ContentItemDescriptionMatcher() {
         public boolean matches(final SrTemplateInstance templateInstance, final ContentItem contentItem) {
            // The parent relationship alone picks the rule. If RelationshipType.isByReference
            // accepts it, only the reference target is compared; otherwise the item itself is
            // compared.
            if (RelationshipType.isByReference(itemDescription.getRelationshipWithParent())) {
               return matchesByReference(itemDescription, contentItem);
            } else {
               return matchesValueTypeAndConceptName(itemDescription, contentItem);
            }
         }
      };
   }
}
