/*
 * Paints a two-tone crosshair over an image panel at the point a subclass supplies through
 * getPoint, and reports the screen rectangles it covers so a caller can repaint only that area.
 * paintOverlay stores the point it actually drew in lastDrawPoint. isEnabled compares that point
 * with the current one to signal that a redraw is needed. getRectangle returns the area of the
 * last drawn cross, while computeBounds returns the area the next cross will cover.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.resolutionmanager.ScaleFactor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Point2D;

public abstract class CrossHairMarker implements RectangleProvider
{
	private static final int HANDLE_RADIUS = 18;
	private static final int HANDLE_GAP = 8;

	/**
	 * Image-space point of the most recent successful paint, or null when nothing was drawn.
	 */
	private Point2D lastDrawPoint = null;

	public abstract Point2D getPoint();

	@Override
	public boolean isEnabled()
	{
		Point2D currentPoint = getPoint();
		if (lastDrawPoint == null)
			return currentPoint != null;

		// True when the point has moved or been cleared since the last paint.
		return !lastDrawPoint.equals(currentPoint);
	}

	public boolean hasPoint()
	{
		return getPoint() != null;
	}

	@Override
	public Rectangle computeBounds(Graphics2D dontUseMe, ImageViewTransform transform)
	{
		if (!hasPoint())
			return null;

		return computeBounds(getPoint(), transform);
	}

	@Override
	public Rectangle getRectangle(ImageViewTransform transform)
	{
		if (lastDrawPoint == null)
			return null;

		return computeBounds(lastDrawPoint, transform);
	}

	private Rectangle computeBounds(Point2D imagePoint, ImageViewTransform transform)
	{
		Point2D screenPoint = transform.screenPointInPanel(imagePoint);
		if (screenPoint == null)
			return null;

		// The box reaches one pixel past each arm and is 40 pixels square, wide enough for the
		// shadow drawn one pixel right and down; e.g. a screen point (100, 50) gives x 81 and y
		// 31.
		int x = (int) Math.round(screenPoint.getX() - HANDLE_RADIUS - 1);
		int y = (int) Math.round(screenPoint.getY() - HANDLE_RADIUS - 1);
		int dim = (HANDLE_RADIUS * 2) + 4;
		return new Rectangle(x, y, dim, dim);
	}

	@Override
	public void paintOverlay(Graphics2D graphics2D, ImageViewTransform transform)
	{
		// Cleared first so that any early return leaves getRectangle reporting that nothing was
		// drawn.
		lastDrawPoint = null;

		if (!hasPoint())
			return;

		Point2D screenPoint = transform.screenPointInPanel(getPoint());
		if (screenPoint == null)
			return;

		int x = (int) Math.round(screenPoint.getX());
		int y = (int) Math.round(screenPoint.getY());

		Stroke savedStroke = graphics2D.getStroke();
		graphics2D.setStroke(new BasicStroke(ScaleFactor.getRenderingHint(graphics2D).scale(1.0F)));
		graphics2D.setColor(Color.YELLOW);
		drawCross(graphics2D, x, y);
		graphics2D.setColor(Color.BLACK);
		// Black copy offset by one pixel right and down, painted after the yellow one.
		drawCross(graphics2D, x + 1, y + 1);
		graphics2D.setStroke(savedStroke);

		lastDrawPoint = getPoint();
	}

	private void drawCross(Graphics2D graphics2D, int x, int y)
	{
		// Each arm runs from 8 to 18 pixels out from the centre, leaving a 16-pixel empty middle.
		graphics2D.drawLine(x - HANDLE_RADIUS, y, x - HANDLE_GAP, y);
		graphics2D.drawLine(x + HANDLE_GAP, y, x + HANDLE_RADIUS, y);
		graphics2D.drawLine(x, y - HANDLE_RADIUS, x, y - HANDLE_GAP);
		graphics2D.drawLine(x, y + HANDLE_GAP, x, y + HANDLE_RADIUS);
	}
}
