/*
 * Static helpers for structured-report templates, in two groups. The builders (item, template)
 * create item descriptions for a template definition: each overload fills in missing arguments
 * (enum ordinal as an int, null relationship, TRUE_ITEM_CONDITION) and ends in a constructor of
 * DefaultContentItemDescription, DefaultTemplateItemDescription or DelayedTemplateItemDescription.
 * The readers take a parsed SrTemplateInstance and a row number, fetch that row's content items,
 * cast them to the expected content-item type and map each one to a value. The single-value
 * readers pass that list through singleResult. parse wraps a root container in DefaultSrDocument
 * and hands it to DefaultSrTemplateParser.
 */
package com.syrobex.datamodels.dicom.sr.template;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.dicom.CodeSequence;
import com.syrobex.datamodels.dicom.ReferencedImageIdentifier;
import com.syrobex.datamodels.dicom.sr.CodeContentItem;
import com.syrobex.datamodels.dicom.sr.ContainerContentItem;
import com.syrobex.datamodels.dicom.sr.ContentItem;
import com.syrobex.datamodels.dicom.sr.ImageReferenceContentItem;
import com.syrobex.datamodels.dicom.sr.NumericContentItem;
import com.syrobex.datamodels.dicom.sr.ReferencedContentItem;
import com.syrobex.datamodels.dicom.sr.RelationshipType;
import com.syrobex.datamodels.dicom.sr.SpatialCoordinatesContentItem;
import com.syrobex.datamodels.dicom.sr.TextContentItem;
import com.syrobex.datamodels.dicom.sr.ValueType;
import com.syrobex.lib.logging.DebugManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.Transformer;

public class SrTemplateUtils {

    // How a sub-template is brought into its parent template.
    public enum SrTemplateInclude {
        INCLUDE
    }

    /**
     * Accepts every instance. Every builder that takes no condition argument passes this one, so
     * those rows are never excluded by a condition.
     */
    public static final ItemDescriptionCondition TRUE_ITEM_CONDITION = new ItemDescriptionCondition() {
        public boolean meetsCondition(SrTemplateInstance templateInstance) {
            return true;
        }
    };

    /**
     * Lets a caller that holds only the root container parse it. The parser's
     * SrTemplateParserException is not caught here.
     */
    public static SrTemplateInstance parse(SrTemplate template, ContainerContentItem rootItem)
            throws SrTemplateParserException {
        return DefaultSrTemplateParser.parse(template, new DefaultSrDocument(rootItem));
    }

    public static SrTemplateInstance getSubTemplateInstance(SrTemplateInstance templateInstance, Enum enumValue) {
        // The enum overloads throughout use the constant's ordinal as the row, so the enum must be
        // declared in row order counting from zero. With constants A, B and C, passing C reads row
        // 2.
        return getSubTemplateInstance(templateInstance, enumValue.ordinal());
    }

    public static SrTemplateInstance getSubTemplateInstance(SrTemplateInstance templateInstance, int index) {
        // An empty row gives null. Two or more instances log a warning and the first is returned,
        // so a count mismatch is only logged. Each element must be an SrTemplateInstance for the
        // cast to pass.
        List subTemplateInstances = templateInstance.getSubTemplateInstances(index);
        if (subTemplateInstances.isEmpty()) {
            return null;
        }

        if (subTemplateInstances.size() != 1) {
            logSingleResultError(templateInstance.getTemplate(), index);
        }
        return (SrTemplateInstance) subTemplateInstances.get(0);
    }

    // SPATIALCOORD
    public static SpatialCoordinatesContentItem getSpatialCoordinates(SrTemplateInstance templateInstance, int index) {
        // Null when the row is empty, otherwise the first item, with a warning if there were more.
        // Items at the row must be SpatialCoordinatesContentItem for the cast to pass.
        List result = getSpatialCoordinatesList(templateInstance, index);
        return (SpatialCoordinatesContentItem) singleResult(result, templateInstance.getTemplate(), index);
    }

    /**
     * Returns the instance's list for the row as it stands, with no mapping or copying done here.
     */
    public static List getSpatialCoordinatesList(SrTemplateInstance templateInstance, int templateRow) {
        return templateInstance.getContent(templateRow);
    }

