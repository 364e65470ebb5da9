/*
 * Sets up a JPEG export of every key image in the composer's series, at indices 0 through the
 * image count minus one, with file names prefixed by the study accession number. The overridden
 * getImageSize and createView give the base exporter the output size of each image and the view to
 * render from.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.viewer.imageexport.ImageExportFormat;

import java.awt.Dimension;

public class PageImageExporter extends AbstractImageExporter {

    public int pageIndex;
    public boolean useDefaultSize;

    public PageImageExporter(final KeyImageComposer help,
            final JpegExportConfig exportConfig) {
        super(help, exportConfig.isCaptureViewport(), 0, help
                .getKeyImageModel().getKeyImages().getImageCount() - 1, exportConfig
                .getDirectory(), getFilePrefix(help.getKeyImageModel()
                .getKeyImages()), ImageExportFormat.JPEG);
        // pageIndex holds the configured pixel count. getImageSize passes it as the target area
        // when native size is off.
        pageIndex = exportConfig.getNumberOfPixels();
        useDefaultSize = exportConfig.isUseNativeSize();
    }

    /**
     * Returns the accession number followed by an underscore, or an empty prefix when the series
     * has none.
     */
    private static String getFilePrefix(KeyImageSeries series) {
        final String acc = series.getStudyAccessionNumber();
        if (acc == null) {
            return "";
        } else {
            return acc + "_";
        }
    }

    @Override
    public Dimension getImageSize(ImageView imageView) {
        // Native size uses the image's own aspect-corrected dimensions. Otherwise the view's
        // aspect ratio is fitted to the configured pixel area, and the ratio call is told whether
        // annotations are left out.
        if (useDefaultSize) {
            return ComponentUtilities.getAspectCorrectedSize(imageView
                    .getRenderContext().getImageParameters());
        } else {
            final double aspectRatio = ComponentUtilities.getAspectRatio(imageView,
                    !this.isWithAnnotations());
            return ComponentUtilities.getDimensionsForArea(aspectRatio, pageIndex);
        }
    }

    @Override
    public ImageView createView(ToolContext help) {
        // The cast throws ClassCastException if the context is not a KeyImageComposer. The view is
        // created for slot 0 of the first grid element, with a viewport built from the render
        // context of the selection's first view.
        final KeyImageComposer mld = (KeyImageComposer) help;
        final ViewingAreaDelegate viewingArea = mld.getViewerState();
        final ViewingArea series = mld.getImageLayout();
        final FilmBox seriesView = mld.getImageSelection();
        final ImageViewport viewState = new ImageViewport(seriesView.getView(0).getRenderContext());
        return viewingArea
                .createViewForSlot(series.getGridElement(0),
                        viewState, 0);
    }

}
