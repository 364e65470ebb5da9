/*
 * lookupAttribute climbs from the subject through getParent (scheduled step, requested procedure,
 * order; or transcriptionist step, procedure, order metadata, item), and at each level findValue
 * tries the model's own property, then the models and lists it holds; the first level that finds
 * the attribute answers. The model just left is passed up so its parent does not answer from the
 * list that holds it. Lists are flattened to strings and joined with Operator.joinOperand, single
 * values go through toString. isSupportedAttribute checks the constructor's property classes,
 * whereas lookup matches property names on the models themselves.
 */
package com.syrobex.worklistservice.lib;

import DataModels.SearchFramework.OperandLookup;
import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistOrderMetadata;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistProcedure;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistProcedureStep;
import com.syrobex.datamodels.worklist.WorklistAudioInfo;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistPatient;
import com.syrobex.datamodels.worklist.WorklistRequestedProcedure;
import com.syrobex.datamodels.worklist.WorklistScheduledProcedureStep;
import com.syrobex.datamodels.worklist.WorklistUser;
import com.syrobex.datamodels.worklistcommon.util.NamedModelProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Looks the attributes of a match up by property name: in the subject, else in the nearest model
 * above it (a step's procedure, the procedure's order) or held by one (the procedure's audio
 * infos, the order's patient). Dates and numbers give the strings that Term makes of them, so they
 * compare in order; a user gives its user name; the values of a list, or of several held models,
 * are joined into a list operand.
 */
public class WorklistOperandLookup implements OperandLookup {

    /**
     * Supports attributes named by the properties of scheduled steps, requested procedures, audio
     * infos, orders and patients.
     */
    public static final WorklistOperandLookup WORKLIST_OPERAND_LOOKUP = new WorklistOperandLookup(
            WorklistScheduledProcedureStep.ScheduledProcedureStepProperty.class,
            WorklistRequestedProcedure.RequestedProcedureProperty.class, WorklistAudioInfo.AudioInfoProperty.class,
            WorklistOrder.OrderProperty.class, WorklistPatient.PatientProperty.class);

    /**
     * A sentinel distinct from null, since a property holding null still counts as found and ends
     * the climb.
     */
    private static final Object NOT_FOUND = new Object();

    private final Class[] mPropertyClasses;

    public WorklistOperandLookup(Class... propertyClasses) {
        mPropertyClasses = propertyClasses;
    }

    public boolean isSupportedAttribute(String attribute) {
        for (int i = 0; i < mPropertyClasses.length; i++) {
            // An attribute is supported when any one of the given property classes names it.
            if (NamedModelProperty.getByName(mPropertyClasses[i], attribute) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every value is accepted and passed on unchanged.
     */
    public boolean isSupportedValue(String attribute, String value) {
        return true;
    }

    public String lookupValue(String attribute, String value) {
        return value;
    }

    public String lookupAttribute(String attribute, Object subject) {
        DataModel child = null;
        // The subject must be a DataModel or the cast fails; a null subject gives null.
        for (DataModel model = (DataModel) subject; model != null; model = getParent(model)) {
            Object value = findValue(model, attribute, child);
            if (value != NOT_FOUND) {
                if (value instanceof Collection) {
                    List strings = new ArrayList();
                    addStrings((Collection) value, strings);
                    // Example: a procedure holding two audio infos whose attribute values are "a"
                    // and "b" gives Operator.joinOperand of ["a", "b"].
                    return Operator.joinOperand(strings);
                }
                return toString(value);
            }
            // Remembered so the parent skips the collection holding this model.
            child = model;
        }
        return null;
    }

    /**
     * The model's value of the attribute, else the value of the model it holds or the list of
     * values of the models a list of it holds (not the list that holds the child we came from).
     */
    private static Object findValue(DataModel model, String attribute, DataModel child) {
        // The model's own property wins over anything it holds.
        ModelProperty property = getProperty(model, attribute);
        if (property != null) {
            return model.getProperty(property);
        }
        // The first held model or list, in property order, that yields a value wins.
        for (Iterator it = model.getProperties().iterator(); it.hasNext();) {
            Object held = model.getProperty((ModelProperty) it.next());
            if (held instanceof DataModel) {
                ModelProperty heldProperty = getProperty((DataModel) held, attribute);
                if (heldProperty != null) {
                    return ((DataModel) held).getProperty(heldProperty);
                }
            } else if (held instanceof Collection && !containsIdentical((Collection) held, child)) {
                List values = new ArrayList();
                for (Iterator i = ((Collection) held).iterator(); i.hasNext();) {
                    Object item = i.next();
                    ModelProperty itemProperty = item instanceof DataModel ? getProperty((DataModel) item, attribute) : null;
                    if (itemProperty != null) {
                        values.add(((DataModel) item).getProperty(itemProperty));
                    }
                }
                // A list whose items all lack the attribute does not stop the search through the
                // remaining properties.
                if (!values.isEmpty()) {
                    return values;
                }
            }
        }
        return NOT_FOUND;
    }

    private static ModelProperty getProperty(DataModel model, String attribute) {
        for (Iterator it = model.getProperties().iterator(); it.hasNext();) {
            ModelProperty property = (ModelProperty) it.next();
            // Names must match exactly, case included.
            if (property.getName().equals(attribute)) {
                return property;
            }
        }
        return null;
    }

    private static boolean containsIdentical(Collection items, Object item) {
        for (Iterator it = items.iterator(); it.hasNext();) {
            if (it.next() == item) {
                return true;
            }
        }
        return false;
    }

    /**
     * The climb ends at any other model type or when a getter returns null.
     */
    private static DataModel getParent(DataModel model) {
        if (model instanceof WorklistScheduledProcedureStep) {
            return ((WorklistScheduledProcedureStep) model).getRequestedProcedure();
        } else if (model instanceof WorklistRequestedProcedure) {
            return ((WorklistRequestedProcedure) model).getOrder();
        } else if (model instanceof TranscriptionistWorklistProcedureStep) {
            return ((TranscriptionistWorklistProcedureStep) model).getProcedure();
        } else if (model instanceof TranscriptionistWorklistProcedure) {
            return ((TranscriptionistWorklistProcedure) model).getOrderMetadata();
        } else if (model instanceof TranscriptionistOrderMetadata) {
            return ((TranscriptionistOrderMetadata) model).getItem();
        }
        return null;
    }

    private static void addStrings(Collection values, List strings) {
        for (Iterator it = values.iterator(); it.hasNext();) {
            Object value = it.next();
            // Nested lists are flattened recursively and null values dropped.
            if (value instanceof Collection) {
                addStrings((Collection) value, strings);
            } else if (value != null) {
                strings.add(toString(value));
            }
        }
    }

    private static String toString(Object value) {
        if (value instanceof Date) {
            // Dates, Longs and Integers take Term's string form so they compare like search terms;
            // other numbers use toString.
            return Term.getValueFromDate((Date) value);
        } else if (value instanceof Long || value instanceof Integer) {
            return Term.getValueFromLong(((Number) value).longValue());
        } else if (value instanceof WorklistUser) {
            return ((WorklistUser) value).getUsername();
        }
        return value == null ? null : value.toString();
    }
}
