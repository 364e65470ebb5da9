/*
 * Builds a synthetic series header for a volume resliced from a stack of selected source images,
 * and answers header element lookups for each resliced image. The constructor validates the
 * dataset and takes the world vector of one voxel step along x, y and the slice stack from the
 * spec's voxel-to-world transform at the first selected image. It then chooses the in-plane axes
 * and the stepped axis: forward keeps x and the stack in plane and steps y, reversed keeps y and
 * the stack and steps x. The steps must run in order: initAxes, orderAxes, orientAxes, then
 * buildDescription, since each reads what the one before it set. getElementValue then maps numeric
 * keys to copied source values, derived geometry or fixed values.
 */
package MelvaVo;

import DateUtilities.DateUtilities;

import com.syrobex.lib.imaging.DisplayShutter;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.WindowLevel;
import com.syrobex.lib.imaging.series.AbstractSeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.imaging.transform.ImageGridGrouping;
import com.syrobex.lib.imaging.transform.ImageNormalizer;
import com.syrobex.lib.imaging.transform.ViewOrientation;
import com.syrobex.lib.imaging.transform.VoxelLocation;
import com.syrobex.lib.imaging.transform.VoxelToWorldTransform;
import com.syrobex.lib.rendering.ImageParameters;

import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * A synthetic header for ortho-sliced volume views of an existing image dataset.
 * 
 * Use <code>create</code> or <code>createReversed</code> to obtain an instance.
 * 
 */
public class OrthoVolumeSeriesHeader extends AbstractSeriesHeader
{
    /**
     * Key 63 appends "." and the 1-based image number to this root; key 426 returns it unchanged.
     */
    private final String m_seriesUidRoot;
    private final String m_baseDescription;
    private final ImageDataSource m_orthoSpec;
    private final SeriesHeader m_sourceHeader;
    private final ImageSeries m_sourceDataset;
    /**
     * First selected image; geometry, window level and copied elements are all taken from it.
     */
    private final ImageId m_firstImage;

    /**
     * Indices into m_axisVectors and m_axisSizes, where 0 is source x, 1 is source y and 2 is the
     * selected-image stack.
     */
    private int m_primaryAxis;
    private int m_secondaryAxis;
    private int m_sliceAxis;

    // World-space vectors and voxel counts of the three voxel axes
    private Coordinate4D[] m_axisVectors;
    private int[] m_axisSizes;

    /**
     * Supplies the global pixel range and the rescale transform reported for every image.
     */
    private final ImageNormalizer newImageNormalizer;

    private boolean m_swapped;
    private boolean m_primaryFlipped;
    private boolean m_secondaryFlipped;

    private boolean m_forward;

    /**
     * Taken once at construction, so keys 65 and 71 give the same date and time for every image.
     */
    private final Date m_created = new Date();
    private final double m_pixelSpacing;
    private final WindowLevel m_windowLevel;

    private OrthoVolumeSeriesHeader( ImageSeries sourceDataset, String seriesUidRoot, boolean forward, List selectedImages,
                                     ImageNormalizer imageNormalizer, ImageDataSource orthoSpec )
    {
        // Throws IllegalArgumentException before any field is set. The check uses the dataset's
        // largest image group, not the selectedImages passed in.
        validate( sourceDataset );
        m_orthoSpec = orthoSpec;
        m_sourceHeader = sourceDataset.getSeriesHeader();
        m_sourceDataset = sourceDataset;
        m_seriesUidRoot = seriesUidRoot;
        // selectedImages must be non-empty, since its first entry is read here.
        m_firstImage = (ImageId)selectedImages.get( 0 );
        newImageNormalizer = imageNormalizer;

        // initAxes needs m_orthoSpec, m_sourceDataset and m_firstImage, which are assigned above.
        initAxes( selectedImages.size() );

        m_forward = forward;
        if ( m_forward )
        {
            m_primaryAxis = 0;
            m_secondaryAxis = 2;
            m_sliceAxis = 1;
        }
        else
        {
            m_primaryAxis = 1;
            m_secondaryAxis = 2;
            m_sliceAxis = 0;
        }

        // orientAxes has to follow orderAxes, because it flips whichever axes are primary and
        // secondary after a possible swap.
        orderAxes();
        orientAxes();

        // Needs the final order and flips, since getSlicePosition uses both; getPixelSpacing needs
        // m_forward.
        m_baseDescription = buildDescription();
        m_pixelSpacing = getPixelSpacing();
        // May be null; the window centre and width then come back as null inside single-element
        // arrays.
        m_windowLevel = m_sourceDataset.getWindowLevel( m_firstImage );
    }

