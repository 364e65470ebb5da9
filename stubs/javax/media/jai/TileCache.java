/*
 * Replacement for JAI, javax.media.jai (not served on Maven Central), written over java.awt.image:
 * only the members the project calls. Every image is a single tile.
 */
package javax.media.jai;

/** A memory budget for computed tiles. */
public interface TileCache {
	void setMemoryCapacity(long memoryCapacity);
}
