/*
 * Replacement for JAI, javax.media.jai (not served on Maven Central), written over java.awt.image:
 * only the members the project calls. Every image is a single tile.
 */
package javax.media.jai;

/** Nearest neighbour resampling. */
public class InterpolationNearest extends Interpolation {
	public InterpolationNearest() {
		super(0, 0);
	}
}