    private VoxelToWorldTransform getTransform()
    {
        return m_orthoSpec.getVoxelToWorld();
    }

    /**
     * Returns the source pixel dimension along the stepped axis: pixel height (axis 1) when
     * forward, pixel width (axis 0) when reversed.
     */
    private double getPixelSpacing()
    {
        ImageParameters iparams = m_sourceDataset.getImageParameters( m_firstImage );
        return m_forward ? iparams.getPixelHeight() : iparams.getPixelWidth();
    }

    /**
     * Create a synthetic series header capable of generating a valid DICOM header for each voxel line 
     */
    public static OrthoVolumeSeriesHeader create( ImageSeries dataset, String seriesUid, List selectedImages, ImageNormalizer normalizer, ImageDataSource orthoSpec )
    {
        return new OrthoVolumeSeriesHeader( dataset, seriesUid, true, selectedImages, normalizer, orthoSpec );
    }

    /**
     * Create a synthetic series header capable of generating a valid DICOM header for each voxel line 
     */
    public static OrthoVolumeSeriesHeader createReversed( ImageSeries dataset, String seriesUid, List selectedImages, ImageNormalizer normalizer, ImageDataSource orthoSpec )
    {
        return new OrthoVolumeSeriesHeader( dataset, seriesUid, false, selectedImages, normalizer, orthoSpec );
    }

    /**
     * Checks the dataset's largest image group, because it passes no selection.
     */
    public static String getUnsuitabilityReason( ImageSeries dataset )
    {
        return checkSuitability( dataset, null );
    }
    
    /**
     * Check if an image series is suitable for creating an ortho-sliced volume.
     * 
     * @return If the dataset is unsuitable then a message describing why is returned, 
     *         otherwise null is returned.
     */
    public static String checkSuitability( ImageSeries dataset, List selectedImages )
    {
        // The following check will prevent the creation of further ortho-slicings or ortho-slicing midline ortho-views from an ortho-sliced volume
        if ( dataset.isReconstructed() )
            return Messages.localize("OrthoVolumeSeriesHeader.UnsuitabilityReason1.Tooltip");

        // The checks run in this order, and the first failing one gives the returned reason.
        ImageGridGrouping grouping = ImageGridGroupingFactory.createImageGrouping( dataset );
        if ( selectedImages == null )
            selectedImages = grouping.getLargestGroup();
        // When the caller passes no selection, the largest group in the image grouping stands in
        // for it.
        if ( selectedImages.size() < 2 )
        {
            return Messages.localize("OrthoVolumeSeriesHeader.UnsuitabilityReason2.Tooltip");
        }
        
        ImageDataSource mds = ImageGridSeries.createFromImages( dataset.getSeriesHeader(), selectedImages );
        if ( !mds.isVisible() )
        {
            return Messages.localize("OrthoVolumeSeriesHeader.UnsuitabilityReason3.Tooltip");
        }
        if ( !mds.isLoaded() )
        {
            return Messages.localize("OrthoVolumeSeriesHeader.UnsuitabilityReason4.Tooltip");
        }
        if ( !mds.isReady() )
            return Messages.localize("OrthoVolumeSeriesHeader.UnsuitabilityReason5.Tooltip");

        if ( dataset instanceof KeyImageSeries )
            return Messages.localize("OrthoVolumeSeriesHeader.UnsuitabilityReason6.Tooltip");

        ImageParameters sliceInfo = dataset.getImageParameters( (ImageId)selectedImages.get( 0 ) );
        // Width and height each become either the slice count or an in-plane size, depending on
        // direction, so both need at least two pixels.
        if ( sliceInfo.getWidth() < 2 || sliceInfo.getHeight() < 2 )
        {
            return Messages.localize("OrthoVolumeSeriesHeader.UnsuitabilityReason7.Tooltip");
        }
        return null;
    }

