package com.syrobex.lib.desktoputilities.util.extractors;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.apache.commons.lang.WordUtils;

/**
 * Helpers of the worklist column extractors.
 */
public class ExtractorUtilities {

    private ExtractorUtilities() {
    }

    /**
     * @return the values of the property in the models, in their order, each once, nulls left out
     */
    public static <T> LinkedHashSet<T> collectNonNullDistinctValues(ModelProperty property, Collection<?> models) {
        // The LinkedHashSet keeps first-seen order and drops repeats by equals.
        LinkedHashSet<T> values = new LinkedHashSet<T>();
        for (Iterator<?> it = models.iterator(); it.hasNext();) {
            // Unchecked cast: T must match the property's type, or callers fail when they read the
            // values.
            T value = (T) ((DataModel) it.next()).getProperty(property);
            if (value != null) {
                values.add(value);
            }
        }
        return values;
    }

    /**
     * @return the name as "Last, First Middle" with each word capitalised, or "" for no name
     */
    public static String toTitleCase(WorklistPersonName name) {
        // capitalizeFully lowers the rest of each word, so "SMITH, JOHN" becomes "Smith, John".
        return name == null ? "" : WordUtils.capitalizeFully(name.getFullName());
    }

    /**
     * @return the name as "Last, First M" with each word capitalised, or "" for no name
     */
    public static String toTitleCaseWithMiddleInitial(WorklistPersonName name) {
        return name == null ? "" : WordUtils.capitalizeFully(name.getFullNameWithMiddleInitial());
    }
}
