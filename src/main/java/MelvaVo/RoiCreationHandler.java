/*
 * Chooses the tool for region-of-interest creation from the render state. A new ROI gets a
 * finisher that adds a freehand ROI measurement; an existing ROI gets a finisher that appends
 * polygons to the tool being created.
 */
package MelvaVo;

import com.syrobex.lib.imaging.ImageId;

import java.util.List;

public class RoiCreationHandler implements VersionResolver
{
	@Override
	public Measurement resolveImage(ImageViewContext context)
	{
		RoiCreationState state = (RoiCreationState)context.getRenderState();
		PolygonFinisher finisher;
		// The finisher is built before the validity check, so it is simply dropped when the
		// message is returned instead.
		if (state.isNewRoi())
			finisher = createPolygonFinisher(context.getImageSource(), context.getImageId());
		else
			finisher = finishPolygon(state.isClosed());

		if (!isRoiValid(state.isNewRoi(), state.getRoi()))
			return new DismissibleMessage(context.getCoordinate(), "Please select or create a region of interest");

		return new PolygonalCreationTool(context.getCoordinate(), finisher, state.getRoi());
	}

	private boolean isRoiValid(boolean newRoi, Measurement roi) {
		// A new ROI always passes; only an existing ROI is checked by RoiCreationState.isValidRoi.
		return newRoi || RoiCreationState.isValidRoi(roi);
	}

	@Override
	public int resolveIndex(ImageViewContext context)
	{
		// Returns index 1 for a new ROI and 0 otherwise, matching the branch that resolveImage
		// takes.
		return (((RoiCreationState)context.getRenderState()).isNewRoi()) ? 1 : 0;
	}

	private PolygonFinisher createPolygonFinisher(final ImageSeries series, final ImageId imageId) {
		return new PolygonFinisher() {
			@Override
			public void finish(List vertices, Measurement creationTool, GraphicToolManager manager) {
				// a polygon needs at least three vertices
				if (vertices.size() < 3)
					return;

				manager.addTool(new FreehandRoiMeasurement(series, imageId, vertices));
			}
		};
	}

	public static PolygonFinisher finishPolygon(final boolean closed)
	{
		return new PolygonFinisher()
		{
			@Override
			public void finish(List vertices, Measurement creationTool, GraphicToolManager manager)
			{
				// Polygons are added only to a FreehandRoiMeasurement, but any non-null tool is
				// selected afterwards.
				if(creationTool instanceof FreehandRoiMeasurement)
					((FreehandRoiMeasurement)creationTool).addPolygons(vertices, closed);

				if (creationTool != null)
					creationTool.setSelected(true);
			}
		};
	}

}
