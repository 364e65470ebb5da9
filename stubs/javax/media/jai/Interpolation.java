/*
 * Replacement for JAI, javax.media.jai (not served on Maven Central), written over java.awt.image:
 * only the members the project calls. Every image is a single tile.
 */
package javax.media.jai;

/**
 * A resampling method; the paddings are how many source pixels it reads left, right, above and
 * below the one a position falls in.
 */
public abstract class Interpolation {
	public static final int INTERP_NEAREST = 0;
	public static final int INTERP_BILINEAR = 1;
	public static final int INTERP_BICUBIC = 2;
	public static final int INTERP_BICUBIC_2 = 3;

	private static final Interpolation[] INSTANCES = { new InterpolationNearest(), new InterpolationBilinear(),
		new InterpolationBicubic(), new InterpolationBicubic2() };

	private final int mLeftPadding;
	private final int mRightPadding;

	Interpolation(int leftPadding, int rightPadding) {
		mLeftPadding = leftPadding;
		mRightPadding = rightPadding;
	}

	public static Interpolation getInstance(int type) {
		if (type < 0 || type >= INSTANCES.length) {
			throw new IllegalArgumentException("Unknown interpolation type " + type);
		}
		return INSTANCES[type];
	}

	public int getLeftPadding() {
		return mLeftPadding;
	}

	public int getRightPadding() {
		return mRightPadding;
	}

	/**
	 * Top and bottom reuse the left and right paddings here, while JAI keeps all four apart.
	 */
	public int getTopPadding() {
		return mLeftPadding;
	}

	public int getBottomPadding() {
		return mRightPadding;
	}
}
