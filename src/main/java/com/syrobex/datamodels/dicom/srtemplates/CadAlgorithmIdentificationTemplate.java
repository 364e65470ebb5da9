/*
 * Identifies an algorithm with a shared template of three flat TEXT items, all at depth 0: a
 * mandatory name (item 1), a mandatory version (item 2) and optional parameters that may repeat
 * (item 3). The getters read those items by number through SrTemplateUtils, and
 * toString(SrTemplateInstance) joins all three into one line for display.
 */
package com.syrobex.datamodels.dicom.srtemplates;

import static com.syrobex.datamodels.dicom.CodeSequences.AlgorithmName;
import static com.syrobex.datamodels.dicom.CodeSequences.AlgorithmParameters;
import static com.syrobex.datamodels.dicom.CodeSequences.AlgorithmVersion;
import static com.syrobex.datamodels.dicom.sr.template.RequirementType.Mandatory;
import static com.syrobex.datamodels.dicom.sr.template.RequirementType.UserOption;
import static com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils.item;
import static com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity.ONE;
import static com.syrobex.datamodels.dicom.sr.template.ValueMultiplicity.ONE_TO_N;

import com.syrobex.datamodels.dicom.sr.ValueType;
import com.syrobex.datamodels.dicom.sr.template.DefaultSrTemplate;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateInstance;
import com.syrobex.datamodels.dicom.sr.template.SrTemplateUtils;

import java.util.List;

public class CadAlgorithmIdentificationTemplate extends DefaultSrTemplate {

    public static final CadAlgorithmIdentificationTemplate CadAlgorithmIdentification = new CadAlgorithmIdentificationTemplate();

    private CadAlgorithmIdentificationTemplate() {
        super("4019", "CadAlgorithmIdentification",
                item(1, 0, ValueType.TEXT, AlgorithmName, ONE, Mandatory),
                item(2, 0, ValueType.TEXT, AlgorithmVersion, ONE, Mandatory),
                item(3, 0, ValueType.TEXT, AlgorithmParameters, ONE_TO_N, UserOption));
    }

    public String getName(SrTemplateInstance instance) {
        return SrTemplateUtils.getString(instance, 1);
    }

    public String getVersion(SrTemplateInstance instance) {
        return SrTemplateUtils.getString(instance, 2);
    }

    /**
     * Returns a raw List because item 3 allows one to many values; toString casts it to
     * List<String>.
     */
    public List getParameters(SrTemplateInstance instance) {
        return SrTemplateUtils.getStrings(instance, 3);
    }

    /**
     * Overloads Object.toString rather than overriding it. With name N, version V and parameters a
     * and b, it yields "Algorithm Name = N - Algorithm Version = V - Algorithm Parameters = ab",
     * because each parameter is appended directly after the previous one.
     */
    public String toString(SrTemplateInstance instance) {
        StringBuilder builder = new StringBuilder()
                .append("Algorithm Name = ").append(getName(instance))
                .append(" - ")
                .append("Algorithm Version = ").append(getVersion(instance))
                .append(" - ")
                .append("Algorithm Parameters = ");
        for (String s : (List<String>)getParameters(instance)) {
            builder.append(s);
        }
        return builder.toString();
    }
}
