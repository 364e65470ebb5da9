/*
 * Replacement for JAI, javax.media.jai (not served on Maven Central), written over java.awt.image:
 * only the members the project calls. Every image is a single tile.
 */
package javax.media.jai;

/** Bicubic resampling over a 4 by 4 neighbourhood. */
public class InterpolationBicubic extends Interpolation {
	public InterpolationBicubic() {
		super(1, 2);
	}
}
