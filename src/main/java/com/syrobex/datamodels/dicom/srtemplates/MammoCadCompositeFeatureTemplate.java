/*
 * Defines SR template 4004 as one CODE root row, Row.Type. Its children are a mandatory rendering
 * intent, an optional tracking identifier, the included 4005 body, nested composite features,
 * single-image findings and an observation context. Rows are named by the Row enum, whose ordinal
 * is the row number, and the getters read an SrTemplateInstance using those same constants.
 * Row.Features includes this template again, so composite features can nest inside one another,
 * with the self-reference supplied through recurse().
 */
package com.syrobex.datamodels.dicom.srtemplates;

import com.syrobex.datamodels.dicom.CodeSequence;
import com.syrobex.datamodels.dicom.CodeSequences;
import com.syrobex.datamodels.dicom.sr.RelationshipType;
import com.syrobex.datamodels.dicom.sr.ValueType;
import com.syrobex.datamodels.dicom.sr.template.DefaultSrTemplate;
import com.syrobex.datamodels.dicom.sr.template.DelayedTemplateItemDescription.SrTemplateDescriptionProvider;
import com.syrobex.datamodels.dicom.sr.template.RequirementType;
import com.syrobex.datamodels.dicom.sr.template.SrTemplate;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateInstance;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.SrTemplateInclude;
import com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity;

import java.util.List;

import static com.syrobex.datamodels.dicom.CodeSequences.*;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.*;
import static com.syrobex.datamodels.dicom.srtemplates.CadObservationContextTemplate.CadObservationContext;
import static com.syrobex.datamodels.dicom.srtemplates.MammoCadCompositeFeatureBodyTemplate.MammoCadCompositeFeatureBody;
import static com.syrobex.datamodels.dicom.srtemplates.MammoCadSingleImageFindingTemplate.MammoCadSingleImageFinding;

/**
 * Template 4004
 */
public class MammoCadCompositeFeatureTemplate extends DefaultSrTemplate {

    /**
     * The constants are passed directly to item and template, and their ordinal() is used where an
     * int row number is needed; adding or reordering constants renumbers every later row.
     */
    public static enum Row {
        // placeholder so that each row's ordinal matches its row number
        unused,
        Type,
        Intent,
        Tracking,
        Body,
        Features,
        Findings,
        Context
    }

    /**
     * Private so that MammoCadCompositeFeature is the only instance, and it is the one that
     * recurse() hands back.
     */
    private MammoCadCompositeFeatureTemplate() {
        super("4004", "MammoCadCompositeFeature",
                item(Row.Type, 0, ValueType.CODE, CompositeFeature, ValueMultiplicity.ONE, RequirementType.Mandatory,
                        item(Row.Intent, 1, RelationshipType.HAS_CONCEPT_MOD, ValueType.CODE, CodeSequences.RenderingIntent, ValueMultiplicity.ONE, RequirementType.Mandatory),
                        item(Row.Tracking, 1, RelationshipType.HAS_OBS_CONTEXT, ValueType.TEXT, TrackingIdentifier, ValueMultiplicity.ONE, RequirementType.UserOption),
                        template(Row.Body, 1, RelationshipType.HAS_PROPERTIES, SrTemplateInclude.INCLUDE, MammoCadCompositeFeatureBody, ValueMultiplicity.ONE, RequirementType.Mandatory),
                        template(Row.Features, 1, RelationshipType.INFERRED_FROM, SrTemplateInclude.INCLUDE, recurse(), ValueMultiplicity.ONE_TO_N, RequirementType.MandatoryConditional),
                        template(Row.Findings, 1, RelationshipType.INFERRED_FROM, SrTemplateInclude.INCLUDE, MammoCadSingleImageFinding, ValueMultiplicity.ONE_TO_N, RequirementType.MandatoryConditional),
                        template(Row.Context, 1, RelationshipType.HAS_OBS_CONTEXT, SrTemplateInclude.INCLUDE, CadObservationContext, ValueMultiplicity.ONE, RequirementType.MandatoryConditional)
                )
        );
    }

    /**
     * Reads the root row; getRenderingIntent below uses the same helper on its child row,
     * Row.Intent.
     */
    public CodeSequence getCompositeFeatureType(SrTemplateInstance instance) {
        return getCodeSequence(instance, Row.Type);
    }

    public CodeSequence getRenderingIntent(SrTemplateInstance instance) {
        return getCodeSequence(instance, Row.Intent);
    }

    /**
     * Returns the included 4005 instance; read its values with MammoCadCompositeFeatureBody's
     * getters.
     */
    public SrTemplateInstance getCompositeFeatureBody(SrTemplateInstance instance) {
        return getSubTemplateInstance(instance, Row.Body);
    }

    /**
     * getSubTemplateInstances takes an int, so ordinal() is passed; with the placeholder in place,
     * Row.Features gives 5. Each element is itself a 4004 instance and can be read with these same
     * getters.
     */
    @SuppressWarnings("unchecked")
    public List<SrTemplateInstance> getCompositeFeatures(SrTemplateInstance instance) {
        return instance.getSubTemplateInstances(Row.Features.ordinal());
    }

    /**
     * Row.Findings gives ordinal 6; the elements are MammoCadSingleImageFinding instances.
     */
    @SuppressWarnings("unchecked")
    public List<SrTemplateInstance> getSingleImageFindings(SrTemplateInstance instance) {
        return instance.getSubTemplateInstances(Row.Findings.ordinal());
    }

    public SrTemplateInstance getObservationContext(SrTemplateInstance instance) {
        return getSubTemplateInstance(instance, Row.Context);
    }

    // Resolved lazily because the template includes itself
    private static SrTemplateDescriptionProvider recurse() {
        // The static field below is still null while the constructor runs, so referring to it
        // directly inside the constructor would store null. The anonymous provider reads the field
        // only when getSrTemplateDescription is called, which happens after initialization has
        // assigned it.
        return new SrTemplateDescriptionProvider() {
            @Override
            public SrTemplate getSrTemplateDescription() {
                return MammoCadCompositeFeature;
            }
        };
    }

    /**
     * Assigned only after the constructor returns, which is why the Features row reaches this
     * field through recurse() and not directly.
     */
    public static final MammoCadCompositeFeatureTemplate MammoCadCompositeFeature = new MammoCadCompositeFeatureTemplate();

}
