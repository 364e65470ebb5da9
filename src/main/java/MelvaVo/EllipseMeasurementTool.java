/*
 * Elliptical region measurement that hands geometry, hit testing, control points, visibility and
 * selection to an EllipseMarkup. Its three results are kept in a MeasurementStatistics. Drawing
 * takes the markup's layer and adds a two-stroke cross at the centre. Content bounds cover the
 * markup, the cross and a handle margin. reset computes mean and standard deviation over the
 * slices the ellipse touches. getResultValue recomputes the area from the axes on every call. Both
 * end in recalculate, which picks the area unit. create builds a default ellipse sized from the
 * image parameters.
 */
package MelvaVo;

import com.google.common.collect.Lists;
import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.imaging.transform.ImageGrid;
import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.lib.rendering.SliceToScreenConverter;
import com.syrobex.lib.rendering.renderableobject.Polyline;
import com.syrobex.lib.rendering.renderableobject.RenderableObject;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Collection;

public class EllipseMeasurementTool extends AbstractMeasurement
{
	public static final String toolName = "Elliptical Measurement Tool";
	/**
	 * Floor in screen units for clampSize, which sets the anchor offset.
	 */
	private static final double minimumSize = 5.0D;
	private static final double minimumLength = 5.0D;
	private EllipseMarkup ellipse;
	/**
	 * Result store: reset fills mean and standard deviation, updateArea fills area, and
	 * recalculate sets the area unit and factor.
	 */
	private final MeasurementStatistics measurement;

	public EllipseMeasurementTool(ImageSeries imageContext, ImageId imageId, Coordinate4D position, Coordinate4D axis1, Coordinate4D axis2, double minorLength)
	{
		this(imageContext, imageId, position, axis1, axis2, minorLength, true);
	}

	/**
	 * measurable goes straight to the markup; the six-argument constructor passes true, while
	 * create passes false.
	 */
	public EllipseMeasurementTool(ImageSeries imageContext, ImageId imageId, Coordinate4D position, Coordinate4D axis1, Coordinate4D axis2, double minorLength, boolean measurable)
	{
		super(imageContext, imageId, position);
		this.ellipse = new EllipseMarkup(position, axis1, axis2, minorLength, measurable);
		this.measurement = new MeasurementStatistics("", 1.0D, "", 1.0D);
	}

	/**
	 * Builds new markup and statistics objects from the old ones instead of sharing them, so the
	 * copy can be edited on its own.
	 */
	public EllipseMeasurementTool(EllipseMeasurementTool old)
	{
		super(old);
		this.ellipse = new EllipseMarkup(old.ellipse);
		this.measurement = new MeasurementStatistics(old.measurement);
	}

	@Override
	public Measurement copy()
	{
		return new EllipseMeasurementTool(this);
	}

	public Coordinate4D getAxis1()
	{
		return this.ellipse.getAxis1();
	}

	public Coordinate4D getAxis2()
	{
		return this.ellipse.getAxis2();
	}

	public double getMinLength()
	{
		return this.ellipse.getMinimumSize();
	}

	@Override
	public int getControlPointCount()
	{
		return this.ellipse.getControlPointCount();
	}

	@Override
	public EditModeItem getControlPoint(int index)
	{
		return this.ellipse.getControlPoint(index);
	}

	/**
	 * Returns at least 5.0, e.g. a line width of 2 gives 5.0 and a width of 8 gives 8.0.
	 */
	public double clampSize(float measuredSize)
	{
		return Math.max(minimumSize, measuredSize);
	}

	@Override
	public void moveTo(Coordinate4D newPosition)
	{
		this.ellipse.moveTo(newPosition);
	}

	@Override
	public void moveContent(Coordinate4D newPosition)
	{
		this.ellipse.setPosition(newPosition);
	}

	@Override
	public Coordinate4D computeHandlePoint(EditModeItem mode)
	{
		return this.ellipse.getPositionOf(mode);
	}

	@Override
	public Coordinate4D projectPosition(Coordinate4D coordinate)
	{
		return this.ellipse.projectPosition(coordinate);
	}

	@Override
	public boolean isHitByContent(Coordinate4D mouseLocation, double radius)
	{
		return this.ellipse.isOnOutline(mouseLocation, radius);
	}

