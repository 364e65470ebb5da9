/*
 * Holds the rendering parameters for one image of a series. The grid and the pixel value range go
 * to ImageParameters. The component count, the pixel-to-real-value transform and the padding range
 * are read from the series header while createFromGrid builds the object. Slice thickness is the
 * only value fetched later, on first request, from the supplied provider.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;
import com.syrobex.lib.imaging.transform.ImageGrid;
import com.syrobex.lib.imaging.transform.Transform1D;
import com.syrobex.lib.imaging.transform.TransformException;
import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.lib.rendering.ImageParameters.ImagePixelRangeInfo;

public class SeriesImageParameters extends ImageParameters
{
    /** Supplies the slice thickness of an image */
    private final ImageDataSource sliceThicknessProvider;

    /** Slice thickness, computed lazily */
    private volatile Double sliceThickness = null;

    /** Number of components/bands in each image in the series. */
    private int numberOfComponents;

    /** Transform used to convert from the pixel value to the real world value. */
    private Transform1D pixelValueTransform;

    private ImagePixelRangeInfo pixelPaddingRange = null;

    private SeriesImageParameters(ImageGrid imageGrid, ImagePixelRangeInfo pixelValueRanges, ImageDataSource sliceThicknessProvider)
    {
        // The constructor is private, so instances come only from the two factories, which fill
        // the remaining fields right after construction.
        super(imageGrid, pixelValueRanges, 10.);
        this.sliceThicknessProvider = sliceThicknessProvider;
    }

    public double getSliceThickness()
    {
        // Not synchronized: concurrent callers may compute the value more than once.
        if (sliceThickness == null)
        {
            // The Double field uses null to mean "not yet computed". Once it is set, the provider
            // is not asked again, whatever value it returned.
            sliceThickness = new Double(sliceThicknessProvider.getScale(getImageGrid().getImageId()));
        }
        return sliceThickness.doubleValue();
    }

    public int getNumberOfComponents()
    {
        return numberOfComponents;
    }

    public Transform1D getPixelValueTransform() throws TransformException
    {
        // A missing transform is reported as an exception, so callers never receive null from this
        // getter.
        if (pixelValueTransform == null)
        {
            throw new TransformException("invalid pixel-to-real mapping: rescale slope is zero");
        }
        return pixelValueTransform;
    }

    public ImagePixelRangeInfo getPixelPaddingValueRange()
    {
        return pixelPaddingRange;
    }

    public static SeriesImageParameters createFromImageId(SeriesHeader seriesHeader, ImageId imageId, ImageDataSource sliceThicknessProvider)
    {
        // Resolves the image's grid from the header, then builds the object exactly as
        // createFromGrid does.
        ImageGrid imageGrid = SeriesHeaderUtils.getImageGrid(seriesHeader, imageId);
        return createFromGrid(seriesHeader, imageGrid, sliceThicknessProvider);
    }

    public static SeriesImageParameters createFromGrid(SeriesHeader seriesHeader, ImageGrid grid, ImageDataSource sliceThicknessProvider) 
    {
        ImageId imageId = grid.getImageId();
        
        SeriesImageParameters seriesGeometry = new SeriesImageParameters(grid, DicomPixelUtils.getPixelValueRange(seriesHeader, imageId), sliceThicknessProvider);
        seriesGeometry.numberOfComponents = DicomPixelUtils.getComponentCount(seriesHeader, imageId);
        seriesGeometry.pixelValueTransform = DicomPixelUtils.createPixelTransform(seriesHeader, imageId);
        seriesGeometry.pixelPaddingRange = DicomPixelUtils.getPixelPaddingRange(seriesHeader, imageId);
        return seriesGeometry;
    }
}
