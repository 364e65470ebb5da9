package com.syrobex.worklistservice.lib;

import DataModels.SearchFramework.OperandLookup;
import DataModels.SearchFramework.Term;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.datamodels.worklistcommon.util.NamedModelProperty;

import java.util.Date;

/**
 * Looks the attributes of a match up in a scheduled procedure step, by property name. Dates and
 * numbers give the strings that Term makes of them, so they compare in order.
 */
public class WorklistOperandLookup implements OperandLookup {

    public static final WorklistOperandLookup WORKLIST_OPERAND_LOOKUP =
            new WorklistOperandLookup(WorklistScheduledProcedureStep.ScheduledProcedureStepProperty.class);

    private final Class mPropertyClass;

    public WorklistOperandLookup(Class propertyClass) {
        mPropertyClass = propertyClass;
    }

    public boolean isSupportedAttribute(String attribute) {
        return NamedModelProperty.getByName(mPropertyClass, attribute) != null;
    }

    public boolean isSupportedValue(String attribute, String value) {
        return true;
    }

    public String lookupValue(String attribute, String value) {
        return value;
    }

    public String lookupAttribute(String attribute, Object subject) {
        ModelProperty property = NamedModelProperty.getByName(mPropertyClass, attribute);
        Object value = ((DataModel) subject).getProperty(property);
        if (value instanceof Date) {
            return Term.getValueFromDate((Date) value);
        } else if (value instanceof Long || value instanceof Integer) {
            return Term.getValueFromLong(((Number) value).longValue());
        }
        return value == null ? null : value.toString();
    }
}
