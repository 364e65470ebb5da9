/*
 * Replacement for JAI, javax.media.jai (not served on Maven Central), written over java.awt.image:
 * only the members the project calls. Every image is a single tile.
 */
package javax.media.jai.util;

/** An error in an imaging operation. */
public class ImagingException extends RuntimeException {
	public ImagingException(String message, Throwable cause) {
		super(message, cause);
	}
}
