/*
 * Captures a list of entries for the image views shown in a viewing area's non-empty film boxes,
 * along with the area's name. collectViews walks each film box and each of its views, toEntry
 * turns a view into a ViewerImageEntry or the shared EMPTY marker, and findLoader picks the
 * ImageInfo for an entry from a HandlerLookup keyed by the dataset's class. The list is built
 * once, in the constructor, as an ImmutableList, and equality and hashing depend only on it, so
 * the name shows up only in toString.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The <code>ImageViewSnapshot</code> is a ViewingAreaState object.
 */
public class ImageViewSnapshot implements ViewingAreaState
{

    private final ImmutableList views;
    private final String title;

    public ImageViewSnapshot(final ViewingArea model, final HandlerLookup converters)
    {
        title = model.getName();
        views = collectViews(model, converters);
    }

    /**
     * Film boxes are visited in getSeriesViews order and their views in array order, so the list
     * keeps on-screen order; a film box with an empty series adds nothing even when it holds
     * views.
     */
    private static ImmutableList collectViews(final ViewingArea model, final HandlerLookup converters)
    {
        final List modelMonitors = model.getSeriesViews();
        final ImmutableList.Builder localViews = ImmutableList.builder();
        final int monitorsLength = modelMonitors.size();

        // For each film box in the viewing area
        for (int curMonitor = 0; curMonitor < monitorsLength; ++curMonitor)
        {
            // Skips empty film boxes.
            if (((FilmBox) modelMonitors.get(curMonitor)).getSeries().isEmpty())
            {
                continue;
            }

            final ImageView[] imageViews = ((FilmBox) modelMonitors.get(curMonitor)).getViews();
            final int viewsLength = imageViews.length;

            // Go through all the image views
            for (int curImage = 0; curImage < viewsLength; curImage++)
            {
                final ImageRef curImageEntry = toEntry(imageViews[curImage], converters);

                // Entries are compared with EMPTY, so only real views are kept.
                if (curImageEntry != ImageRef.EMPTY)
                {
                    localViews.add(curImageEntry);
                }
            }
        }

        return localViews.build();
    }

    /**
     * Null, unrenderable or non-displayable views become EMPTY. Any failure while inspecting a view
     * is logged and also gives EMPTY, so one bad view does not stop the snapshot.
     */
    private static ImageRef toEntry(final ImageView imageView, final HandlerLookup converters)
    {
        try
        {
            if (imageView == null)
            {
                return ImageRef.EMPTY;
            }
            if (!imageView.isRenderable())
            {
                return ImageRef.EMPTY;
            }
            // A view that passes the null and renderable checks but fails isDisplayable falls
            // through to EMPTY below.
            if (isDisplayable(imageView))
            {

                return new ViewerImageEntry(imageView, findLoader(imageView, converters));
            }

        }
        catch (final Exception ex)
        {
            // Failures from any of the checks, such as a null dataset reaching isDisplayable, land
            // here and the view counts as EMPTY.
            Log.warning("Problem while inspecting image view [" + imageView + "]. "
                    + "The series associated to this image might not be streamed or "
                    + "displayed properly.");
        }
        return ImageRef.EMPTY;
    }

    private static boolean isDisplayable(final ImageView imageView)
    {
        // Displayable needs a non-empty dataset and an index from 0 to frameCount - 1; with 3
        // frames, index 3 or -1 fails.
        final int frameCount = imageView.getDataset().getImageCount();
        final int currentFrame = imageView.getIndex();

        return !imageView.getDataset().isEmpty()
                && currentFrame < frameCount && currentFrame >= 0;
    }

    private static ImageInfo findLoader(final ImageView imageView, final HandlerLookup converters)
    {
        final ImageSeries imageContext = imageView.getDataset();
        if (imageContext == null)
        {
            return null;
        }

        // The converter is chosen by the dataset's runtime class. When none is registered or it
        // returns null, an ImageDescriptor built from the view is used, so a present dataset
        // always yields a non-null ImageInfo.
        final Class clzz = imageContext.getClass();
        final ValueConverter stategyConverter = converters.handlerFor(clzz);
        ImageInfo imageInfo = (stategyConverter == null) ? null : stategyConverter
                .convert(imageContext);

        if (imageInfo == null)
        {
            imageInfo = new ImageDescriptor(imageView);
        }
        return imageInfo;
    }

    @Override
    public ImmutableList getAreas()
    {
        return views;
    }

    @Override
    public String toString()
    {
        final StringBuffer stringified = new StringBuffer();

        stringified.append("----" + title + "\n");
        stringified.append("On screen image views: " + getAreas());

        return stringified.toString();
    }

    @Override
    public int hashCode()
    {
        // Only views enters the hash, matching equals, which ignores the title.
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
