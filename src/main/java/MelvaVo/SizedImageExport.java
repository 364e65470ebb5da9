/*
 * An image exporter that renders every view at one fixed size and returns the print resolution it
 * was built with. createView builds the view for the selected grid element, using a viewport built
 * from the render context of the selected series' current view.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.viewer.imageexport.ImageExportFormat;

import java.awt.Dimension;
import java.io.File;

/**
 * image export that uses a fixed image size
 */
public class SizedImageExport extends AbstractImageExporter
{
	private final Dimension size;
	private final PrintResolution exportOptions;

	public SizedImageExport(final ToolContext stateContext, final Dimension imageSize, final boolean spineLabelVisible,
	                        final int rowsPerImage, final int columnsPerImage, final File destinationDirectory, final String sopInstanceUid,
	                        final ImageExportFormat imageExportFormat, final PrintResolution options)
	{
		super(stateContext, spineLabelVisible, rowsPerImage, columnsPerImage, destinationDirectory, sopInstanceUid, imageExportFormat);
		exportOptions = options;
		// The size is cloned, so later changes to the caller's Dimension do not change the export
		// size.
		size = (Dimension) imageSize.clone();
	}

	@Override
	public PrintResolution getWriteOptions()
	{
		return exportOptions;
	}

	@Override
	public Dimension getImageSize(final ImageView view)
	{
		return size;
	}

	@Override
	public ImageView createView(final ToolContext stateContext)
	{
		final ViewingAreaDelegate changeHandler;
		final ViewingArea viewer;
		final ImageViewport state;

		changeHandler = stateContext.getViewerState();
		viewer = stateContext.getImageLayout();
		state = new ImageViewport(viewer.getSelectedSeriesView().getCurrentView().getRenderContext());

		// The view is created for the selected grid element with a viewport state seeded from what
		// is on screen.
		return changeHandler.createViewForSlot(viewer.getSelectedGridElement(), state, 0);
	}
}
