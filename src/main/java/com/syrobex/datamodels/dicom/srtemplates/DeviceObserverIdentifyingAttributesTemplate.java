/*
 * Declares SR template 1004 as six level-0 items that identify a device observer: a mandatory UID,
 * then optional text name, manufacturer, model name, serial number and physical location. It only
 * declares structure and has no getters.
 */
package com.syrobex.datamodels.dicom.srtemplates;

import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.item;

import com.syrobex.datamodels.dicom.CodeSequences;
import com.syrobex.datamodels.dicom.sr.ValueType;
import com.syrobex.datamodels.dicom.sr.template.DefaultSrTemplate;
import com.syrobex.datamodels.dicom.sr.template.RequirementType;
import com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity;

public class DeviceObserverIdentifyingAttributesTemplate extends DefaultSrTemplate {

    public static final DeviceObserverIdentifyingAttributesTemplate DeviceObserverIdentifyingAttributes = new DeviceObserverIdentifyingAttributesTemplate();

    private DeviceObserverIdentifyingAttributesTemplate() {
        // These items pass no RelationshipType, unlike the child items in the other templates, and
        // each allows exactly one value.
        super("1004", "DeviceObserverIdentifyingAttributes",
                item(1, 0, ValueType.UIDREF, CodeSequences.DeviceObserverUid,
                        ValueMultiplicity.ONE, RequirementType.Mandatory),
                item(2, 0, ValueType.TEXT, CodeSequences.DeviceObserverName,
                        ValueMultiplicity.ONE, RequirementType.UserOption),
                item(3, 0, ValueType.TEXT, CodeSequences.DeviceObserverManufacturer,
                        ValueMultiplicity.ONE, RequirementType.UserOption),
                item(4, 0, ValueType.TEXT, CodeSequences.DeviceObserverModelName,
                        ValueMultiplicity.ONE, RequirementType.UserOption),
                item(5, 0, ValueType.TEXT, CodeSequences.DeviceObserverSerialNumber,
                        ValueMultiplicity.ONE, RequirementType.UserOption),
                item(6, 0, ValueType.TEXT, CodeSequences.DeviceObserverPhysicalLocation,
                        ValueMultiplicity.ONE, RequirementType.UserOption));
    }

}
