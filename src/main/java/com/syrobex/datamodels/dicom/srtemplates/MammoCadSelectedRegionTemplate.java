/*
 * Describes a selected-region subtree as a table of rows: a mandatory free-text description, then
 * optional, repeatable includes of the linear, area and volume measurement templates. It matches
 * the non-lesion template in rows 2 to 4 and differs only in that row 1 holds TEXT instead of
 * CODE. One shared instance answers queries against any report instance passed to its getters,
 * addressing rows by the numbers set in the constructor.
 */
package com.syrobex.datamodels.dicom.srtemplates;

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
 * Refer to DICOM standard, Part 16, TID 4013.
 */
public class MammoCadSelectedRegionTemplate extends DefaultSrTemplate {
    public static final MammoCadSelectedRegionTemplate MammoCadSelectedRegion = new MammoCadSelectedRegionTemplate();

    private MammoCadSelectedRegionTemplate() {
        // Row 1 is declared ValueType.TEXT, which is why its getter reads a String instead of a
        // CodeSequence; changing the type here would need the getter changed to match.
        super("4013", "MammoCadSelectedRegion",
                item(1, 0, ValueType.TEXT, CodeSequences.SelectedRegionDescription, ONE, Mandatory),
                template(2, 0, INCLUDE, LinearMeasurement, ONE_TO_N, UserOption),
                template(3, 0, INCLUDE, AreaMeasurement, ONE_TO_N, UserOption),
                template(4, 0, INCLUDE, VolumeMeasurement, ONE_TO_N, UserOption)
        );
    }

    public String getSelectedRegionDescription(final SrTemplateInstance srTemplateInstance) {
        return SrTemplateUtils.getString(srTemplateInstance, 1);
    }

    /**
     * Rows 2, 3 and 4 share the same shape, each returning every included instance of its
     * measurement template in a list.
     */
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