    // IMAGE
    public static ReferencedImageIdentifier getReferencedImageIdentifier(SrTemplateInstance templateInstance,
            int index, int indexFallback) {
        // Tries row index first, as reference items that point at images, then row indexFallback,
        // as direct image items. Example: index 4 and fallback 5. If row 4 is empty, or its first
        // item yields a null identifier, row 5 is read and its result returned, and that result
        // may itself be null.
        ReferencedImageIdentifier id = getRReferencedImageIdentifier(templateInstance, index);
        if (id != null) {
            return id;
        } else {
            return getReferencedImageIdentifier(templateInstance, indexFallback);
        }
    }

    public static ReferencedImageIdentifier getRReferencedImageIdentifier(SrTemplateInstance templateInstance,
            int index) {
        // First identifier at the row, with a warning when the row held several, or null when it
        // held none.
        List result = getRReferencedImageIdentifiers(templateInstance, index);
        return (ReferencedImageIdentifier) singleResult(result, templateInstance.getTemplate(), index);
    }

    public static List getRReferencedImageIdentifiers(SrTemplateInstance templateInstance, int index) {
        List<ReferencedContentItem> referenceContentItems = templateInstance.getContent(index);
        // Each item at the row must be a ReferencedContentItem, or the loop's implicit cast
        // throws. An empty row returns the shared immutable Collections.EMPTY_LIST, so callers
        // must not add to the result.
        if (referenceContentItems.isEmpty()) {
            return Collections.EMPTY_LIST;
        }

        List result = new ArrayList();
        for (ReferencedContentItem referencedContentItem : referenceContentItems) {
            // The referenced target must be an ImageReferenceContentItem, or this cast throws
            // ClassCastException.
            ImageReferenceContentItem imagereference = (ImageReferenceContentItem) referencedContentItem
                    .getReferencedContentItem();
            result.add(imagereference.getReferencedImageIdentifier());
        }
        return result;
    }

    // IMAGE
    public static ReferencedImageIdentifier getReferencedImageIdentifier(SrTemplateInstance templateInstance,
            int index) {
        // Reads direct image reference items, unlike getRReferencedImageIdentifier, which follows
        // a reference to reach them.
        List result = getReferencedImageIdentifiers(templateInstance, index);
        return (ReferencedImageIdentifier) singleResult(result, templateInstance.getTemplate(), index);
    }

    public static List getReferencedImageIdentifiers(SrTemplateInstance templateInstance, int index) {
        // Items must be ImageReferenceContentItem, or the loop's implicit cast throws
        // ClassCastException. An empty row returns the immutable Collections.EMPTY_LIST.
        List<ImageReferenceContentItem> imageReferenceContentItems = templateInstance.getContent(index);
        if (imageReferenceContentItems.isEmpty()) {
            return Collections.EMPTY_LIST;
        }

        List result = new ArrayList();
        for (ImageReferenceContentItem imagerefcontent : imageReferenceContentItems) {
            result.add(imagerefcontent.getReferencedImageIdentifier());
        }
        return result;
    }

    // TEXT
    public static String getString(SrTemplateInstance templateInstance, int index) {
        // Null for an empty row. With several text items, the first value is returned after a
        // warning.
        List result = getStrings(templateInstance, index);
        return (String) singleResult(result, templateInstance.getTemplate(), index);
    }

    public static List getStrings(SrTemplateInstance templateInstance, int index) {
        // Maps each item at the row to its text value. The row must hold only TextContentItem, or
        // the cast inside transform fails.
        Transformer transformer = new Transformer() {
            public Object transform(Object o) {
                return ((TextContentItem) o).getTextValue();
            }
        };
        return CollectionUtilities.collect(templateInstance.getContent(index), transformer);
    }

    // NUM
    public static Double getDouble(SrTemplateInstance templateInstance, Enum enumValue) {
        return getDouble(templateInstance, enumValue.ordinal());
    }

    public static Double getDouble(SrTemplateInstance templateInstance, int index) {
        // A null Double means either that the row was empty or that its first mapped value was
        // null; the two cases are not told apart here.
        List result = getDoubles(templateInstance, index);
        return (Double) singleResult(result, templateInstance.getTemplate(), index);
    }

    public static List getDoubles(SrTemplateInstance templateInstance, int index) {
        // The row must hold only NumericContentItem, and each item is mapped to its numeric value.
        Transformer transformer = new Transformer() {
            public Object transform(Object o) {
                return ((NumericContentItem) o).getNumericValue();
            }
        };
        return CollectionUtilities.collect(templateInstance.getContent(index), transformer);
    }

