package MelvaVo;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.WindowLevel;

import java.util.List;

import org.apache.commons.lang.math.DoubleRange;

/**
 * The thumbnail of one view (ImageSeries) of a loaded series: the image at the current index,
 * made from the view's pixels at the window level that the colour map setting picks (as
 * PreviewImageFactory makes a preview). Each rendered frame goes to the listener.
 */
public class ImageViewer
{
    private final ImageKey key;
    private final ImageSeries series;
    private final ColourMapSetting colourMap;
    private final ToolListener listener;
    private int index;
    /**
     * Absent until the first successful render and again after dispose.
     */
    private Optional frame = Optional.absent();
    /**
     * Index of the image in frame, -1 until a render succeeds.
     */
    private int renderedIndex = -1;
    private boolean disposed;

    /**
     * Shows the given image of the view, or its first one.
     */
    public ImageViewer(ImageKey key, ImageSeries series, Optional image, ColourMapSetting colourMap, ToolListener listener)
    {
        this.key = key;
        this.series = series;
        this.colourMap = colourMap;
        this.listener = listener;
        // An image that is not in the view gives indexOf -1, and that falls back to the first
        // image.
        this.index = image.isPresent() ? Math.max(0, series.getImageIds().indexOf(image.get())) : 0;
        render();
    }

    /**
     * Images of the series arrived: the thumbnail is made again once its image is there.
     */
    public void updateImages(ImmutableList images)
    {
        // Renders again when no frame exists or the last render stopped before reaching the
        // current index, for instance on an incomplete image. A frame that is up to date is not
        // rebuilt.
        if (!frame.isPresent() || renderedIndex != index)
            render();
    }

    public void refresh()
    {
        render();
    }

    public MammographyImageKey getState()
    {
        return new MammographyImageKey(key, ImageDisplayMode.DEFAULT, series.getModality(), null);
    }

    /**
     * @return the frame last rendered, absent until the image was there
     */
    public Optional getCurrentImageId()
    {
        return frame;
    }

    /**
     * Moves the thumbnail by the step (a turn of the wheel over it) through the view's images,
     * kept within them.
     */
    public void setImageIndex(int step)
    {
        // Clamped to the images. With 5 images, index 3 plus step 4 gives min(7, 4) = 4, and step
        // -10 gives 0. An empty series gives max(0, -1) = 0.
        index = Math.max(0, Math.min(index + step, series.getImageCount() - 1));
        render();
    }

    public void dispose()
    {
        // Render checks disposed, so later refreshes and image arrivals do nothing.
        disposed = true;
        frame = Optional.absent();
    }

    private void render()
    {
        List imageIds = series.getImageIds();
        // Covers an empty series and an index beyond the current list.
        if (disposed || index >= imageIds.size())
            return;
        final ImageId imageId = (ImageId) imageIds.get(index);
        // An incomplete image keeps the previous frame and renderedIndex, so updateImages tries
        // again.
        if (!series.isImageComplete(imageId))
            return;
        try
        {
            WindowLevel windowLevel = colourMap.getMapping().apply(new DisplayDataProvider()
            {
                public WindowLevel getWindowLevel(ImageId id)
                {
                    return series.getWindowLevel(id);
                }

                public WindowLevelPreset[] getDisplayShutters(ImageId id)
                {
                    return series.getWindowLevels(id);
                }

                public WindowLevel getDefaultWindowLevel(ImageId id)
                {
                    return series.getDefaultWindowLevel(id);
                }
            }, imageId);
            PreviewImage image = PixelImageConverter.convertToImage(ImagePixelSourceFactory.createPixelSource(series, imageId),
                    new DoubleRange(windowLevel.getLower(), windowLevel.getUpper()));
            // Frame numbers are 1-based, so index 0 shows as frame 1. The flag is true only when
            // the view holds more than one image.
            RenderedFrame rendered = new RenderedFrame(getState(), new FrameKey(index + 1, imageIds.size() > 1),
                    image.getImage(), Optional.absent(), ImmutableList.of(), 1.0);
            frame = Optional.of(rendered);
            renderedIndex = index;
            listener.onMessage(rendered);
        }
        catch (RuntimeException e)
        {
            // Frame and renderedIndex are left unchanged, so a later updateImages renders again.
            listener.onError(e);
        }
    }
}