    private void validate( ImageSeries dataset )
    {
        String unsuitability = getUnsuitabilityReason( dataset );
        if ( unsuitability != null )
        {
            throw new IllegalArgumentException( "Dataset cannot be ortho-sliced: " + unsuitability );
        }
    }

    public boolean isForward()
    {
        return m_forward;
    }

    public boolean isSwapped()
    {
        return m_swapped;
    }

    public boolean isPrimaryFlipped()
    {
        return m_primaryFlipped;
    }

    public boolean isSecondaryFlipped()
    {
        return m_secondaryFlipped;
    }

    private void initAxes( int sliceCount )
    {
        VoxelToWorldTransform voxelToWorld = getTransform();
        VoxelLocation vl = new VoxelLocation( m_firstImage, Coordinate4D.ZERO_COORD );
        m_axisVectors = new Coordinate4D[3];
        // Each vector is the world displacement of one voxel step, taken at the first image's
        // origin; its length is the spacing that key 470 reports.
        m_axisVectors[0] = voxelToWorld.transformVectorToWorld( vl, Coordinate4D.X_VECTOR );
        m_axisVectors[1] = voxelToWorld.transformVectorToWorld( vl, Coordinate4D.Y_VECTOR );
        m_axisVectors[2] = voxelToWorld.transformVectorToWorld( vl, Coordinate4D.Z_VECTOR );
        ImageParameters frameInfo = m_sourceDataset.getImageParameters( m_firstImage );
        m_axisSizes = new int[3];
        m_axisSizes[0] = frameInfo.getWidth();
        m_axisSizes[1] = frameInfo.getHeight();
        // The stack axis has one voxel per selected image.
        m_axisSizes[2] = sliceCount;
    }

    /**
     * Example: if the primary axis has major index 2 and the secondary has 0, the two swap and
     * m_swapped becomes true. Equal indices are left as they are.
     */
    private void orderAxes()
    {
        // The axis with the lower major spatial index becomes the primary axis
        int pmsi = getPrimaryAxis().getMajorSpatialIndex();
        int smsi = getSecondaryAxis().getMajorSpatialIndex();
        m_swapped = false;
        if ( pmsi > smsi )
        {
            int primaryAxis = m_primaryAxis;
            m_primaryAxis = m_secondaryAxis;
            m_secondaryAxis = primaryAxis;
            m_swapped = true;
        }
    }

    /**
     * timesEquals is called on the vector stored in m_axisVectors, and its result is not kept.
     * Example: a primary axis (-0.7, 0, 0) is flipped and m_primaryFlipped becomes true. A
     * secondary axis with major index 2 and a z component of +1.2 is flipped as well.
     */
    private void orientAxes()
    {
        // Flip axes whose major component points the unwanted way (for a secondary axis along z, the positive way)
        int pmsi = getPrimaryAxis().getMajorSpatialIndex();
        m_primaryFlipped = getPrimaryAxis().get( pmsi ) < 0.0;
        if ( m_primaryFlipped )
            getPrimaryAxis().timesEquals( -1.0 );

        int smsi = getSecondaryAxis().getMajorSpatialIndex();
        if ( smsi == 2 )
            m_secondaryFlipped = getSecondaryAxis().get( smsi ) > 0.0;
        else
            m_secondaryFlipped = getSecondaryAxis().get( smsi ) < 0.0;
        if ( m_secondaryFlipped )
            getSecondaryAxis().timesEquals( -1.0 );
    }