    // NUM - MeasurementUnitsCodeSequence
    public static CodeSequence getUnits(SrTemplateInstance templateInstance, int index) {
        // Units of the first numeric item at the row, or null when the row is empty.
        List units = getAllUnits(templateInstance, index);
        return (CodeSequence) singleResult(units, templateInstance.getTemplate(), index);
    }

    public static List getAllUnits(SrTemplateInstance templateInstance, int index) {
        // Maps each item at the row to its measurement units, so the row must hold only
        // NumericContentItem, the same kind getDoubles reads.
        Transformer transformer = new Transformer() {
            public Object transform(Object o) {
                return ((NumericContentItem) o).getMeasurementUnits();
            }
        };
        return CollectionUtilities.collect(templateInstance.getContent(index), transformer);
    }

    // CODE
    public static CodeSequence getCodeSequence(SrTemplateInstance templateInstance, Enum enumValue) {
        return getCodeSequence(templateInstance, enumValue.ordinal());
    }

    public static CodeSequence getCodeSequence(SrTemplateInstance templateInstance, int index) {
        // Coded value of the first code item at the row, or null when the row is empty.
        List result = getCodeSequences(templateInstance, index);
        return (CodeSequence) singleResult(result, templateInstance.getTemplate(), index);
    }

    public static List getCodeSequences(SrTemplateInstance templateInstance, int index) {
        // Each item must be a CodeContentItem. getCode is mapped here, which is a different field
        // from the concept name read by getConceptNames.
        Transformer transformer = new Transformer() {
            public Object transform(Object o) {
                return ((CodeContentItem) o).getCode();
            }
        };
        return CollectionUtilities.collect(templateInstance.getContent(index), transformer);
    }

    // CONCEPT NAME (any value type)
    public static CodeSequence getConceptName(SrTemplateInstance templateInstance, int index) {
        List result = getConceptNames(templateInstance, index);
        return (CodeSequence) singleResult(result, templateInstance.getTemplate(), index);
    }

    public static List getConceptNames(SrTemplateInstance templateInstance, int index) {
        // Casts only to ContentItem, so this works for a row of any value type, unlike the other
        // readers.
        Transformer transformer = new Transformer() {
            public Object transform(Object o) {
                return ((ContentItem) o).getConceptName();
            }
        };
        return CollectionUtilities.collect(templateInstance.getContent(index), transformer);
    }

    // TEMPLATE
    public static TemplateItemDescription template(Enum enumValue, int nestingLevel,
            SrTemplateInclude includeOption, SrTemplate template, ValueMultiplicity valueMultiplicity,
            RequirementType requirementType) {
        // The template builders chain: the enum ordinal becomes the row, a missing relationship
        // becomes null, a missing condition becomes TRUE_ITEM_CONDITION, and the last overload
        // builds a DefaultTemplateItemDescription. Example: template(R.X, 1, INCLUDE, t, ONE,
        // Mandatory) with X at ordinal 3 ends as row 3, level 1, relationship null, condition
        // TRUE_ITEM_CONDITION.
        return template(enumValue.ordinal(), nestingLevel, includeOption, template, valueMultiplicity, requirementType);
    }

    public static TemplateItemDescription template(int templateRow, int nestingLevel,
            SrTemplateInclude includeOption, SrTemplate template, ValueMultiplicity valueMultiplicity,
            RequirementType requirementType) {
        // A null relationship is printed as "(none)" by the description's toString.
        return template(templateRow, nestingLevel, (RelationshipType) null, includeOption, template, valueMultiplicity,
                requirementType);
    }

    public static TemplateItemDescription template(Enum enumValue, int nestingLevel, RelationshipType relationshipType,
            SrTemplateInclude includeOption, SrTemplate template, ValueMultiplicity valueMultiplicity,
            RequirementType requirementType) {
        return template(enumValue.ordinal(), nestingLevel, relationshipType, includeOption, template, valueMultiplicity,
                requirementType);
    }

    public static TemplateItemDescription template(int templateRow, int nestingLevel, RelationshipType relationshipType,
            SrTemplateInclude includeOption, SrTemplate template, ValueMultiplicity valueMultiplicity,
            RequirementType requirementType) {
        // Supplies the condition that accepts every instance.
        return template(templateRow, nestingLevel, relationshipType, includeOption, template, valueMultiplicity,
                requirementType, TRUE_ITEM_CONDITION);
    }

