package MelvaVo;

import java.util.EventObject;

/**
 * The presentation (window level, colour map) of a view of a series changed; the thumbnails of
 * that view are made again (SeriesViewerManager).
 */
public class PresentationChangedEvent extends EventObject
{
    private final ImageSeries presentation;

    public PresentationChangedEvent(Object source, ImageSeries presentation)
    {
        super(source);
        // A null presentation is not rejected; EventObject rejects only a null source.
        this.presentation = presentation;
    }

    /**
     * @return the view whose presentation changed
     */
    public ImageSeries getPresentation()
    {
        return presentation;
    }
}
