/*
 * Declares the structure of SR template 4020 as one image item at level 0 with acquisition-context
 * and concept-modifier children, and reads values back from a filled instance. The constructor
 * builds the item tree, using constants of the nested Row enum as row identifiers. Each getter
 * passes that same constant's ordinal to SrTemplateUtils, so the tree and the getters share one
 * numbering. Only one instance exists, the public constant, because the constructor is private.
 * Callers pass an SrTemplateInstance that holds content for this template, and the getters read
 * rows from it.
 */
package com.syrobex.datamodels.dicom.srtemplates;

import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.item;
import static com.syrobex.datamodels.dicom.srtemplates.CadImageLibraryEntryTemplate.Row.*;

import com.syrobex.datamodels.dicom.CodeSequence;
import com.syrobex.datamodels.dicom.CodeSequences;
import com.syrobex.datamodels.dicom.ReferencedImageIdentifier;
import com.syrobex.datamodels.dicom.sr.RelationshipType;
import com.syrobex.datamodels.dicom.sr.ValueType;
import com.syrobex.datamodels.dicom.sr.template.DefaultSrTemplate;
import com.syrobex.datamodels.dicom.sr.template.RequirementType;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateInstance;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils;
import com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity;

import java.util.List;

/**
 * The second argument of each item call is the nesting level: 0 for the image, 1 for its direct
 * children, 2 for items under a level-1 item. Mandatory and conditional flags and multiplicities
 * come from DefaultSrTemplate's handling of RequirementType and ValueMultiplicity.
 */
public class CadImageLibraryEntryTemplate extends DefaultSrTemplate {

    /**
     * Shared single definition; getters hold no state, so one instance can serve any number of
     * SrTemplateInstance objects.
     */
    public static final CadImageLibraryEntryTemplate CadImageLibraryEntry = new CadImageLibraryEntryTemplate();

    private CadImageLibraryEntryTemplate() {
        // ImageViewModifier (level 2, under ImageView) and ImageViewModifier2 (level 1, directly
        // under the image) use the same CodeSequences.ImageViewModifier concept, so a modifier is
        // described in either place. The two positioner angles are UserOptionConditional; every
        // other child is MandatoryConditional.
        super("4020", "CadImageLibraryEntry",
                item(IMAGE, 0, ValueType.IMAGE, ValueMultiplicity.ONE, RequirementType.Mandatory,
                        item(ImageLaterality, 1, RelationshipType.HAS_ACQ_CONTEXT, ValueType.CODE,
                                CodeSequences.ImageLaterality, ValueMultiplicity.ONE,
                                RequirementType.MandatoryConditional),
                        item(ImageView, 1, RelationshipType.HAS_ACQ_CONTEXT, ValueType.CODE,
                                CodeSequences.ImageView, ValueMultiplicity.ONE, RequirementType.MandatoryConditional,
                                item(ImageViewModifier, 2, RelationshipType.HAS_CONCEPT_MOD, ValueType.CODE,
                                        CodeSequences.ImageViewModifier, ValueMultiplicity.ONE_TO_N,
                                        RequirementType.MandatoryConditional)),
                        item(ImageViewModifier2, 1, RelationshipType.HAS_CONCEPT_MOD, ValueType.CODE,
                                CodeSequences.ImageViewModifier, ValueMultiplicity.ONE_TO_N,
                                RequirementType.MandatoryConditional),
                        item(PatientOrientationRow, 1, RelationshipType.HAS_ACQ_CONTEXT, ValueType.TEXT,
                                CodeSequences.PatientOrientationRow, ValueMultiplicity.ONE,
                                RequirementType.MandatoryConditional),
                        item(PatientOrientationColumn, 1, RelationshipType.HAS_ACQ_CONTEXT, ValueType.TEXT,
                                CodeSequences.PatientOrientationColumn, ValueMultiplicity.ONE,
                                RequirementType.MandatoryConditional),
                        item(StudyDate, 1, RelationshipType.HAS_ACQ_CONTEXT, ValueType.DATE,
                                CodeSequences.StudyDate, ValueMultiplicity.ONE, RequirementType.MandatoryConditional),
                        item(StudyTime, 1, RelationshipType.HAS_ACQ_CONTEXT, ValueType.TIME,
                                CodeSequences.StudyTime, ValueMultiplicity.ONE, RequirementType.MandatoryConditional),
                        item(ContentDate, 1, RelationshipType.HAS_ACQ_CONTEXT, ValueType.DATE,
                                CodeSequences.ContentDate, ValueMultiplicity.ONE, RequirementType.MandatoryConditional),
                        item(ContentTime, 1, RelationshipType.HAS_ACQ_CONTEXT, ValueType.TIME,
                                CodeSequences.ContentTime, ValueMultiplicity.ONE, RequirementType.MandatoryConditional),
                        item(HorizontalPixelSpacing, 1, RelationshipType.HAS_ACQ_CONTEXT, ValueType.NUM,
                                CodeSequences.HorizontalPixelSpacing, ValueMultiplicity.ONE,
                                RequirementType.MandatoryConditional),
                        item(VerticalPixelSpacing, 1, RelationshipType.HAS_ACQ_CONTEXT, ValueType.NUM,
                                CodeSequences.VerticalPixelSpacing, ValueMultiplicity.ONE,
                                RequirementType.MandatoryConditional),
                        item(PositionerPrimaryAngle, 1, RelationshipType.HAS_ACQ_CONTEXT, ValueType.NUM,
                                CodeSequences.PositionerPrimaryAngle, ValueMultiplicity.ONE,
                                RequirementType.UserOptionConditional),
                        item(PositionerSecondaryAngle, 1, RelationshipType.HAS_ACQ_CONTEXT, ValueType.NUM,
                                CodeSequences.PositionerSecondaryAngle, ValueMultiplicity.ONE,
                                RequirementType.UserOptionConditional)));
    }