    /**
     * The slice normal is the world displacement from image 0 to image 1. The prefix is axial
     * unless the orientation is sagittal or coronal, and the source description is appended after
     * a space.
     */
    private String buildDescription()
    {
        Coordinate4D pos0 = getSlicePosition( 0 );
        Coordinate4D pos1 = getSlicePosition( 1 );
        ViewOrientation orientation = ViewOrientation.getViewOrientationFromSliceNormal( pos1.minus( pos0 ) );
        String tag = Messages.localize("OrthoVolumeSeriesHeader.AxialReconstruction.SeriesDescriptionPrefix");
        if ( orientation == ViewOrientation.SAGITTAL )
            tag = Messages.localize("OrthoVolumeSeriesHeader.SagittalReconstruction.SeriesDescriptionPrefix");
        else if ( orientation == ViewOrientation.CORONAL )
            tag = Messages.localize("OrthoVolumeSeriesHeader.CoronalReconstruction.SeriesDescriptionPrefix");

        return tag + " " + m_sourceHeader.getSeriesDescription();
    }

    private Coordinate4D getPrimaryAxis()
    {
        return m_axisVectors[m_primaryAxis];
    }

    private Coordinate4D getSecondaryAxis()
    {
        return m_axisVectors[m_secondaryAxis];
    }

    private Float getWindowCentre()
    {
        // Converts the stored centre to the DICOM convention, or returns null when there is no
        // window level.
        return m_windowLevel == null ? null : new Float( WindowLevel.convertToDicomWindowCentre( m_windowLevel.getCentre() ) );
    }

    private Float getWindowWidth()
    {
        return m_windowLevel == null ? null : new Float( WindowLevel.convertToDicomWindowWidth( m_windowLevel.getWidth() ) );
    }

    @Override
    public Object getElementValue( int volIndex, int key )
    {
        // volIndex is 0-based; the image number used in UIDs and key 430 is 1-based.
        int imageNumber = volIndex + 1;

        switch ( key )
        {
        case 62:
            return m_sourceHeader.getElementValueString( m_firstImage, 62, "" );
        case 63:
            // Example: volIndex 4 gives the root followed by ".5".
            return m_seriesUidRoot + "." + imageNumber;
        case 64:
        case 66:
        case 70:
        case 72:
        case 77:
        case 81:
        case 84:
        case 85:
        case 88:
        case 95:
        case 147:
        case 148:
        case 150:
        case 152:
        case 157:
        case 182:
        case 195:
        case 380:
        case 425:
        case 427:
        case 428:
        case 429:
        case 442:
        case 462:
        case 504:
        case 582:
        case 589:
        case 1206:
            // Every key in this group returns the first source image's value unchanged, whatever
            // volIndex is.
            return m_sourceHeader.getElementValue( m_firstImage, key );
        case 65:
            return createDDate( DateUtilities.getDicomDateString( m_created ) );
        case 71:
            return DateUtilities.getDicomTimeString( m_created );
        case 97: // SeriesDescription
            return m_baseDescription;
        case 205: // PixelSpacing
            return new Float( m_pixelSpacing );
        case 426:
            return m_seriesUidRoot;
        case 430: // ImageNumber
            return new Integer( imageNumber );
        case 440: // ImagePosition
            return doubleVectorToArray( getSlicePosition( volIndex ).getSpatialVector(), 3 );
        case 441: // ImageOrientation
            // Normalizes new Coordinate4D objects built from the axes, leaving the stored axes at
            // the lengths key 470 reports. The six values are the primary direction followed by
            // the secondary.
            Vector imageOrientation = new Coordinate4D( getPrimaryAxis() ).normalizeSpatialLength().getSpatialVector();
            imageOrientation.addAll( new Coordinate4D( getSecondaryAxis() ).normalizeSpatialLength().getSpatialVector() );
            return doubleVectorToArray( imageOrientation, 6 );
        case 466: // Size along the secondary axis
            return new Integer( m_axisSizes[m_secondaryAxis] );
        case 467: // Size along the primary axis
            return new Integer( m_axisSizes[m_primaryAxis] );
        case 470: // Voxel spacing along the secondary and primary axes
            Object[] value = new Object[2];
            // Uses the same secondary-then-primary order as keys 466 and 467.
            value[0] = new Float( getSecondaryAxis().spatialLength() );
            value[1] = new Float( getPrimaryAxis().spatialLength() );
            return value;
        case 479: // SmallestImagePixelValue
            // The shift is always 0 here, so a global minimum of -1024.4 is reported as -1024.
            return new Integer( (int)Math.round( newImageNormalizer.getGlobalPixelMinimum() - getImagePixelValueShift( volIndex ) ) );
        case 480: // LargestImagePixelValue
            return new Integer( (int)Math.round( newImageNormalizer.getGlobalPixelMaximum() - getImagePixelValueShift( volIndex ) ) );
        case 487: // WindowCenter
        {
            Object[] ret = { getWindowCentre() };
            return ret;
        }

        case 488: // WindowWidth
        {
            Object[] ret = { getWindowWidth() };
            return ret;
        }

        case 489: // RescaleIntercept
            // The offset comes straight from the normalizer's transform, less the shift, which is
            // always zero.
            return new Float( newImageNormalizer.getNormalizedPixelValueTransform().getOffset() - getImagePixelValueShift( volIndex ) );

        case 490: // RescaleSlope
            return new Float( newImageNormalizer.getNormalizedPixelValueTransform().getScale() );

        default:
            return null;
        }
    }

