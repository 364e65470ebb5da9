package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.google.common.collect.ImmutableList;

/**
 * The <code>ImageViewSnapshot</code> is a Snapshot object.
 */
public class ImageViewSnapshot implements Snapshot
{

    private final ImmutableList views;
    private final String title;

    public ImageViewSnapshot(final ViewerModel model, final ConverterRegistry converters)
    {
        title = model.getTitle();
        views = collectViews(model, converters);
    }

    private static ImmutableList collectViews(final ViewerModel model, final ConverterRegistry converters)
    {
        final Monitor[] modelMonitors = model.getMonitors();
        final ImmutableList.Builder localViews = ImmutableList.builder();
        final int monitorsLength = modelMonitors.length;

        // For each monitor in the viewer snapshot
        for (int curMonitor = 0; curMonitor < monitorsLength; ++curMonitor)
        {
            // Skips missing monitors, monitors without a viewing area and empty monitors.
            if (modelMonitors[curMonitor] == null || modelMonitors[curMonitor].getViewingArea() == null
                    || modelMonitors[curMonitor].getState().equals(ContentState.EMPTY))
            {
                continue;
            }

            final ImageView[] imageViews = modelMonitors[curMonitor].getViewingArea().getImageViews();
            final int viewsLength = imageViews.length;

            // Go through all the image views
            for (int curImage = 0; curImage < viewsLength; curImage++)
            {
                final ImageRef curImageEntry = toEntry(imageViews[curImage], converters);

                // Entries are compared with EMPTY by id, so only real views are kept.
                if (!curImageEntry.getId().equals(ImageRef.EMPTY.getId()))
                {
                    localViews.add(curImageEntry);
                }
            }
        }

        return localViews.build();
    }

    /**
     * Null, transient or non-displayable views become EMPTY. Any failure while inspecting a view
     * is logged and also gives EMPTY, so one bad view does not stop the snapshot.
     */
    private static ImageRef toEntry(final ImageView imageView, final ConverterRegistry converters)
    {
        try
        {
            if (imageView == null)
            {
                return ImageRef.EMPTY;
            }
            if (imageView.getDisplay().getState().isTransient())
            {
                return ImageRef.EMPTY;
            }
            if (isDisplayable(imageView))
            {

                return new ViewerImageEntry(imageView, findLoader(imageView, converters));
            }

        }
        catch (final Exception ex)
        {
            Log.warn("Problem while inspecting image view [" + imageView + "]. "
                    + "The series associated to this image might not be streamed or "
                    + "displayed properly.");
        }
        return ImageRef.EMPTY;
    }

    /**
     * The current frame must lie in 0 to frameCount-1; for example, frame 3 of 3 frames is
     * rejected.
     */
    private static boolean isDisplayable(final ImageView imageView)
    {
        final int frameCount = imageView.getImageContext().getFrameCount();
        final int currentFrame = imageView.getFrameNumberProp().getValue();

        return !imageView.getImageContext().getState().equals(ContentState.EMPTY)
                && currentFrame < frameCount && currentFrame >= 0;
    }

    /**
     * Uses the converter registered for the context's class and falls back to a descriptor built
     * from the view when there is no converter or it returns null.
     */
    private static ImageInfo findLoader(final ImageView imageView, final ConverterRegistry converters)
    {
        final ImageSeries imageContext = imageView.getImageContext();
        if (imageContext == null)
        {
            return null;
        }

        final Class clzz = imageContext.getClass();
        final ValueConverter stategyConverter = converters.getConverter(clzz);
        ImageInfo imageInfo = (stategyConverter == null) ? null : stategyConverter
                .convert(imageContext);

        if (imageInfo == null)
        {
            imageInfo = new ImageDescriptor(imageView);
        }
        return imageInfo;
    }

    @Override
    public ImmutableList getViews()
    {
        return views;
    }

    @Override
    public String toString()
    {
        final StringBuffer stringified = new StringBuffer();

        stringified.append("----" + title + "\n");
        stringified.append(DebugFormat.describe("On screen image views", getViews()));

        return stringified.toString();
    }

    /**
     * Equality and hash use only the views; the title is ignored, so snapshots with different
     * titles but the same views are equal.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + views.hashCode();

        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final ImageViewSnapshot other = (ImageViewSnapshot) obj;
        if (!views.equals(other.views))
        {
            return false;
        }
        return true;
    }
}