    /**
     * Reads the IMAGE row, ordinal 1, the level-0 item of value type IMAGE.
     */
    public ReferencedImageIdentifier getReferencedImageIdentifier(SrTemplateInstance instance) {
        return SrTemplateUtils.getReferencedImageIdentifier(instance, IMAGE.ordinal());
    }

    /**
     * Row ImageLaterality has ordinal 2; the result is whatever SrTemplateUtils.getCodeSequence
     * returns for that row of the instance.
     */
    public CodeSequence getImageLaterality(SrTemplateInstance instance) {
        return SrTemplateUtils.getCodeSequence(instance, ImageLaterality.ordinal());
    }

    public CodeSequence getImageView(SrTemplateInstance instance) {
        return SrTemplateUtils.getCodeSequence(instance, ImageView.ordinal());
    }

    /**
     * Returns the image view modifiers nested under the image view item or, if there are none,
     * the modifiers placed directly under the image item.
     */
    public List getImageViewModifiers(SrTemplateInstance instance) {
        // First looks for modifiers nested under the image view (ordinal 4). With a null or empty
        // result it falls back to the modifiers placed directly under the image (ordinal 5), so a
        // nested list that is present and non-empty is always preferred.
        List codeSequences = SrTemplateUtils.getCodeSequences(instance, ImageViewModifier.ordinal());
        if (codeSequences != null && !codeSequences.isEmpty()) {
            return codeSequences;
        } else {
            // The fallback result is returned as is, so it can itself be null or empty when
            // neither position holds modifiers.
            return SrTemplateUtils.getCodeSequences(instance, ImageViewModifier2.ordinal());
        }
    }

    /**
     * Patient orientation rows are TEXT items and are read as strings.
     */
    public String getPatientOrientationRow(SrTemplateInstance instance) {
        return SrTemplateUtils.getString(instance, PatientOrientationRow.ordinal());
    }

    public String getPatientOrientationColumn(SrTemplateInstance instance) {
        return SrTemplateUtils.getString(instance, PatientOrientationColumn.ordinal());
    }

    /**
     * Study and content dates and times are DATE and TIME items, but these getters return them as
     * the strings SrTemplateUtils.getString gives, without parsing.
     */
    public String getStudyDate(SrTemplateInstance instance) {
        return SrTemplateUtils.getString(instance, StudyDate.ordinal());
    }

    public String getStudyTime(SrTemplateInstance instance) {
        return SrTemplateUtils.getString(instance, StudyTime.ordinal());
    }

    public String getContentDate(SrTemplateInstance instance) {
        return SrTemplateUtils.getString(instance, ContentDate.ordinal());
    }

    public String getContentTime(SrTemplateInstance instance) {
        return SrTemplateUtils.getString(instance, ContentTime.ordinal());
    }

    /**
     * Pixel spacings and positioner angles are NUM items and are read as Double; the boxed type
     * leaves room for a null result.
     */
    public Double getHorizontalPixelSpacing(SrTemplateInstance instance) {
        return SrTemplateUtils.getDouble(instance, HorizontalPixelSpacing.ordinal());
    }

    public Double getVerticalPixelSpacing(SrTemplateInstance instance) {
        return SrTemplateUtils.getDouble(instance, VerticalPixelSpacing.ordinal());
    }

    public Double getPositionerPrimaryAngle(SrTemplateInstance instance) {
        return SrTemplateUtils.getDouble(instance, PositionerPrimaryAngle.ordinal());
    }

    public Double getPositionerSecondaryAngle(SrTemplateInstance instance) {
        return SrTemplateUtils.getDouble(instance, PositionerSecondaryAngle.ordinal());
    }

    /**
     * Ordinals of these constants are the row numbers used by the constructor and the getters, so
     * reordering, inserting or removing a constant renumbers rows.
     */
    public enum Row {
        /**
         * unused takes ordinal 0 so that IMAGE gets ordinal 1, the same numbering the other
         * templates write as literal integers starting at 1.
         */
        unused, IMAGE, ImageLaterality, ImageView, ImageViewModifier, ImageViewModifier2,
        PatientOrientationRow, PatientOrientationColumn, StudyDate, StudyTime, ContentDate, ContentTime,
        HorizontalPixelSpacing, VerticalPixelSpacing, PositionerPrimaryAngle, PositionerSecondaryAngle;
    }

}
