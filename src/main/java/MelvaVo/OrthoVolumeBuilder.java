/*
 * Both public methods build an orthogonal series header with a fresh random UID and an image grid
 * spec taken from the source images. They then hand that header to a series reader. When the
 * reader opens, its loader constructs an OrthoVolumeSeries from a copy of the image list. That
 * series works out its axes from the header's flags and computes the parameters of every new image
 * up front. It cuts pixels only on request and keeps each cut image afterwards.
 */
package MelvaVo;

import FileUtilities.DirectoryLock;

import StringUtilities.StringPad;

import com.syrobex.lib.dicomtools.Uid;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.imaging.series.SeriesHeaderUtils;
import com.syrobex.lib.imaging.transform.ImageGrid;
import com.syrobex.lib.imaging.transform.ImageNormalizer;
import com.syrobex.lib.imaging.transform.LinearTransform1D;
import com.syrobex.lib.rendering.ImageParameters;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the orthogonal MPR volumes of an image set: the set re-stacked along its rows (coronal,
 * one new image per source row) or along its columns (sagittal, one per source column), under an
 * OrthoVolumeSeriesHeader. A new image's pixels are cut from the source images when it is first
 * asked for, in the volume's common scale.
 */
public class OrthoVolumeBuilder
{
    public static TransferQueue createCoronal(ImageSeries context, List imageSet, ImageNormalizer scale)
    {
        // A new UID on every call means two coronal builds of the same set become distinct series.
        return createReader(context, imageSet, scale,
            OrthoVolumeSeriesHeader.create(context, Uid.getRandomUid(), imageSet, scale, createSpec(context, imageSet)));
    }

    public static TransferQueue createSagittal(ImageSeries context, List imageSet, ImageNormalizer scale)
    {
        return createReader(context, imageSet, scale,
            OrthoVolumeSeriesHeader.createReversed(context, Uid.getRandomUid(), imageSet, scale, createSpec(context, imageSet)));
    }

    private static ImageDataSource createSpec(ImageSeries context, List imageSet)
    {
        return ImageGridSeries.createFromImages(context.getSeriesHeader(), imageSet);
    }

    private static TransferQueue createReader(final ImageSeries source, final List imageSet,
        final ImageNormalizer scale, final OrthoVolumeSeriesHeader header)
    {
        return SingleSeriesReader.createSeriesReader(header, new DirectoryLockLoader()
        {
            @Override
            public ImageSeries open(DirectoryLock lock, TransferQueue reader)
            {
                // The image list is copied when the reader opens, so later changes to the caller's
                // list do not reach the volume.
                return new OrthoVolumeSeries(reader, source, new ArrayList(imageSet), scale, header);
            }
        });
    }

    /**
     * The re-stacked images. Voxel axes: 0 the source columns, 1 the source rows, 2 the source
     * images; a new image's columns run along the header's primary axis, its rows along the
     * secondary axis.
     */
    private static class OrthoVolumeSeries extends ImageSeries
    {
        private final ImageSeries source;
        private final List sourceImages;
        private final ImageNormalizer scale;
        /**
         * Voxel extents in the order columns, rows, source images.
         */
        private final int[] sizes;
        private final int primaryAxis;
        private final int secondaryAxis;
        private final int sliceAxis;
        private final boolean primaryFlipped;
        private final boolean secondaryFlipped;
        private final Map parameters = Collections.synchronizedMap(new HashMap());
        /**
         * Cut images are kept here for the life of the series once built.
         */
        private final Map images = Collections.synchronizedMap(new HashMap());

