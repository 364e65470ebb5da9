/*
 * Replacement for JAI, javax.media.jai (not served on Maven Central), written over java.awt.image:
 * only the members the project calls. Every image is a single tile.
 */
package javax.media.jai;

/** Bilinear resampling over a 2 by 2 neighbourhood. */
public class InterpolationBilinear extends Interpolation {
	public InterpolationBilinear() {
		super(0, 1);
	}
}