    /**
     * Returns the world position of image sliceIndex at the corner where both in-plane axes start,
     * which is the far end of any flipped axis. Example: forward, with the stack as an unflipped
     * secondary, source x as an unflipped primary and 512 wide, gives the voxel index (0,
     * sliceIndex, 0); with x flipped it gives (511, sliceIndex, 0).
     */
    private Coordinate4D getSlicePosition( int sliceIndex )
    {
        Coordinate4D frameIndex = new Coordinate4D( 0.0, 0.0, 0.0 );
        frameIndex.set( m_primaryAxis, m_primaryFlipped ? m_axisSizes[m_primaryAxis] - 1 : 0.0 );
        frameIndex.set( m_secondaryAxis, m_secondaryFlipped ? m_axisSizes[m_secondaryAxis] - 1 : 0.0 );
        frameIndex.set( m_sliceAxis, sliceIndex );
        VoxelLocation vl = new VoxelLocation( m_firstImage, frameIndex );
        return getTransform().transformPointToWorld( vl ).getCoordinate4D();
    }

    @Override
    public int getImagePixelValueShift( int imageNumber )
    {
        return 0;
    }

    @Override
    public int getNumberOfImages()
    {
        // Forward gives one image per source row and reversed one per source column. A 512-wide,
        // 400-high source gives 400 images forward and 512 reversed.
        return m_axisSizes[m_sliceAxis];
    }

    @Override
    public boolean hasImagePercentile( int sliceNumber, String type )
    {
        return false;
    }

    @Override
    public int getImageFrameNumber( int sliceNumber ) throws SeriesHeaderMissingValueException
    {
        return 0;
    }

    @Override
    public double getImagePercentile( int sliceNumber, String type ) throws SeriesHeaderMissingValueException
    {
        // Throws for every slice; hasImagePercentile returns false, which tells callers not to
        // ask.
        throw new SeriesHeaderMissingValueException( "Not implemented" );
    }

    @Override
    public DisplayShutter getImageDisplayShutter( int sliceNumber )
    {
        return null;
    }
}
