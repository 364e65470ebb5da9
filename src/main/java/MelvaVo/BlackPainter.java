package MelvaVo;

import com.google.common.base.Preconditions;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * This class fills the given bounds with black. It holds no state and a
 * shared instance is provided.
 */
public class BlackPainter implements OverlayRenderer {
    public static final OverlayRenderer instance = new BlackPainter();

	/**
	 * This always fills with opaque black. Alpha, listeners and reset are ignored, so the output
	 * never changes; g2 must not be null.
	 */
	public void paintOverlay(Graphics2D g2, Rectangle bounds) {
		Preconditions.checkNotNull(g2);
		g2.setColor(Color.BLACK);
		g2.fill(bounds);
	}

	public void setAlpha(int alpha) {
		// Implementation not neccessary.
	}

	public void addListener(OverlayChangeListener listener) {
		// Implementation not neccessary.
	}

	public void reset() {
		// Implementation not neccessary.
	}
}