	/**
	 * Markup layer plus the centre cross, tagged with this tool's selection and highlight state.
	 */
	@Override
	public RenderableLayer drawMeasurement(Graphics2D g2d, ImageViewTransform view)
	{
		RenderableLayer content = this.ellipse.measure(g2d, view);
		content.addRenderables(createOverlay(view));
		content.setSelected(isSelected());
		content.setHighlighted(isHighlighted());
		return content;
	}

	// Builds a cross at the centre, one stroke along each axis of the ellipse
	private Collection createOverlay(ImageViewTransform view)
	{
		// Half-length of each cross stroke in screen units, e.g. if computeScale returns 0.5 each
		// stroke reaches 2.5 either side of the centre.
		double multiplier = 5.0D * computeScale(view.getPanelSize(), 1024.0D);
		Point2D center = view.worldToScreen(getPositionOf(EllipseMarkup.CENTRE));
		Point2D mark1 = view.worldToScreen(getPositionOf(EllipseMarkup.NORTH));
		// dir1 points from the centre towards the EAST point and dir2 towards NORTH. Both are
		// normalised, so stroke length depends only on multiplier and not on ellipse size.
		Point2D dir1 = vectorBetween(center, view.worldToScreen(getPositionOf(EllipseMarkup.EAST)));
		Point2D dir2 = vectorBetween(center, mark1);
		normalize(dir1);
		normalize(dir2);
		// Each stroke runs from centre minus multiplier to centre plus multiplier along its unit
		// direction, converted from screen back to slice coordinates.
		Polyline cross1 = createPolyline(new Point2D[] { view.screenToSlicePoint(addScaled(center, dir1, -multiplier)), view.screenToSlicePoint(addScaled(center, dir1, multiplier)) });

		Polyline cross2 = createPolyline(new Point2D[] { view.screenToSlicePoint(addScaled(center, dir2, -multiplier)), view.screenToSlicePoint(addScaled(center, dir2, multiplier)) });

		return Lists.newArrayList(new RenderableObject[] { cross1, cross2 });
	}

	@Override
	public void drawContent(Graphics2D g2d, ImageViewTransform view)
	{
		setupGraphics(g2d);
		RenderableLayer content = measure(g2d, view);
		content.draw(g2d, view);

		// The markup's rotated handles are drawn only while selected, after the layer so they sit
		// on top of it.
		if (isSelected())
			this.ellipse.drawRotated(g2d, view);
	}

	@Override
	public Rectangle computeContentBounds(Graphics2D g2d, ImageViewTransform view)
	{
		Rectangle bounds = this.ellipse.getBounds(g2d, view);
		Collection objects = createOverlay(view);
		SliceToScreenConverter converter = view.getConverter();

		for (RenderableObject object : (Collection<RenderableObject>)objects)
			bounds.add(object.getBoundingBox(g2d, converter));

		// Grows the bounds by handle size plus one on every side, so handles placed on the outline
		// stay inside.
		int handleSize = (int)getHandleSize(getScaledLineWidth(g2d));
		bounds.grow(handleSize + 1, handleSize + 1);
		return bounds;
	}

	@Override
	public int getResultCount()
	{
		// Fixed at three results, read from the statistics by index 0 to 2.
		return 3;
	}

	@Override
	public String getResultName(int index)
	{
		return this.measurement.getLabel(index);
	}

	@Override
	public double getResultValue(int index)
	{
		// Area is recomputed from the current axes on every read, so it follows edits without a
		// reset; mean and SD still wait for reset.
		updateArea();
		return this.measurement.getValue(index);
	}

	@Override
	public String getResultUnit(int index)
	{
		return this.measurement.getUnits(index);
	}

	@Override
	public boolean isUsable()
	{
		return this.ellipse.isUsable();
	}

	@Override
	public void recalculate()
	{
		// With calibration available, area is reported in sq. cm with factor (getValue()/10)^2,
		// e.g. a value of 0.5 gives 0.0025. Otherwise it is reported in sq. pixels with factor 1.
		if (isAvailable())
			this.measurement.setAreaUnits("sq. cm", Math.pow(getValue() / 10.0D, 2.0D));
		else
			this.measurement.setAreaUnits("sq. pixels", 1.0D);
	}

	@Override
	public void reset()
	{
		// Mean and SD are refreshed only here, over the slices SliceRangeCalculator finds for the
		// ellipse geometry.
		RoiStatistics stats = computeMeasurements();
		this.measurement.setMean(stats.getMean());
		this.measurement.setSd(stats.getStandardDeviation());
		recalculate();
	}

