/*
 * Lists the identifying attributes of a person observer as four depth-0 rows: a person-name value,
 * an organization-name text, and two codes for the organizational role and the procedure role.
 */
package com.syrobex.datamodels.dicom.srtemplates;

import com.syrobex.datamodels.dicom.CodeSequences;
import com.syrobex.datamodels.dicom.sr.ValueType;
import com.syrobex.datamodels.dicom.sr.template.DefaultSrTemplate;
import com.syrobex.datamodels.dicom.sr.template.RequirementType;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils;
import com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity;

public class PersonObserverIdentifyingAttributesTemplate extends DefaultSrTemplate {
    public static final PersonObserverIdentifyingAttributesTemplate PersonObserverIdentifyingAttributes = new PersonObserverIdentifyingAttributesTemplate();

    private PersonObserverIdentifyingAttributesTemplate() {
        // Only the name row is Mandatory, and the other three are UserOption. These calls use the
        // item overload without a relationship type, unlike the entries in
        // ObserverContextTemplate, which pass HAS_OBS_CONTEXT.
        super("1003", "PersonObserverIdentifyingAttributes",
                SrTemplateUtils.item(1, 0, ValueType.PNAME, CodeSequences.PersonObserverName, ValueMultiplicity.ONE,
                        RequirementType.Mandatory),
                SrTemplateUtils.item(2, 0, ValueType.TEXT, CodeSequences.OrganizationName, ValueMultiplicity.ONE,
                        RequirementType.UserOption),
                SrTemplateUtils.item(3, 0, ValueType.CODE, CodeSequences.ObserverOrganizationalRole,
                        ValueMultiplicity.ONE, RequirementType.UserOption),
                SrTemplateUtils.item(4, 0, ValueType.CODE, CodeSequences.ObserverProcedureRole, ValueMultiplicity.ONE,
                        RequirementType.UserOption));
    }
}
