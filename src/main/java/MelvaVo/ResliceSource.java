/*
 * Describes one reslice dataset read from a presentation-state DicomObject. The constructor parses
 * it into an AdvancedVisualizationBlock, keeps the block's series UID and builds the header
 * through the filter factory for the block's filter type. getImageId fills the image list on its
 * first call from the given dataset, using the plan's first and last SOP UIDs, and caches it. Once
 * the list is filled, later calls return its first entry and ignore their dataset argument.
 */
package MelvaVo;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.google.common.collect.Lists;
import com.syrobex.lib.imaging.ImageId;

import java.util.List;

public class ResliceSource
{
    private final SeriesCallback header;
    private final String uid;
    private final String sourceLabel;
    private final ReslicePlan plan;
    private final List<ImageId> imageIds;

    public ResliceSource( DicomObject prObject, String sourceLabel, ReslicePlan plan ) throws DicomException
    {
        final AdvancedVisualizationBlock resliceInfo = new AdvancedVisualizationBlock( prObject );
        this.sourceLabel = sourceLabel;
        this.uid = resliceInfo.getSeriesUid();
        this.header = FilterFactory.createFilter( resliceInfo.getFilterType() ).create( resliceInfo );
        this.plan = plan;
        this.imageIds = Lists.newArrayList();
    }

    public String getUid()
    {
        return uid;
    }

    public SeriesCallback getHeader()
    {
        return header;
    }

    public ImageId getImageId( ImageSeries dataSet )
    {
        // The cache is filled only while empty, so a search that found nothing runs again on the
        // next call.
        if ( imageIds.isEmpty() )
        {
            List<ImageId> spatialImageIds = collectImageIds( dataSet, plan.getFirstSopUid(), plan.getLastSopUid() );
            imageIds.addAll( spatialImageIds );
        }

        if ( imageIds.isEmpty() )
            throw new IllegalStateException( "There are no image IDs available in the source " + sourceLabel + " to create reslice dataset " + uid );
        return imageIds.get( 0 );
    }

    public String getSourceLabel()
    {
        return sourceLabel;
    }

    /**
     * Toggling selects the images from the start SOP up to, but not including, the end SOP, in
     * either order. For images A, B, C, D, start B and end D give B and C, and start D with end B
     * also gives B and C. Start equal to end gives nothing, and an end that is never found takes
     * everything from the start onward. The start match is case-sensitive and the end match is
     * not.
     */
    private static List<ImageId> collectImageIds( ImageSeries dataSet, String startSop, String endSop )
    {
        if ( startSop == null || endSop == null )
        {
            throw new IllegalStateException( "First and Last SOP instances from original dataset were not written in the PR-DicomObject" );
        }
        List<ImageId> result = Lists.newArrayList();
        boolean isInside = false;
        for ( ImageId imageId : (List<ImageId>)dataSet.getSeriesInfo().getImages() )
        {
            String sop = dataSet.getSeriesHeader().getImageSopInstanceUid( imageId );
            if ( startSop.equals( sop ) )
            {
                isInside = !isInside;
            }
            if ( endSop.equalsIgnoreCase( sop ) )
            {
                isInside = !isInside;
            }

            if ( isInside )
                result.add( imageId );
        }
        return result;
    }
}
