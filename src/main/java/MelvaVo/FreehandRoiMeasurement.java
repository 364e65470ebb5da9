/*
 * Measures a freehand region of interest on one image of a series. It simplifies the drawn outline
 * into polygons and computes area, mean and standard deviation over the enclosed region. Polygon
 * points are stored as offsets from the measurement position, so dragging changes only that
 * position. getRegion adds the position back, converts the points to slice coordinates and caches
 * the PolygonalRegion until the position changes or addPolygons invalidates it. reset fills the
 * statistics, and recalculate reworks the area unit factor each time a unit or value is read.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.AbsoluteLocation;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.rendering.ImageParameters;
import com.syrobex.lib.rendering.renderableobject.PolygonSimplifier;
import com.syrobex.lib.rendering.renderableobject.PolygonalRegion;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.Transformer;

public class FreehandRoiMeasurement extends AbstractMeasurement {
	public static final String TOOL_NAME = "Freehand ROI Measurement Tool";
	/**
	 * Handle returned by findContentHandle when the outline cannot be moved; its mode makes no
	 * change.
	 */
	private static final EditModeItem selectOnlyControlPoint = new EditModeItem("Select Only Control Point",
			EditModeItem.NO_CHANGE);

	public static final int DEFAULT_VALUE = 1;

	/**
	 * Builds a new Coordinate4D for each point, so copies and getPolygons results never share
	 * point objects with this tool.
	 */
	private final Transformer coordinateCopier = new Transformer() {

		@Override
		public Object transform(Object input) {
			Coordinate4D c4D = (Coordinate4D) input;
			return new Coordinate4D(c4D);
		}
	};

	/**
	 * A list of polygons, each a list of Coordinate4D offsets from getPosition(). addPolygons
	 * refills it in place.
	 */
	private final List polygons;
	private final MeasurementStatistics measurements;
	/**
	 * Records the position at which cachedRegion was built. Null forces the next getRegion call to
	 * rebuild it.
	 */
	private Coordinate4D cachedCenter = null;
	private PolygonalRegion cachedRegion;

	public FreehandRoiMeasurement(ImageSeries series, ImageId imageId, List points) {
		// The first drawn point becomes the center, and simplifyPolygons makes every stored point
		// relative to it.
		this(series, imageId, (Coordinate4D) points.get(0), simplifyPolygons(points, series.getImageParameters(imageId)));
	}

	public FreehandRoiMeasurement(ImageSeries series, ImageId imageId, Coordinate4D center, List polygons) {
		super(series, imageId, center);
		this.polygons = polygons;
		// Labels start empty and both unit factors at 1.0. reset then fills the values, but only
		// if at least one polygon exists.
		measurements = new MeasurementStatistics("", 1.0, "", 1.0);
		setActiveControlPoint(TOOL_OUTLINE);
		setVisible(true);
		reset();
	}

	public FreehandRoiMeasurement(FreehandRoiMeasurement tool) {
		super(tool);
		final Transformer polyTransform = PolygonSimplifier.listTransformer(coordinateCopier);
		polygons = CollectionUtilities.collect(tool.polygons, polyTransform);
		setVisible(true);
		measurements = new MeasurementStatistics(tool.measurements);
	}

	@Override
	public boolean canEdit() {
		// A hidden tool always counts as editable. A visible one is editable only if it has
		// polygons.
		return isVisible() ? !polygons.isEmpty() : true;
	}

	@Override
	public void moveTo(Coordinate4D dest) {
		throw new UnsupportedOperationException("PolygonlMeasurementTools are created fully formed.");
	}

	@Override
	public RenderableLayer drawMeasurement(Graphics2D g, ImageViewTransform transform) {
		RenderableLayer layer = new RenderableLayer(getPosition());
		if (!polygons.isEmpty()) {
			layer.addRenderable(getRegion());
		}
		layer.setSelected(isSelected());
		return layer;
	}

	@Override
	public void drawContent(Graphics2D g, ImageViewTransform transform) {
		drawMeasurement(g, transform).draw(g, transform);
	}

	@Override
	public Coordinate4D computeAnchor(Graphics2D g, ImageViewTransform t, double pointSize, double gapSize) {
		return getPosition();
	}

	@Override
	public Rectangle computeContentBounds(Graphics2D g, ImageViewTransform transform) {
		// Pads the region's screen bounds by the scaled line width on every side. For example,
		// bounds 10,20 of size 100x50 with line width 2 become 8,18 of size 104x54.
		Rectangle bounds = getRegion().getBoundsScreen(transform.getConverter());
		float lineWidth = getScaledLineWidth(g);
		return new Rectangle((int) (bounds.x - lineWidth), (int) (bounds.y - lineWidth),
				(int) (bounds.width + 2 * lineWidth), (int) (bounds.height + 2 * lineWidth));
	}

	@Override
	public Coordinate4D computeHandlePoint(EditModeItem controlPoint) {
		return getPosition();
	}

	@Override
	public EditModeItem getControlPoint(int index) {
		throw new IllegalStateException("Should not be called");
	}

	@Override
	public int getControlPointCount() {
		return 0;
	}

	@Override
	public EditModeItem findContentHandle(Coordinate4D position, double slop) {
		// Only an unselected tool reports a handle, and only when the point lies inside its
		// region.
		if (!isSelected() && containsPoint(position)) {
			return this.canMoveControlPoint() ? TOOL_OUTLINE : selectOnlyControlPoint;
		}
		return NO_CONTROL_POINT;
	}

	@Override
	public boolean isHitByContent(Coordinate4D position, double slop) {
		if (!canMoveControlPoint()) {
			return false;
		}

		return containsPoint(position);
	}

	public boolean canMoveControlPoint() {
		return true;
	}

	private boolean containsPoint(Coordinate4D position) {
		// The query point is treated as an absolute world point, whereas polygon points are
		// offsets that getRegion shifts by the position.
		return getRegion().contains(worldToSlice(getImageParameters(), position));
	}

	@Override
	public void moveContent(Coordinate4D pos) {
		assert isVisible();
		// Only a drag of the whole outline moves the measurement. Any other active handle is
		// ignored.
		if (getActiveControlPoint() != TOOL_OUTLINE) {
			return;
		}
		dragLabel(pos);
	}

	@Override
	public int getResultCount() {
		return measurements.getResultCount();
	}

	@Override
	public String getResultName(int index) {
		return measurements.getLabel(index);
	}

	@Override
	public String getResultUnit(int index) {
		// Recomputed before every read so the unit factor follows the current availability and
		// value.
		recalculate();
		return measurements.getUnits(index);
	}

	@Override
	public double getResultValue(int index) {
		recalculate();
		return measurements.getValue(index);
	}

	@Override
	public Coordinate4D projectPosition(Coordinate4D position) {
		return position;
	}

	@Override
	public boolean isComplete() {
		return true;
	}

	@Override
	public Measurement copy() {
		return new FreehandRoiMeasurement(this);
	}

	@Override
	public void reset() {
		// With no polygons, the statistics keep their earlier values.
		if (polygons.isEmpty()) {
			return;
		}

		RoiStatistics stats = buildStatistics();
		measurements.setArea(polygonArea());
		measurements.setMean(stats.getMean());
		measurements.setSd(stats.getStandardDeviation());
		recalculate();
	}

	private RoiStatistics buildStatistics() {
		PainterSource src = RegionGeometry.createGeometry(getRegion());
		return RoiStatistics.compute(getSeries(), getImageId(), src);

	}

	private double pixelArea() {
		ImageParameters imgParams = getImageParameters();
		// Computes the area of one pixel as a parallelogram: height times width times the sine of
		// the angle between the axes. With orthogonal axes and 0.5 by 0.5 pixels, this gives 0.25.
		double angle = imgParams.getColumnVector().sineAngle(imgParams.getRowVector());
		return imgParams.getPixelHeight() * imgParams.getPixelWidth() * angle;
	}

	private double polygonArea() {
		return getRegion().area();
	}

	@Override
	public void recalculate() {
		if (isAvailable()) {
			// The area factor is pixelArea * (value/10)^2. For example, a pixel area of 0.25 with
			// value 1 gives 0.25 * 0.01 = 0.0025. When the value is unavailable, raw square pixels
			// are reported with factor 1.
			measurements.setAreaUnits("sq. cm", pixelArea() * Math.pow(getValue() / 10.0, 2));
		} else {
			measurements.setAreaUnits("sq. pixels", 1.0);
		}
	}

	@Override
	public boolean isUsable() {
		return true;
	}

	public List getPolygons() {
		return CollectionUtilities.collect(polygons, PolygonSimplifier.listTransformer(coordinateCopier));
	}

	private void dragLabel(Coordinate4D pos) {
		// Mutates the position in place, shifting it by the drag step pos minus the last control
		// position, then stores pos for the next step.
		getPosition().minusEquals(getControlPosition()).plusEquals(pos);
		setControlPosition(pos);
	}

	private PolygonalRegion getRegion() {
		if (isRegionCurrent()) {
			return cachedRegion;
		}

		// A copy is required because dragLabel mutates the position object in place; keeping a
		// reference would make isRegionCurrent always true.
		cachedCenter = new Coordinate4D(getPosition());
		final Transformer transform = PolygonSimplifier
                .listTransformer(createPointToSliceTransformer(getImageParameters(), getPosition()));
		List sliceVersion = CollectionUtilities.collect(polygons, transform);
		cachedRegion = new PolygonalRegion(sliceVersion);
		return cachedRegion;
	}

	private Point2D toScreenPoint(Coordinate4D c4D) {
		// Like the region points, the point is treated as an offset from the current position
		// before conversion to slice coordinates.
		Coordinate4D center = getPosition();
		return toSlicePoint(getImageParameters(), center, c4D);
	}

	private static Point2D toSlicePoint(ImageParameters params, Coordinate4D offset, Coordinate4D pixelWorld) {
		return worldToSlice(params, pixelWorld.plus(offset));
	}

	private static Point2D worldToSlice(ImageParameters params, Coordinate4D slice) {
		return params.transformWorldToSlice(new AbsoluteLocation(params.getFrameOfReference(), slice));
	}

	private boolean isRegionCurrent() {
		return getPosition().equals(cachedCenter);
	}

	private void invalidateRegion() {
		cachedCenter = null;
	}

	private static List simplifyPolygons(List pixelCoords, ImageParameters params) {
		final Transformer pointToSlice = createWorldToSliceTransformer(params);
		// Subtracts the first raw point from each simplified point on its way back to world space,
		// turning the points into offsets from the center.
		final Transformer sliceToWorld = createSliceToWorldTransformer(params, (Coordinate4D) pixelCoords.get(0));
		return new PolygonSimplifier().simplify3D(pixelCoords, pointToSlice, sliceToWorld);
	}

	private static Transformer createPointToSliceTransformer(final ImageParameters params, final Coordinate4D position) {
		return new Transformer() {
			@Override
			public Object transform(Object input) {
				return toSlicePointAbsolute(params, position, (Coordinate4D) input);
			}
		};
	}

	private Transformer createScreenTransformer() {
		return new Transformer() {
			public Object transform(Object input) {
				return screenPointOf(FreehandRoiMeasurement.this, (Coordinate4D) input);
			}
		};
	}

	private static Transformer createSliceToWorldTransformer(final ImageParameters params,
			final Coordinate4D measurementCenterWorldPixel) {
		return new Transformer() {
			@Override
			public Object transform(Object input) {
				// Maps a slice point to world space, then subtracts the center to get an offset.
				return params.transformSliceToWorld((Point2D) input).getCoordinate4D().minus(measurementCenterWorldPixel);
			}
		};
	}

	private static Transformer createWorldToSliceTransformer(final ImageParameters params) {
		return new Transformer() {
			@Override
			public Object transform(Object input) {
				return params.transformWorldToSlice(new AbsoluteLocation(params.getFrameOfReference(),
						(Coordinate4D) input));
			}
		};
	}

	public void addPolygons(List newPolys, boolean add) {

		final Transformer pointToScreen = createScreenTransformer();
		final Transformer pointToSlice = createWorldToSliceTransformer(getImageParameters());
		final Transformer sliceToPoint = createSliceToWorldTransformer(getImageParameters(), getPosition());

		// The new outline is wrapped as a single polygon group and merged with the existing ones;
		// the add flag is passed through to combine unchanged.
		List modified = new PolygonSimplifier().combine(polygons, pointToScreen,
				Collections.singletonList(newPolys), pointToSlice, sliceToPoint, add);
		// Contents are replaced in place because the field is final. The cache must be dropped,
		// since the position has not changed and isRegionCurrent would otherwise still return the
		// stale region.
		polygons.clear();
		polygons.addAll(modified);
		invalidateRegion();
	}

	@Override
	public String describe() {
		StringBuilder output = new StringBuilder();
		output.append("| position: ").append(formatCoordinate(getPosition()));
		output.append("| nbPolygons: ").append(polygons.size());
		for (int i = 0; i < polygons.size(); i++) {
			List currentPoly = (List) polygons.get(i);
			output.append("| lengthOfPolygons: ").append(currentPoly.size());

			int outputIdx = 0;
			// Lists at most the first five points of each polygon and adds "..." if there are
			// more; an eight-point polygon prints five points and then "...".
			while (outputIdx < Math.min(5, currentPoly.size())) {
				Coordinate4D coord = (Coordinate4D) currentPoly.get(outputIdx);
				output.append("| ").append(formatCoordinate(coord));
				outputIdx++;
			}

			if (currentPoly.size() > 5) {
				output.append("...");
			}
		}

		return super.describe() + output.toString();
	}

	@Override
	public String getName() {
		return TOOL_NAME;
	}

	public static Point2D toSlicePointAbsolute(ImageParameters params, Coordinate4D offset, Coordinate4D pixelWorld) {
		return toSlicePoint(params, offset, pixelWorld);
	}

	public static Point2D screenPointOf(FreehandRoiMeasurement tool, Coordinate4D pixelWorld) {
		return tool.toScreenPoint(pixelWorld);
	}
}
