/*
 * Replacement for JAI, javax.media.jai (not served on Maven Central), written over java.awt.image:
 * only the members the project calls. Every image is a single tile.
 */
package javax.media.jai;

import java.awt.Rectangle;
import java.util.Map;
import java.util.Vector;

/** An image whose pixels are resampled from positions of its source. */
public abstract class GeometricOpImage extends OpImage {
	protected Interpolation interp;
	protected BorderExtender extender;
	protected double[] backgroundValues;
	protected boolean setBackground;

	public GeometricOpImage(Vector sources, ImageLayout layout, Map configuration, boolean cobbleSources,
			BorderExtender extender, Interpolation interp, double[] backgroundValues) {
		super(sources, layout, configuration, cobbleSources);
		this.interp = interp != null ? interp : Interpolation.getInstance(Interpolation.INTERP_NEAREST);
		this.extender = extender;
		this.setBackground = backgroundValues != null;
		this.backgroundValues = backgroundValues != null ? backgroundValues : new double[] { 0.0 };
	}

	public abstract Rectangle backwardMapRect(Rectangle destRect, int sourceIndex);

	public abstract Rectangle forwardMapRect(Rectangle sourceRect, int sourceIndex);

	/** The source region the destination region needs, widened by the interpolation kernel. */
	public Rectangle mapDestRect(Rectangle destRect, int sourceIndex) {
		Rectangle rect = backwardMapRect(destRect, sourceIndex);
		return new Rectangle(rect.x - interp.getLeftPadding(), rect.y - interp.getTopPadding(),
				rect.width + interp.getLeftPadding() + interp.getRightPadding(),
				rect.height + interp.getTopPadding() + interp.getBottomPadding());
	}
}
