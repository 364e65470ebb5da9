/*
 * Defines the individual calcification template as four flat rows and reads each back as a list.
 * Row 1 holds one or more calcification type codes. Rows 2 to 4 include the linear, area and
 * volume measurement templates, each allowing one or more instances. Codes go through
 * getCodeSequences, and the measurement includes go straight to getSubTemplateInstances on the
 * same row number.
 */
package com.syrobex.datamodels.dicom.srtemplates;

import com.syrobex.datamodels.dicom.CodeSequences;
import com.syrobex.datamodels.dicom.sr.template.DefaultSrTemplate;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateInstance;

import java.util.List;

import static com.syrobex.datamodels.dicom.sr.ValueType.CODE;
import static com.syrobex.datamodels.dicom.sr.template.RequirementType.MandatoryConditional;
import static com.syrobex.datamodels.dicom.sr.template.RequirementType.UserOption;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.SrTemplateInclude.INCLUDE;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.getCodeSequences;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.item;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.template;
import static com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity.ONE_TO_N;
import static com.syrobex.datamodels.dicom.srtemplates.AreaMeasurementTemplate.AreaMeasurement;
import static com.syrobex.datamodels.dicom.srtemplates.LinearMeasurementTemplate.LinearMeasurement;
import static com.syrobex.datamodels.dicom.srtemplates.VolumeMeasurementTemplate.VolumeMeasurement;

/**
 * SR template TID 4009: mammography CAD individual calcification.
 */
public class MammoCadIndividualCalcificationTemplate extends DefaultSrTemplate {

    /**
     * The only instance, since the constructor is private.
     */
    public static final MammoCadIndividualCalcificationTemplate MammoCadIndividualCalcification = new MammoCadIndividualCalcificationTemplate();

    private MammoCadIndividualCalcificationTemplate() {
        // All rows sit at depth 0. Rows 1 to 3 are MandatoryConditional and row 4, volume, is
        // UserOption.
        super("4009", "MammoCadIndividualCalcification",
              item(1, 0, CODE, CodeSequences.CalcificationType, ONE_TO_N, MandatoryConditional),

              template(2, 0, INCLUDE, LinearMeasurement, ONE_TO_N, MandatoryConditional),
              template(3, 0, INCLUDE, AreaMeasurement, ONE_TO_N, MandatoryConditional),
              template(4, 0, INCLUDE, VolumeMeasurement, ONE_TO_N, UserOption)
             );
    }

    /**
     * Calcification types.
     */
    public List getCalcificationTypes(SrTemplateInstance root) {
        // Row 1 is a ONE_TO_N CODE item, so every type code is returned.
        return getCodeSequences(root, 1);
    }

    /**
     * Length measurements of calcification.
     */
    public List getLinearMeasurements(SrTemplateInstance root) {
        // Returns the included linear measurement instances of row 2, not measured values; reading
        // numbers from them goes through the linear measurement template.
        return root.getSubTemplateInstances(2);
    }

    /**
     * Area measurements of calcification.
     */
    public List getAreaMeasurements(SrTemplateInstance root) {
        // Row 3 holds the included area measurement instances.
        return root.getSubTemplateInstances(3);
    }

    /**
     * Volume measurements of calcification.
     */
    public List getVolumeMeasurements(SrTemplateInstance root) {
        // Row 4 is optional, so a calcification may lack volume instances.
        return root.getSubTemplateInstances(4);
    }

}
