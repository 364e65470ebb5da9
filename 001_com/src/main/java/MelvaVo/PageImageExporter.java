package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.viewer.imageexport.ImageExportFormat;

import java.awt.Dimension;

/**
 * Exports every image of the key image series, index 0 to count - 1, as JPEG. Annotations are
 * included unless the config disables them.
 */
public class PageImageExporter extends AbstractImageExporter {

    public int pageIndex;
    public boolean useDefaultSize;

    public PageImageExporter(final KeyImageComposer help,
            final JpegExportConfig exportConfig) {
        super(help, !exportConfig.isAnnotationsDisabled(), 0, help
                .getKeyImageModel().getSeries().getImageCount() - 1, exportConfig
                .getExportFolder(), getFilePrefix(help.getKeyImageModel()
                .getSeries()), ImageExportFormat.JPEG);
        pageIndex = exportConfig.getPageIndex();
        useDefaultSize = exportConfig.isUseNativeSize();
    }

    /**
     * A null accession number gives files no prefix. Otherwise the prefix is the accession number
     * followed by "_".
     */
    private static String getFilePrefix(KeyImageSeries series) {
        final String acc = series.getStudyAccessionNumber2();
        if (acc == null) {
            return "";
        } else {
            return acc + "_";
        }
    }

    @Override
    public Dimension getImageSize(ImageView imageView) {
        // Native size uses the image's aspect-corrected size. Otherwise the size comes from the
        // view's aspect ratio and pageIndex.
        if (useDefaultSize) {
            return ComponentUtilities.getAspectCorrectedSize(imageView
                    .getRenderContext().getImageParameters());
        } else {
            final float aspectRatio = ComponentUtilities.getAspectRatio(imageView,
                    !this.isWithAnnotations());
            return ComponentUtilities.getDimensionsForArea(aspectRatio, pageIndex);
        }
    }

    @Override
    public ImageView createView(ToolContext help) {
        // help must be a KeyImageComposer, or this cast throws.
        final KeyImageComposer mld = (KeyImageComposer) help;
        final ViewingAreaDelegate viewingArea = mld.getViewingAreaDelegate();
        final ImageSeries2 series = mld.getImageSeries();
        final FilmBox seriesView = mld.getImageSelection();
        final ImageViewport viewState = new ImageViewport(seriesView.getView(0).getRenderContext());
        // Always builds the view for the first grid element in slot 0.
        return viewingArea
                .createViewForSlot(series.getGridElement(0),
                        viewState, 0);
    }

}
