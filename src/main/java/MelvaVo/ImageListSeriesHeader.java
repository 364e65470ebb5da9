package MelvaVo;

import DateUtilities.DateUtilities;

import com.google.common.collect.Lists;
import com.syrobex.lib.imaging.DisplayShutter;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.AbstractSeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;

import java.util.Date;
import java.util.List;

/**
 * Exposes a chosen list of images from an existing {@link SeriesHeader} as a new series,
 * overriding the series UID, description, date, time and image numbers.
 */
public class ImageListSeriesHeader extends AbstractSeriesHeader {
    
    /**
     * Reported UID of the series; each image UID is this value plus "." and its 1-based position.
     */
    private final String seriesUid;
    private final String seriesDescription;
    /**
     * Taken once at construction, so the reported date and time stay the same on every call.
     */
    private final Date createdDate = new Date();
    private final SeriesHeader sourceHeader;
    /**
     * When non-null, replaces the source value for tag 442; null means fall through to the source
     * header.
     */
    private String overrideValue = null;
    /**
     * Private copy of the caller's list, so later changes to that list do not change this series.
     */
    private final List imageIds;

    /**
     * @param baselineHeader the {@link SeriesHeader} that is the source of the image data.
     * @param overrideSeriesUid the series UID reported by this header.
     * @param overrideSeriesDescription the series description reported by this header.
     * @param imageIds the images of the source header made available, in order.
     */
    public ImageListSeriesHeader(SeriesHeader baselineHeader, String overrideSeriesUid, String overrideSeriesDescription, List imageIds) {
        this.sourceHeader = baselineHeader;
        this.seriesUid = overrideSeriesUid;
        this.seriesDescription = overrideSeriesDescription;
        this.imageIds = Lists.newArrayList(imageIds);
    }
    
    public void setOverrideValue(String overrideValue) {
        this.overrideValue = overrideValue;
    }
    
    /**
     * Element i is the source image id for this header's image i; out-of-range indexes throw from
     * the list.
     */
    private ImageId getImageIdAt(int index) {
        return (ImageId)imageIds.get(index);
    }
    
    private int getSourceImageIndex(int imageIndex) {
        return getImageIdAt(imageIndex).getSeriesHeaderIndex();
    }

    /**
     * Maps an image id of this header to the corresponding image id of the
     * {@link SeriesHeader} from which <code>this</code> is obtaining data.
     * 
     * @param ownId
     * @return 
     */
    public ImageId mapToSourceImageId(ImageId ownId ) {
        // The own id's series header index selects the source image, e.g. own index 2 gives
        // imageIds[2].
        return getImageIdAt(ownId.getSeriesHeaderIndex());
    }
    
    public Object getElementValue(int imageIndex, int tag) {
        // index + 1 is the image position
        int ip = imageIndex + 1;
        switch (tag) {
        case 63:
            return seriesUid + "." + ip;
        case 97:
            return seriesDescription;
        case 65:
            java.util.Date now = createdDate;
            return createDDate(DateUtilities.getDicomDateString(now));
        case 71:
            return DateUtilities.getDicomTimeString(createdDate);
        case 430:
            return new Integer(ip);
        case 442:
            // Without an override, break falls through to the source header instead of returning
            // null.
            if( overrideValue != null)
                return overrideValue;
            break;
        case 426:
            return seriesUid;
        }
        
        // Index -1 is passed through unchanged to the source; any other index is mapped to its
        // source image index.
        int sourceIndex = imageIndex == -1 ? -1 : getSourceImageIndex(imageIndex);
        return sourceHeader.getElementValue(sourceIndex, tag);
    }

    @Override
    public double getImagePercentile( int imageIndex, String key) throws SeriesHeaderMissingValueException {
        // Each per-image query below maps this header's index to the source index first, then
        // delegates.
        final int sourceIndex = getSourceImageIndex(imageIndex);
        return sourceHeader.getImagePercentile(sourceIndex, key);
    }

    @Override
    public int getNumberOfImages() {
        // The image count is the length of the chosen list, not the source header's count.
        return imageIds.size();
    }

    @Override
    public boolean hasImagePercentile( int imageIndex, String key ) {
        final int sourceIndex = getSourceImageIndex(imageIndex);
        return sourceHeader.hasImagePercentile(sourceIndex, key);
    }

    @Override
    public int getImagePixelValueShift(int imageIndex ) throws SeriesHeaderMissingValueException {
        final int sourceIndex = getSourceImageIndex(imageIndex);
        return sourceHeader.getImagePixelValueShift(sourceIndex);
    }

    @Override
    public int getImageFrameNumber( int imageIndex ) throws SeriesHeaderMissingValueException {
        final int sourceIndex = getSourceImageIndex(imageIndex);
        return sourceHeader.getImageFrameNumber(sourceIndex);
    }

    @Override
    public DisplayShutter getImageDisplayShutter( int imageIndex ) {
        final int sourceIndex = getSourceImageIndex(imageIndex);
        return sourceHeader.getImageDisplayShutter(sourceIndex);
    }

    @Override
    public List getImageBitmapOverlayDescriptors( int imageIndex ) {
        final int sourceIndex = getSourceImageIndex(imageIndex);
        return sourceHeader.getImageBitmapOverlayDescriptors(sourceIndex);
    }
    
}
