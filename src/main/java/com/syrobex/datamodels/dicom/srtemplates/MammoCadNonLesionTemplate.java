/*
 * Describes the structure of one structured-report content tree as a fixed table of rows: a
 * mandatory coded object type, then three optional, repeatable includes of the linear, area and
 * volume measurement templates. A single shared instance is built once. It is read through getters
 * that take the report's SrTemplateInstance, so the template object holds no per-report data in
 * the shown code. Each getter looks up a row by the number the constructor gave it.
 */
package com.syrobex.datamodels.dicom.srtemplates;

import com.syrobex.datamodels.dicom.CodeSequence;
import com.syrobex.datamodels.dicom.CodeSequences;
import com.syrobex.datamodels.dicom.sr.ValueType;
import com.syrobex.datamodels.dicom.sr.template.DefaultSrTemplate;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateInstance;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils;

import java.util.List;

import static com.syrobex.datamodels.dicom.sr.template.RequirementType.Mandatory;
import static com.syrobex.datamodels.dicom.sr.template.RequirementType.UserOption;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.SrTemplateInclude.INCLUDE;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.item;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.template;
import static com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity.ONE;
import static com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity.ONE_TO_N;
import static com.syrobex.datamodels.dicom.srtemplates.AreaMeasurementTemplate.AreaMeasurement;
import static com.syrobex.datamodels.dicom.srtemplates.LinearMeasurementTemplate.LinearMeasurement;
import static com.syrobex.datamodels.dicom.srtemplates.VolumeMeasurementTemplate.VolumeMeasurement;

/**
 * Refer to DICOM standard, Part 16, TID 4012.
 */
public class MammoCadNonLesionTemplate extends DefaultSrTemplate {
    /**
     * Shared instance for callers and for parent templates that include this one; the private
     * constructor keeps it the only one.
     */
    public static final MammoCadNonLesionTemplate MammoCadNonLesion = new MammoCadNonLesionTemplate();

    private MammoCadNonLesionTemplate() {
        // The first argument to item and template is the row number the getters below use, so
        // renumbering a row here means changing its getter too. Rows 2 to 4 are UserOption with
        // ONE_TO_N, so a report may hold several measurements of a kind or none.
        super("4012", "MammoCadNonLesion",
                item(1, 0, ValueType.CODE, CodeSequences.ObjectType, ONE, Mandatory),
                template(2, 0, INCLUDE, LinearMeasurement, ONE_TO_N, UserOption),
                template(3, 0, INCLUDE, AreaMeasurement, ONE_TO_N, UserOption),
                template(4, 0, INCLUDE, VolumeMeasurement, ONE_TO_N, UserOption)
        );
    }

    public CodeSequence getObjectType(final SrTemplateInstance srTemplateInstance) {
        return SrTemplateUtils.getCodeSequence(srTemplateInstance, 1);
    }

    public List<SrTemplateInstance> getLinearMeasurements(final SrTemplateInstance srTemplateInstance) {
        return srTemplateInstance.getSubTemplateInstances(2);
    }

    public List<SrTemplateInstance> getAreaMeasurements(final SrTemplateInstance srTemplateInstance) {
        return srTemplateInstance.getSubTemplateInstances(3);
    }

    public List<SrTemplateInstance> getVolumeMeasurements(final SrTemplateInstance srTemplateInstance) {
        return srTemplateInstance.getSubTemplateInstances(4);
    }

}
