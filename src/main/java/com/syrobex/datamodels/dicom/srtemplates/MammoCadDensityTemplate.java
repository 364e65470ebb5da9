/*
 * Describes SR template 4011 as six top-level rows: three coded descriptors (density, shape,
 * margins) followed by included linear, area and volume measurement templates. Getters read each
 * row from a filled-in SrTemplateInstance by its row number, and those numbers must match the ones
 * in the constructor. Every row except the volume measurements is MandatoryConditional.
 */
package com.syrobex.datamodels.dicom.srtemplates;

import com.syrobex.datamodels.dicom.CodeSequence;
import com.syrobex.datamodels.dicom.sr.ValueType;
import com.syrobex.datamodels.dicom.sr.template.DefaultSrTemplate;
import com.syrobex.datamodels.dicom.sr.template.RequirementType;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateInstance;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.SrTemplateInclude;
import com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity;

import java.util.List;

import static com.syrobex.datamodels.dicom.CodeSequences.*;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.*;
import static com.syrobex.datamodels.dicom.srtemplates.AreaMeasurementTemplate.AreaMeasurement;
import static com.syrobex.datamodels.dicom.srtemplates.LinearMeasurementTemplate.LinearMeasurement;
import static com.syrobex.datamodels.dicom.srtemplates.VolumeMeasurementTemplate.VolumeMeasurement;

/**
 * Template 4011
 */
public class MammoCadDensityTemplate extends DefaultSrTemplate {

    /**
     * Every row passes 0 as its second argument, so nothing is nested; the three template rows
     * include other templates' content through their shared static instances.
     */
    private MammoCadDensityTemplate() {
        super("4011", "MammoCadDensity",
                item(1, 0, ValueType.CODE, LesionDensity, ValueMultiplicity.ONE, RequirementType.MandatoryConditional),
                item(2, 0, ValueType.CODE, Shape, ValueMultiplicity.ONE, RequirementType.MandatoryConditional),
                item(3, 0, ValueType.CODE, Margins, ValueMultiplicity.ONE_TO_N, RequirementType.MandatoryConditional),
                template(4, 0, SrTemplateInclude.INCLUDE, LinearMeasurement, ValueMultiplicity.ONE_TO_N, RequirementType.MandatoryConditional),
                template(5, 0, SrTemplateInclude.INCLUDE, AreaMeasurement, ValueMultiplicity.ONE_TO_N, RequirementType.MandatoryConditional),
                template(6, 0, SrTemplateInclude.INCLUDE, VolumeMeasurement, ValueMultiplicity.ONE_TO_N, RequirementType.UserOption)
        );
    }

    public CodeSequence getLesionDensity(SrTemplateInstance instance) {
        return getCodeSequence(instance, 1);
    }

    public CodeSequence getShape(SrTemplateInstance instance) {
        return getCodeSequence(instance, 2);
    }

    /**
     * Row 3 allows ONE_TO_N codes, so a raw List from getCodeSequences is returned, rather than
     * the single CodeSequence returned for rows 1 and 2.
     */
    public List getMargins(SrTemplateInstance instance) {
        return getCodeSequences(instance, 3);
    }

    /**
     * Rows 4 to 6 return the included measurement instances, which are read with each measurement
     * template's own getters; the annotation covers the unchecked conversion to a typed List.
     */
    @SuppressWarnings("unchecked")
    public List<SrTemplateInstance> getLinearMeasurements(SrTemplateInstance instance) {
        return instance.getSubTemplateInstances(4);
    }

    @SuppressWarnings("unchecked")
    public List<SrTemplateInstance> getAreaMeasurements(SrTemplateInstance instance) {
        return instance.getSubTemplateInstances(5);
    }

    @SuppressWarnings("unchecked")
    public List<SrTemplateInstance> getVolumeMeasurements(SrTemplateInstance instance) {
        return instance.getSubTemplateInstances(6);
    }

    /**
     * The single shared instance, since the constructor is private; other templates reach this
     * template only through this field.
     */
    public static final MammoCadDensityTemplate MammoCadDensity = new MammoCadDensityTemplate();

}
