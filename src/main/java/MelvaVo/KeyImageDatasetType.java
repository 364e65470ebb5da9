/*
 * Describes a dataset type that matches a view only when the view's series modality is PR. It uses
 * KEY IMAGES as both its dataset label and its view type label. It has zero matching weight, a
 * DICOM match built from a single empty clause and an empty view-options label, and every instance
 * compares equal to every other.
 */
package MelvaVo;

import DataModels.SearchFramework.Clause;
import DataModels.SearchFramework.Match;

import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.viewer.layout.protocol.datasettype.DatasetType;

import java.util.Collection;

public class KeyImageDatasetType implements DatasetType
{
    @Override
    public String getLabel()
    {
        return "KEY IMAGES";
    }

    @Override
    public String getViewTypeLabel()
    {
        return getLabel();
    }

    @Override
    public int getMatchingWeight()
    {
        return 0;
    }

    @Override
    public boolean matches(ViewContext viewContext, Collection dataSources,
                           SeriesInfo viewOptions, boolean alreadyApplied)
    {
        return isKeyImageSeries(viewContext);
    }

    public static boolean isKeyImageSeries(ViewContext viewContext)
    {
        String seriesModality = viewContext.getHeader().getSeriesModality();
        // The modality string is turned into a Modality through getInstance and compared by
        // reference with the PR constant.
        return Modality.PR == Modality.getInstance(seriesModality);
    }

    @Override
    public int hashCode()
    {
        // Since equals accepts any instance of this class, the hash depends only on the class so
        // that equal objects hash alike.
        return getClass().hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof KeyImageDatasetType;
    }

    @Override
    public Match getDicomMatch()
    {
        Clause clause = new Clause();
        return new Match(clause);
    }

    @Override
    public String makeViewOptionsLabel(String manufacturer, String model,
                                       String generation,
                                       String modality, String organLabel)
    {
        return "";
    }
}
