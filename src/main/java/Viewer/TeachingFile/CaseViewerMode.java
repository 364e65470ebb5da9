/*
 * Three ways of showing a teaching case, each with a label, a list of the case properties to
 * display, and the subset of those that need multi-line fields. Static methods supply the property
 * arrays, since a static field would still be null while the constants are being constructed.
 */
package Viewer.TeachingFile;

import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.teachingfile.TeachingCase.Property;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public enum CaseViewerMode
{
    HISTORY("History", historyProperties()),
    KEY_IMAGES("Key Images", keyImageProperties()),
    ALL("All Details", allProperties());

    private final String label;
    
    private final Collection propertiesToDisplay;
    private final Collection multiLinePropertiesToDisplay;
    
    /**
     * Properties rendered multi-line wherever a mode includes them.
     */
    private static ModelProperty[] multilineProperties()
    {
        return new ModelProperty[]{Property.ClinicalImpression, Property.Notes, Property.ClinicalHistory};
    }
    
    private static ModelProperty[] historyProperties()
    {
        return new ModelProperty[]{Property.CaseId, Property.Description, Property.Anatomy, Property.ReasonForStudy,
            Property.ClinicalHistory};
    }

    /**
     * Identical to the history list, so HISTORY and KEY_IMAGES show the same fields.
     */
    private static ModelProperty[] keyImageProperties()
    {
        return new ModelProperty[]{Property.CaseId, Property.Description, Property.Anatomy, Property.ReasonForStudy,
            Property.ClinicalHistory};
    }
    
    private static ModelProperty[] allProperties()
    {
        return new ModelProperty[]{Property.CaseId, Property.Description, Property.Anatomy, Property.Pathology,
            Property.Keywords, Property.ReasonForStudy, Property.Diagnosis, Property.AcrCodes, Property.ClinicalHistory,
            Property.ClinicalImpression, Property.Notes, Property.CreatedBy, Property.CreatedOn, Property.AccessLevel,
            Property.LastModifiedBy, Property.LastModifiedOn};
    }

    private CaseViewerMode(String label, ModelProperty[] propertiesToDisplay)
    {
        this.label = label;
        // Arrays.asList gives a fixed-size list backed by the fresh array, so callers of
        // getPropertiesToDisplay cannot add or remove entries.
        this.propertiesToDisplay = Arrays.asList(propertiesToDisplay);
        // The Commons Collections intersection returns a new collection; HISTORY keeps only
        // ClinicalHistory, while ALL keeps all three multi-line properties.
        this.multiLinePropertiesToDisplay = CollectionUtils.intersection(this.propertiesToDisplay, Arrays.asList(multilineProperties()));
    }

    /**
     * A fresh list on each call, in declaration order: HISTORY, KEY_IMAGES, ALL.
     */
    public static List getAllEnums()
    {
        return Arrays.asList(values());
    }

    public String getLabel()
    {
        return label;
    }

    public Collection getPropertiesToDisplay()
    {
        return propertiesToDisplay;
    }

    public Collection getMultiLinePropertiesToDisplay()
    {
        return multiLinePropertiesToDisplay;
    }
}
