/*
 * Collects one image grid per image and feeds each to a VoxelToWorldTransformBuilder, which yields
 * the series' voxel-to-world transform, indexing mode and sorted image order. createFromImages
 * sorts the image ids with a DatasetImageComparator and adds each grid in that order through
 * setImageGrid, which also registers the image with the dataset. close then replaces the dataset's
 * image order with the builder's sorted ids. The calibration queries walk every stored grid, and
 * dump prints the results in readable form.
 */
package MelvaVo;

import StringUtilities.StringPad;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.DatasetImageComparator;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;
import com.syrobex.lib.imaging.transform.ImageGrid;
import com.syrobex.lib.imaging.transform.ImageSorter;
import com.syrobex.lib.imaging.transform.VoxelToWorldTransform;
import com.syrobex.lib.imaging.transform.VoxelToWorldTransformBuilder;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Series with image information provided by imagegrids.
 */
public class ImageGridSeries
    extends ImageDataSource
{
    private final VoxelToWorldTransformBuilder transformBuilder;
    /** The image grids - including positions/orientations, indexed by image id */
    private final Map gridsById = new HashMap();

    public ImageGridSeries(ImageSorter imageSorter)
    {
        super(new ImageIndexer());
        transformBuilder = new VoxelToWorldTransformBuilder(imageSorter);
    }

    public static ImageDataSource createFromImages(SeriesHeader seriesHeader, List<ImageId> imageIds)
    {
        // Sorts a copy, so the caller's list keeps its original order.
        List<ImageId> sortedImages = new ArrayList<ImageId>(imageIds);
        Collections.sort(sortedImages, new DatasetImageComparator(seriesHeader));
        ImageSorter imageSorter = new DatasetImageSorter(seriesHeader);
        ImageGridSeries series = new ImageGridSeries(imageSorter);
        series.addImageGrids(seriesHeader, sortedImages);

        return series;
    }

    private void addImageGrids(SeriesHeader seriesHeader, List<ImageId> sortedImages)
    {
        for (int i = 0; i < sortedImages.size(); i++)
        {
            ImageId imageId = sortedImages.get(i);
            ImageGrid imageGrid = SeriesHeaderUtils.getImageGrid(seriesHeader, imageId);
            setImageGrid(imageGrid);
        }
    }

    @Override
    public void setImageGrid(ImageGrid imageGrid)
    {
        // The first grid for an image id wins. Later grids with the same id are dropped before
        // they reach the transform builder or the dataset, so an image is never added twice.
        if (gridsById.containsKey(imageGrid.getImageId())) {
            return;
        }
        gridsById.put(imageGrid.getImageId(), imageGrid);
        transformBuilder.addImageGrid(imageGrid);
        getDataset().addImage(imageGrid.getImageId());
    }

    @Override
    public void close()
    {
        // After close, the image order in the dataset comes from the transform builder, not from
        // the order in which grids were added.
        getDataset().setImages(transformBuilder.getSortedImageIds());
    }

    @Override
    public void dump(PrintStream stream, int indent)
    {
        String indentString = StringPad.getIndentSpaces(indent);
        stream.println(indentString + this);
        // isVisible reports whether the builder indexes images by space; when it is false,
        // indexing is described as across time.
        stream.println(indentString + "Image indexing is done across " + ((isVisible()) ? "space" : "time"));
        // Three levels are reported: fully calibrated (calibration, orientation and position known
        // for every grid), in-plane only (every grid calibrated), or none.
        if (isReady())
        {
            stream.println(indentString + "Spatial coordinates are fully calibrated (3D)");
        }
        else
        {
            if (allCalibrated())
            {
                stream.println(indentString + "Spatial coordinates only calibrated for in-plane distance measurements");
            }
            else
            {
                stream.println(indentString + "Spatial coordinates not calibrated for any measurements");
            }
        }
        stream.println(indentString + "All plane orientations are " + ((allOrientationsKnown()) ? "known" : "not known"));
        transformBuilder.dump(stream, indent + 1);
    }

    private boolean allOrientationsKnown()
    {
        Iterator values = gridsById.values().iterator();
        while (values.hasNext())
        {
            ImageGrid imageGrid = (ImageGrid) values.next();
            if (!imageGrid.isOrientationKnown())
            {
                return false;
            }
        }
        return true;
    }

    private boolean allCalibrated()
    {
        Iterator values = gridsById.values().iterator();
        while (values.hasNext())
        {
            ImageGrid imageGrid = (ImageGrid) values.next();
            if (!imageGrid.isCalibrated())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when every grid is calibrated and has a known orientation and position. With no
     * grids stored the loop never runs and the result is true.
     */
    private boolean allFullyCalibrated()
    {
        Iterator values = gridsById.values().iterator();
        while (values.hasNext())
        {
            ImageGrid imageGrid = (ImageGrid) values.next();
            if (!imageGrid.isCalibrated()
                || !imageGrid.isOrientationKnown()
                || !imageGrid.isPositionKnown())
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public VoxelToWorldTransform getVoxelToWorld()
    {
        return transformBuilder.getTransform();
    }

    @Override
    public double getScale(ImageId id)
    {
        // The scale is the slice separation that the current transform reports for the given
        // image.
        return getVoxelToWorld().getSliceSeparation(id);
    }

    @Override
    public boolean isReady()
    {
        return allFullyCalibrated();
    }

    @Override
    public boolean isVisible()
    {
        return transformBuilder.isSpaceIndexed();
    }

    @Override
    public boolean isLoaded()
    {
        return transformBuilder.isOrthogonalSystem();
    }

    @Override
    public ImageGrid getImageGrid(ImageId imageId)
    {
        // Returns null for an id with no stored grid, since HashMap.get returns null for a missing
        // key.
        return (ImageGrid) gridsById.get(imageId);
    }
}
