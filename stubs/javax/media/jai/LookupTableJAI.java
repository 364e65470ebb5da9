/*
 * Replacement for JAI, javax.media.jai (not served on Maven Central), written over java.awt.image:
 * only the members the project calls. Every image is a single tile.
 */
package javax.media.jai;

/** A byte lookup table with one row per output band, indexed from zero. */
public class LookupTableJAI {
	private final byte[][] mData;

	public LookupTableJAI(byte[][] data) {
		mData = data;
	}

	public byte[][] getByteData() {
		return mData;
	}
}
