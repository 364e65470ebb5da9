/*
 * Supplies the titled key-image viewing area for a case editor window, and tunes each film box it
 * creates by whether its series is reconstructed.
 */
package MelvaVo;

public class CaseImagesView extends KeyImageViewingArea
{
    public CaseImagesView(CaseEditorWindow dataSource)
    {
        super(dataSource);
    }

    @Override
    public String getTitle()
    {
        return "Case Images";
    }

    @Override
    public FilmBox createImageDisplay(ViewingArea parent, int position, ImageSeries dataset)
    {
        FilmBox box = super.createImageDisplay(parent, position, dataset);
        // A reconstructed series gets a non-interactive box with the overlay shown. Any other
        // series stays interactive with the overlay hidden.
        box.setInteractive(!dataset.isReconstructed());
        box.getDisplayOptions().setShowOverlay(dataset.isReconstructed());
        return box;
    }

    @Override
    public FilmBox createDefaultImageDisplay(ViewingArea parent, int position)
    {
        // Default displays show an empty key image series with the model's display states and
        // default display options.
        KeyImageSeries displayParameters = KeyImageSeries.createKeyImageSeries(context.getContext().getUser());
        SeriesViewDescription options = new SeriesViewDescription();
        // The render context pairs the empty series from the line above with fresh view options
        // and the model's current display states.
        RenderContext ctxt = RenderContext.create(displayParameters, options, context.getModel().getStates());
        return createView(parent, new DisplayState(options, ctxt));
    }

}
