/*
 * Replacement for JAI, javax.media.jai (not served on Maven Central), written over java.awt.image:
 * only the members the project calls. Every image is a single tile.
 */
package javax.media.jai;

/** Bicubic resampling over a 4 by 4 neighbourhood, with the second cubic kernel. */
public class InterpolationBicubic2 extends Interpolation {
	public InterpolationBicubic2() {
		super(1, 2);
	}
}