        OrthoVolumeSeries(TransferQueue reader, ImageSeries source, List sourceImages, ImageNormalizer scale,
            OrthoVolumeSeriesHeader header)
        {
            super(0, reader, new CalibrationFactorStore());
            this.source = source;
            this.sourceImages = sourceImages;
            this.scale = scale;
            // The first image's size stands for all of them, so the set must be non-empty and all
            // images must share a width and height.
            ImageParameters frameInfo = source.getImageParameters((ImageId) sourceImages.get(0));
            sizes = new int[] {frameInfo.getWidth(), frameInfo.getHeight(), sourceImages.size()};
            // As the header lays them out: forward slices along the rows, reversed along the columns.
            sliceAxis = header.isForward() ? 1 : 0;
            // Example: forward and not swapped gives slice 1, primary 0, secondary 2, so a new
            // image is source-width wide and image-count tall. Reversed and swapped gives slice 0,
            // primary 2, secondary 1.
            int first = header.isForward() ? 0 : 1;
            primaryAxis = header.isSwapped() ? 2 : first;
            secondaryAxis = header.isSwapped() ? first : 2;
            primaryFlipped = header.isPrimaryFlipped();
            secondaryFlipped = header.isSecondaryFlipped();
            List imageIds = getImageIds();
            for (int i = 0; i < imageIds.size(); i++)
            {
                ImageId imageId = (ImageId) imageIds.get(i);
                ImageGrid grid = SeriesHeaderUtils.getImageGrid(header, imageId);
                // The grid is set before the parameters are created, since createFromGrid reads
                // them from the series data.
                getSeriesData().setImageGrid(grid);
                parameters.put(imageId, SeriesImageParameters.createFromGrid(header, grid, getSeriesData()));
            }
            // Series data is closed only after every image's parameters exist, and load runs last.
            getSeriesData().close();
            load();
        }

        @Override
        public boolean isReconstructed()
        {
            return true;
        }

        @Override
        public int getImageCount()
        {
            return parameters.size();
        }

        @Override
        public ImageParameters getImageParameters(ImageId imageId)
        {
            return (ImageParameters) parameters.get(imageId);
        }

        /**
         * The whole method is synchronized, so two threads asking for the same id never cut it
         * twice.
         */
        @Override
        public synchronized CachedImage getImageData(ImageId imageId)
        {
            CachedImage image = (CachedImage) images.get(imageId);
            if (image == null)
            {
                image = cutImage(imageId);
                images.put(imageId, image);
            }
            return image;
        }

        /**
         * One pixel per voxel of the slice; a source image whose pixels are not in memory leaves
         * its part black.
         */
        private CachedImage cutImage(ImageId imageId)
        {
            int width = sizes[primaryAxis];
            int height = sizes[secondaryAxis];
            short[] pixels = new short[width * height];
            int[] voxel = new int[3];
            // The new image's index in the header fixes the coordinate along the slice axis.
            voxel[sliceAxis] = imageId.getSeriesHeaderIndex();
            for (int r = 0; r < height; r++)
            {
                // With the flip on, output row 0 of a height of 10 reads voxel 9.
                voxel[secondaryAxis] = secondaryFlipped ? height - 1 - r : r;
                for (int c = 0; c < width; c++)
                {
                    voxel[primaryAxis] = primaryFlipped ? width - 1 - c : c;
                    // Whichever axis it is set through, voxel[2] is always the source image index.
                    ImageId sourceId = (ImageId) sourceImages.get(voxel[2]);
                    CachedImage sourceImage = source.getImageData(sourceId);
                    // Skipped pixels keep the array's zero value.
                    if (sourceImage.isLoaded())
                    {
                        LinearTransform1D toVolume = scale.getPixelToNormalizedPixelTransform(sourceId);
                        // Samples are stored row by row. With a width of 512, row 3 and column 10
                        // give index 3*512+10 = 1546.
                        double value = toVolume.transform(sourceImage.getSample(voxel[1] * sizes[0] + voxel[0]));
                        // The value is clamped to 0..65535 and then narrowed, so 40001 is stored
                        // as the short -25535, which has the same unsigned bits.
                        pixels[r * width + c] = (short) Math.max(0, Math.min(0xFFFF, Math.round(value)));
                    }
                }
            }
            CachedImage image = new CachedImage(null, imageId, width, height);
            image.setImagePixels(pixels, 0, pixels.length, 1);
            return image;
        }

        @Override
        public void dump(PrintStream out, int indent)
        {
            // Prints only this series' toString at the indent, with no details of its images.
            out.println(StringPad.getIndentSpaces(indent) + this);
        }
    }
}
