/*
 * Adapts a MagnifyingGlassTool to the overlay interface, so the tool is painted and its bounds
 * reported only while it is active. An inactive tool makes both bounds methods return EMPTY_RECT,
 * and deselecting the layer releases the tool.
 */
package MelvaVo;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Layer that paints its tool while the tool is active.
 */
public class AnnotationLayer implements AttachableOverlay {
	
	public static final Rectangle EMPTY_RECT = new Rectangle(0,0,0,0);

	private final MagnifyingGlassTool tool;

	public AnnotationLayer(MagnifyingGlassTool tool) {
        this.tool = tool;
    }
	
	@Override
	public void onSelected(HelpSource sender) {
	}

	@Override
	public void onDeselected(HelpSource sender) {
		tool.release();
	}

	@Override
	public boolean isEnabled() {
		if (!tool.isActive()) {
			return false;
		}

		// Enabled only while active and while getBounds differs from getLastBounds; equal bounds
		// give false.
		return !tool.getBounds().equals(tool.getLastBounds());
	}

	@Override
	public void paintOverlay(Graphics2D graphics, ImageViewTransform transform) {
		if (tool.isActive()) {
			tool.paint(graphics);
		}
	}

	@Override
	public Rectangle computeBounds(Graphics2D graphics, ImageViewTransform transform) {
		if (!tool.isActive()) {
			return EMPTY_RECT;
		}
		return tool.getBounds();
	}

	@Override
	public Rectangle getRectangle(ImageViewTransform transform) {
		if (!tool.isActive()) {
			return EMPTY_RECT;
		}
		// Unlike computeBounds, which gives the tool's current bounds, this gives its last bounds.
		return tool.getLastBounds();
	}
	
	public MagnifyingGlassTool getTool() {
		return tool;
	}

	/** The tool that this layer paints (getTool). */
	public MagnifyingGlassTool getSource() {
		return tool;
	}

}
