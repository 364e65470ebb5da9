/*
 * A single dataset type that matches nothing: it reports the label "Unsupported", a matching
 * weight of -1, an empty view-options label and a Match built on an empty Clause.
 */
package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;

import com.syrobex.viewer.layout.protocol.datasettype.DatasetType;

import java.util.Collection;

public class ImageDatasetType
implements DatasetType
{
    /**
     * The only instance, since the constructor is private.
     */
    public static final ImageDatasetType INSTANCE = new ImageDatasetType();

    private ImageDatasetType()
    {
        // Do nothing
    }

    @Override
    public String getLabel()
    {
        return "Unsupported";
    }

    @Override
    public String getViewTypeLabel()
    {
        // The view-type label is the same fixed text as the label.
        return getLabel();
    }

    @Override
    public String makeViewOptionsLabel(String orientationLabel, String contrastPresenceLabel, String thicknessLabel,
            String viewModifiersLabel, String viewOptionalModifiersLabel)
    {
        return "";
    }

    @Override
    public int getMatchingWeight()
    {
        return -1;
    }

    @Override
    public Match getDicomMatch()
    {
        return new Match(new Clause());
    }

    @Override
    public boolean matches(ViewContext dc, Collection tags, SeriesInfo viewOpts,
            boolean nested)
    {
        // Returns false whatever the arguments, so this type is never chosen by matching.
        return false;
    }
}
