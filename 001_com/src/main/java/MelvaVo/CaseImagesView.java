package MelvaVo;

public class CaseImagesView extends KeyImageViewingArea
{
    public CaseImagesView(TeachingFileDataSource dataSource)
    {
        super(dataSource);
    }

    @Override
    public String getTitle()
    {
        return "Case Images";
    }

    @Override
    public FilmBox createImageDisplay(ImageSeries2 parent, int position, ImageSeries dataset)
    {
        FilmBox box = super.createImageDisplay(parent, position, dataset);
        // Reconstructed images show overlays but accept no interaction; other images accept
        // interaction but show no overlays.
        box.setInteractive(!dataset.isReconstructed());
        box.getOverlayState().setEnabled(dataset.isReconstructed());
        return box;
    }

    @Override
    public FilmBox createDefaultImageDisplay(ImageSeries2 parent, int position)
    {
        // Default displays take their parameters from the extras of the data source's sequence and
        // use default display options.
        KeyImageSeries displayParameters = KeyImageSeries.fromDisplayParameters(dataSource.getSequence().getExtras());
        SeriesViewDescription options = new SeriesViewDescription();
        RenderContext ctxt = RenderContext.createFromImageSet(displayParameters, options);
        return createView(parent, new DisplayState(options, ctxt));
    }

}