    public static TemplateItemDescription template(Enum enumValue, int nestingLevel, RelationshipType relationshipType,
            SrTemplateInclude includeOption, SrTemplate template, ValueMultiplicity valueMultiplicity,
            RequirementType requirementType, ItemDescriptionCondition condition) {
        return template(enumValue.ordinal(), nestingLevel, relationshipType, includeOption, template, valueMultiplicity,
                requirementType, condition);
    }

    public static TemplateItemDescription template(int templateRow, int nestingLevel, RelationshipType relationshipType,
            SrTemplateInclude includeOption, SrTemplate template, ValueMultiplicity valueMultiplicity,
            RequirementType requirementType, ItemDescriptionCondition condition) {

        // Row comes before nesting level here, matching the constructor's order. The template is
        // held directly, so it must already exist when this is called.
        return new DefaultTemplateItemDescription(templateRow, nestingLevel, relationshipType, valueMultiplicity,
                requirementType, template, condition);
    }

    public static TemplateItemDescription template(Enum enumValue, int nestingLevel, RelationshipType relationshipType,
            SrTemplateInclude includeOption,
            DelayedTemplateItemDescription.SrTemplateDescriptionProvider templateProvider,
            ValueMultiplicity valueMultiplicity, RequirementType requirementType) {
        return template(enumValue.ordinal(), nestingLevel, relationshipType, includeOption, templateProvider,
                valueMultiplicity, requirementType);
    }

    public static TemplateItemDescription template(int templateRow, int nestingLevel, RelationshipType relationshipType,
            SrTemplateInclude includeOption,
            DelayedTemplateItemDescription.SrTemplateDescriptionProvider templateProvider,
            ValueMultiplicity valueMultiplicity, RequirementType requirementType) {

        // Uses a provider, so the template is resolved when getTemplate is called. No overload of
        // this form takes a condition, so it is always TRUE_ITEM_CONDITION.
        return new DelayedTemplateItemDescription(templateRow, nestingLevel, relationshipType, valueMultiplicity,
                requirementType, templateProvider, TRUE_ITEM_CONDITION);
    }

    // ITEM
    public static ItemDescription item(int nestingLevel, int templateRow, ValueType valueType,
            ValueMultiplicity valueMultiplicity, RequirementType requirementType, ItemDescription... childDescriptions) {
        // The item builders chain down to the overload that calls the
        // DefaultContentItemDescription constructor, passing the two leading ints on in the order
        // received. The (List) cast picks the concept-name-list overload, since a bare null would
        // fit both it and the CodeSequence overload. This path passes a null list on, not an empty
        // one.
        return item(nestingLevel, templateRow, valueType, (List) null, valueMultiplicity, requirementType,
                childDescriptions);
    }

    public static ItemDescription item(Enum enumValue, int nestingLevel, ValueType valueType,
            ValueMultiplicity valueMultiplicity, RequirementType requirementType, ItemDescription... childDescriptions) {
        // Passes the ordinal and nestingLevel on as the first and second ints.
        return item(enumValue.ordinal(), nestingLevel, valueType, (List) null, valueMultiplicity, requirementType,
                childDescriptions);
    }

    public static ItemDescription item(Enum enumValue, int nestingLevel, RelationshipType relationshipType,
            ValueType valueType, ValueMultiplicity valueMultiplicity, RequirementType requirementType,
            ItemDescription... childDescriptions) {
        return item(enumValue.ordinal(), nestingLevel, relationshipType, valueType, valueMultiplicity, requirementType,
                childDescriptions);
    }

    public static ItemDescription item(int nestingLevel, int templateRow, RelationshipType relationshipType,
            ValueType valueType, ValueMultiplicity valueMultiplicity, RequirementType requirementType,
            ItemDescription... childDescriptions) {
        // The cast selects the CodeSequence overload, which replaces this null with an empty list.
        return item(nestingLevel, templateRow, relationshipType, valueType, (CodeSequence) null, valueMultiplicity,
                requirementType, childDescriptions);
    }

    public static ItemDescription item(Enum enumValue, int nestingLevel, ValueType valueType, CodeSequence codeSequence,
            ValueMultiplicity valueMultiplicity, RequirementType requirementType, ItemDescription... childDescriptions) {
        return item(enumValue.ordinal(), nestingLevel, valueType, codeSequence, valueMultiplicity, requirementType,
                childDescriptions);
    }

