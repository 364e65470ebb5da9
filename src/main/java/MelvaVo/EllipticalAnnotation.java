/*
 * Overlay that pairs an ellipse markup with a text annotation and presents them as one
 * measurement. Geometry, visibility, usability and most control points go to the ellipse. The
 * text's outline is exposed as the extra handle OUTLINE_HANDLE. Dragging that handle moves only
 * the text and records its offset from the ellipse position. Each draw re-anchors the text, either
 * at that offset or, when none exists, centred just below the ellipse's screen bounds. The text
 * bounds cached during drawing feed that layout.
 */
package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.rendering.ImageParameters;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class EllipticalAnnotation extends AbstractOverlay
{

	public static final String NAME = "Elliptical Annotation";

	/**
	 * Stands for the text box among the control points; it is matched by reference, never by
	 * value.
	 */
	private static final EditModeItem OUTLINE_HANDLE = new EditModeItem(
			"simple-annotation-outline", EditModeItem.TRANSLATE);

	private final EllipseMarkup ellipse;

	private final TextAnnotation textAnnotation;

	private final ToolContext owner;

	// position is offset relative to ellipse
	private Coordinate4D textOffset;

	/**
	 * Screen-space text bounds from the last updateTextPosition call that had a Graphics2D. It
	 * stays null until the first draw, and computeTextAnchor needs it set.
	 */
	private Rectangle2D textBounds = null;

	public EllipticalAnnotation(final Coordinate4D center, final Coordinate4D axis1,
			final Coordinate4D axis2, final double minLength, final ToolContext owner)
	{
		// With no text and no offset, the text is laid out below the ellipse once it has been
		// drawn.
		this(center, axis1, axis2, null, null, minLength, owner, false);
	}

	public EllipticalAnnotation(final Coordinate4D center, final Coordinate4D axis1,
			final Coordinate4D axis2, final String[] text, final Coordinate4D offset,
			final double minLength, final ToolContext owner, final boolean highlighted)
	{
		this.owner = owner;
		ellipse = new EllipseMarkup(center, axis1, axis2, minLength, highlighted);
		// The override forwards to the ellipse, which already exists at this point.
		setAnchorPosition(center);
		textAnnotation = (text == null) ? new TextAnnotation(center)
				: new TextAnnotation(center, text);
		textOffset = offset;
	}

	public EllipticalAnnotation(final EllipticalAnnotation rhs)
	{
		super(rhs);
		this.ellipse = new EllipseMarkup(rhs.ellipse);
		this.owner = rhs.owner;
		this.textAnnotation = new TextAnnotation(rhs.textAnnotation);
		// The offset object is shared with the source; moveTextTo assigns a new object rather than
		// changing it.
		this.textOffset = rhs.textOffset;
	}

	@Override
	public Measurement copy()
	{
		return new EllipticalAnnotation(this);
	}

	public Coordinate4D getCenter()
	{
		return ellipse.getAxis1();
	}

	public Coordinate4D getEnd()
	{
		return ellipse.getAxis2();
	}

	public double getMinLength()
	{
		return ellipse.getMinimumSize();
	}

	@Override
	public int getControlPointCount()
	{
		return ellipse.getControlPointCount();
	}

	@Override
	public EditModeItem getControlPoint(final int index)
	{
		return ellipse.getControlPoint(index);
	}

	@Override
	public void moveTo(final Coordinate4D position)
	{
		ellipse.moveTo(position);
		// The text is refreshed in the owner's current view only when shown and an owner exists.
		if (isVisible() && owner != null)
		{
			updateView(owner.getImageLayout().getSelectedSeriesView().getCurrentView(), false);
		}
	}

	@Override
	public void setPosition(final Coordinate4D location)
	{
		final EditModeItem activeItem = getActiveControlPoint();

		// Do nothing if no control point selected.
		if (NO_CONTROL_POINT == activeItem)
		{
			return;
		}

		// The text handle moves only the text and rewrites its offset; other handles reshape the
		// ellipse.
		if (OUTLINE_HANDLE == activeItem)
		{
			moveTextTo(location);
		}
		else
		{
			ellipse.setPosition(location);
		}
	}

	@Override
	public Coordinate4D getPositionOf(final EditModeItem item)
	{
		if (item == OUTLINE_HANDLE)
		{
			return textAnnotation.getPositionOf(TOOL_OUTLINE);
		}
		return ellipse.getPositionOf(item);
	}

	@Override
	public Coordinate4D projectPosition(final Coordinate4D pWorld)
	{
		return ellipse.projectPosition(pWorld);
	}

	@Override
	public boolean isOnOutline(final Coordinate4D point, final double zoom)
	{
		return ellipse.isOnOutline(point, zoom) || textAnnotation.isOnOutline(point, zoom);
	}

	@Override
	public RenderableLayer measure(final Graphics2D g2, final ImageViewTransform transform)
	{
		final RenderableLayer layer = ellipse.measure(g2, transform);
		// A null Graphics2D keeps the cached textBounds, so layout relies on the last draw or on
		// the stored offset.
		updateTextPosition(null, transform);
		layer.addRenderables(textAnnotation.measure(g2, transform).getRenderables());
		return layer;
	}

	@Override
	public void draw(final Graphics2D g2, final ImageViewTransform transform)
	{
		ellipse.draw(g2, transform);
		// The text is re-anchored before drawing, so it follows any ellipse change in this frame.
		updateTextPosition(g2, transform);
		textAnnotation.draw(g2, transform);
	}

	@Override
	public Rectangle getBounds(final Graphics2D g2, final ImageViewTransform transform)
	{
		return ellipse.getBounds(g2, transform).union(textAnnotation.getBounds(g2, transform));
	}

	@Override
	public boolean isUsable()
	{
		return ellipse.isUsable();
	}

	public static EllipticalAnnotation create(final ImageSeries store, final ImageId imageId,
			final Coordinate4D location, final ToolContext owner)
	{

		final ImageParameters params = store.getImageParameters(imageId);

		final double minLength = getScaledLength(params, 2.0);

		final Coordinate4D vector1 = EllipseMarkup.horizontalVector(params, minLength);
		// The second axis vector is requested at twice the first's length, so a new annotation is
		// not a circle.
		final Coordinate4D vector2 = EllipseMarkup.verticalVector(params, 2 * minLength);

		return new EllipticalAnnotation(location, vector1, vector2, minLength, owner);
	}

	/**
	 * x centres the text under the ellipse, e.g. left 100, width 80, text width 40 gives 120. y
	 * adds, to the ellipse bottom, the gap from the text-bounds top to the current screen anchor,
	 * e.g. bottom 200, anchor 50, top 38 gives 212. textBounds must be non-null.
	 */
	public Coordinate4D computeTextAnchor(final Graphics2D g2, final ImageViewTransform transform)
	{
		final Rectangle eRect = ellipse.getBounds(g2, transform);
		final Point2D tPoint = transform.worldToScreen(textAnnotation.getPosition());
		final double x = eRect.getX() + (eRect.getWidth() - textBounds.getWidth()) / 2;
		final double y = eRect.getY() + eRect.getHeight() + tPoint.getY() - textBounds.getY();
		return transform.screenToWorld(new Point2D.Double(x, y));
	}

	@Override
	public void setAnchorPosition(final Coordinate4D location)
	{
		// Only the ellipse anchor changes; the text anchor is recomputed on the next draw.
		if (ellipse != null)
		{
			ellipse.setAnchorPosition(location);
		}
	}

	@Override
	public boolean isVisible()
	{
		return ellipse.isVisible();
	}

	@Override
	public void setVisible(final boolean visible)
	{
		ellipse.setVisible(visible);
	}

	@Override
	public void setSelected(final boolean selected, final boolean display)
	{
		ellipse.setSelected(selected, display);
		textAnnotation.setSelected(selected);
		// The superclass is updated after both parts carry the new selection.
		super.setSelected(selected, display);
	}

	/**
	 * Sets the active control point. The outline handle activates the text outline and clears the
	 * ellipse's control point; any other point goes to the ellipse and clears the text's one.
	 */
	@Override
	public void setActiveControlPoint(final EditModeItem item, final Coordinate4D location)
	{

		if (item == OUTLINE_HANDLE)
		{
			textAnnotation.setActiveControlPoint(TOOL_OUTLINE, location);
			ellipse.setActiveControlPoint(NO_CONTROL_POINT, location);
		}
		else
		{
			textAnnotation.setActiveControlPoint(NO_CONTROL_POINT, location);
			ellipse.setActiveControlPoint(item, location);
		}
	}

	@Override
	public EditModeItem getActiveControlPoint()
	{
		final EditModeItem textObjPt = textAnnotation.getActiveControlPoint();
		final EditModeItem ellipsePt = ellipse.getActiveControlPoint();
		// Mirrors setActiveControlPoint: the text outline counts only while the ellipse has no
		// active point.
		if (ellipsePt == NO_CONTROL_POINT && textObjPt == TOOL_OUTLINE)
		{
			return OUTLINE_HANDLE;
		}
		return ellipsePt;
	}

	@Override
	public void updateView(final ImageView view, final boolean displayOverlay)
	{
		if (isVisible())
		{
			// The text is updated only while the ellipse is visible, with false passed regardless
			// of displayOverlay.
			textAnnotation.updateView(view, false);
		}
	}

	@Override
	public void onRelease()
	{
		textAnnotation.onRelease();
		// After release, no handle stays active.
		setActiveControlPoint(NO_CONTROL_POINT);
	}

	@Override
	public EditModeItem locatePoint(final Coordinate4D point, final double zoom)
	{
		// The text is tested first, so where it overlaps the ellipse the text handle wins.
		if (textAnnotation.isOnOutline(point, zoom))
		{
			return OUTLINE_HANDLE;
		}
		return ellipse.locatePoint(point, zoom);
	}

	public String[] getTextLines()
	{
		return textAnnotation.copyLines();
	}

	public Coordinate4D getTextOffsetCopy()
	{
		// Returns a copy so callers cannot change the stored offset; null stays null.
		return textOffset == null ? null : new Coordinate4D(textOffset);
	}

	@Override
	public boolean isDirty()
	{
		return textAnnotation.isDirty();
	}

	@Override
	public Coordinate4D getPosition()
	{
		return ellipse.getPosition();
	}

	private void moveTextTo(final Coordinate4D location)
	{
		textAnnotation.setAnchorPosition(location);
		// Offset equals text position minus ellipse position, e.g. text at (30,40) and ellipse at
		// (10,10) gives (20,30). updateTextPosition adds it back so the text follows ellipse
		// moves.
		textOffset = new Coordinate4D(textAnnotation.getPosition());
		textOffset.minusEquals(getPosition());
	}

	private void updateTextPosition(final Graphics2D g2, final ImageViewTransform transform)
	{
		if (!isVisible())
		{
			return;
		}
		if (g2 != null)
		{
			// Only draw passes a Graphics2D, so bounds refresh only when drawing.
			textBounds = textAnnotation.computeTextBounds(g2, transform);
		}
		Coordinate4D position = null;
		// Without an offset the layout anchor is used, and only once bounds exist; otherwise the
		// text keeps its current anchor.
		if (textOffset == null)
		{
			if (textBounds != null)
			{
				position = computeTextAnchor(g2, transform);
			}
		}
		else
		{
			position = textOffset.plus(getPosition());
		}
		if (position != null)
		{
			textAnnotation.setAnchorPosition(position);
		}
	}

	@Override
	public String getName()
	{
		return NAME;
	}

	@Override
	public void setHighlighted(final boolean highlight)
	{
		ellipse.setHighlighted(highlight);
		textAnnotation.setHighlighted(highlight);
		super.setHighlighted(highlight);
	}

	@Override
	public String describe()
	{
		final StringBuilder sb = new StringBuilder();
		// Each text line becomes a "| " segment, followed by position, both axis vectors and the
		// minimum length, all after the superclass description.
		for (int row = 0; row < getTextLines().length; row++)
		{
			sb.append("| ").append(getTextLines()[row]);
		}
		sb.append("| position: ").append(formatCoordinate(getPosition()));
		sb.append("| vector1:").append(formatCoordinate(getCenter()));
		sb.append("| vector2").append(formatCoordinate(getEnd()));
		sb.append(String.format("| minLength:%.2f ", getMinLength()));
		return super.describe() + sb.toString();
	}
}