	private RoiStatistics computeMeasurements()
	{
		ImageGrid imageGrid = getImageParameters().getImageGrid();
		SliceRangeCalculator containingSlices = new SliceRangeCalculator(imageGrid, this.ellipse.getGeometry());

		return RoiStatistics.compute(getSeries(), getImageId(), containingSlices);
	}

	public void updateArea()
	{
		// Ellipse area formula with the two axis lengths as semi-axes, e.g. lengths 10 and 4 give
		// about 125.66.
		double area = this.ellipse.getAxis1().spatialLength() * this.ellipse.getAxis2().spatialLength() * 3.141592653589793D;

		this.measurement.setArea(area);
		recalculate();
	}

	@Override
	public String toString()
	{
		return "EllipseMeasurementTool " + getLabel() + "\n" + "   Centre: " + getPosition();
	}

	@Override
	public String describe()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("| pos: ").append(formatCoordinate(getPosition())).append("| axis1:").append(formatCoordinate(getAxis1())).append("| axis2:").append(formatCoordinate(getAxis2())).append(String.format("| minLength:%.2f ", new Object[] { Double.valueOf(getMinLength()) }));

		return super.describe() + builder.toString();
	}

	@Override
	public boolean isComplete()
	{
		return true;
	}

	private Point2D offsetPoint(Point2D position, double xs, double ys, ImageViewTransform view)
	{
		// Moves a slice point by a fixed screen offset (slice to screen and back), so the offset
		// looks the same at any zoom.
		Point2D coordinate = view.sliceToScreenPoint(position);
		return view.screenToSlicePoint(new Point2D.Double(coordinate.getX() + xs, coordinate.getY() + ys));
	}

	public static EllipseMeasurementTool create(ImageSeries imageContext, ImageId imageId, Coordinate4D position)
	{
		ImageParameters parameters = imageContext.getImageParameters(imageId);
		// Default shape: horizontal axis of the scaled length for 2.0 and a vertical axis twice
		// that. The minimum length equals the horizontal radius, and the ellipse is created
		// non-measurable.
		double xradius = getScaledLength(parameters, 2.0D);
		return new EllipseMeasurementTool(imageContext, imageId, position, EllipseMarkup.horizontalVector(parameters, xradius), EllipseMarkup.verticalVector(parameters, 2.0D * xradius), xradius, false);
	}

	@Override
	public Coordinate4D computeAnchor(Graphics2D g2d, ImageViewTransform view, double mouseX, double mouseY)
	{
		float lineWidth = getScaledLineWidth(g2d);
		// Anchor sits beside the centre on screen, shifted by +size in x and -size in y, where
		// size is clampSize of the line width (at least 5).
		return view.sliceToWorld(offsetPoint(view.worldToSlice(getPositionOf(EllipseMarkup.CENTRE)), clampSize(lineWidth), -clampSize(lineWidth), view));
	}

	@Override
	public void setAnchorPosition(Coordinate4D newPosition)
	{
		if (this.ellipse != null)
			this.ellipse.setAnchorPosition(newPosition);
	}

	@Override
	public Coordinate4D getPosition()
	{
		return this.ellipse.getPosition();
	}

	@Override
	public boolean isVisible()
	{
		return this.ellipse.isVisible();
	}

	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		this.ellipse.setVisible(visible);
	}

	@Override
	public boolean isSelected()
	{
		return this.ellipse.isSelected();
	}

	@Override
	public void onStateChange(boolean selected, boolean highlighted)
	{
		this.ellipse.setSelected(selected, highlighted);
	}

	@Override
	public void onHandleMoved(EditModeItem handle, Coordinate4D newPosition)
	{
		// A move of the text outline handle reaches the markup as NO_CONTROL_POINT, so none of the
		// ellipse's own points becomes active.
		if (this.textOutlineHandle == handle)
			this.ellipse.setActiveControlPoint(NO_CONTROL_POINT, newPosition);
		else
			this.ellipse.setActiveControlPoint(handle, newPosition);
	}

	@Override
	public EditModeItem getActiveControlPoint()
	{
		// Prefers the markup's active control point and falls back to the base-class one only when
		// the markup reports NO_CONTROL_POINT.
		EditModeItem activeControlPoint = super.getActiveControlPoint();
		EditModeItem control = this.ellipse.getActiveControlPoint();
		if (control != NO_CONTROL_POINT)
			return control;
		return activeControlPoint;
	}

	@Override
	public String getName()
	{
		return "Elliptical Measurement Tool";
	}
}