    public static ItemDescription item(int nestingLevel, int templateRow, ValueType valueType, CodeSequence codeSequence,
            ValueMultiplicity valueMultiplicity, RequirementType requirementType, ItemDescription... childDescriptions) {
        // Wraps codeSequence in a one-element list with no null check, unlike the overload that
        // maps null to an empty list.
        return item(nestingLevel, templateRow, valueType,
                CollectionUtilities.finalList(new CodeSequence[] { codeSequence }), valueMultiplicity,
                requirementType, childDescriptions);
    }

    public static ItemDescription item(int nestingLevel, int templateRow, ValueType valueType,
            List conceptNameCodeSequences, ValueMultiplicity valueMultiplicity,
            RequirementType requirementType, ItemDescription... childDescriptions) {
        // Fills in a null relationship and continues to the list-based overload.
        return item(nestingLevel, templateRow, (RelationshipType) null, valueType, conceptNameCodeSequences,
                valueMultiplicity, requirementType, childDescriptions);
    }

    public static ItemDescription item(Enum enumValue, int nestingLevel, RelationshipType relationshipType,
            ValueType valueType, CodeSequence codeSequence, ValueMultiplicity valueMultiplicity,
            RequirementType requirementType, ItemDescription... childDescriptions) {
        return item(enumValue.ordinal(), nestingLevel, relationshipType, valueType, codeSequence, valueMultiplicity,
                requirementType, childDescriptions);
    }

    public static ItemDescription item(int nestingLevel, int templateRow, RelationshipType relationshipType,
            ValueType valueType, CodeSequence codeSequence, ValueMultiplicity valueMultiplicity,
            RequirementType requirementType, ItemDescription... childDescriptions) {
        // Example: a null codeSequence gives an empty list of concept names, and a code C gives
        // the one-element list [C].
        return item(nestingLevel, templateRow, relationshipType, valueType,
                (codeSequence == null) ? CollectionUtilities.finalList()
                        : CollectionUtilities.finalList(new CodeSequence[] { codeSequence }),
                valueMultiplicity, requirementType, childDescriptions);
    }

    public static ItemDescription item(Enum enumValue, int nestingLevel, RelationshipType relationshipType,
            ValueType valueType, List conceptNameCodeSequences, ValueMultiplicity valueMultiplicity,
            RequirementType requirementType, ItemDescription... childDescriptions) {
        return item(enumValue.ordinal(), nestingLevel, relationshipType, valueType, conceptNameCodeSequences,
                valueMultiplicity, requirementType, childDescriptions);
    }

    public static ItemDescription item(int nestingLevel, int templateRow, RelationshipType relationshipType,
            ValueType valueType, List conceptNameCodeSequences, ValueMultiplicity valueMultiplicity,
            RequirementType requirementType, ItemDescription... childDescriptions) {

        // Final builder. The children are wrapped with finalList. Called with no children, Java
        // passes an empty varargs array, not null.
        return new DefaultContentItemDescription(nestingLevel, templateRow, relationshipType, valueType,
                conceptNameCodeSequences, valueMultiplicity, requirementType,
                CollectionUtilities.finalList(childDescriptions), TRUE_ITEM_CONDITION);
    }

    public static ItemDescription item(int nestingLevel, int templateRow, RelationshipType relationshipType,
            ValueType valueType, ContentItemDescriptionMatcher matcher, ValueMultiplicity valueMultiplicity,
            RequirementType requirementType, ItemDescription... childDescriptions) {

        // Concept names are passed as null and the matcher goes to the constructor instead. The
        // condition is always TRUE_ITEM_CONDITION.
        return new DefaultContentItemDescription(nestingLevel, templateRow, relationshipType, valueType, null,
                valueMultiplicity, requirementType, CollectionUtilities.finalList(childDescriptions),
                TRUE_ITEM_CONDITION, matcher);
    }

    private static Object singleResult(List objects, SrTemplate template, int index) {
        // Example: [a, b] for row 3 logs a warning and returns a; [a] returns a; [] returns null.
        // A null result can therefore mean an empty row or a null first value.
        if (objects.isEmpty()) {
            return null;
        }

        if (objects.size() > 1) {
            logSingleResultError(template, index);
        }
        return objects.get(0);
    }

    private static void logSingleResultError(SrTemplate template, int index) {
        // Looks up the description with getItemDescriptions().get(index), treating the row as a
        // list position. A row past the end of that list makes the warning itself throw
        // IndexOutOfBoundsException. The template is printed through its toString.
        DebugManager.getDefault().printWarning("Expected one sub template instance for " + template + " row " + index
                + ": " + template.getItemDescriptions().get(index));
    }
}
