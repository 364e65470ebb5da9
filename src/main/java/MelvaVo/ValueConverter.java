/*
 * Contract for turning an arbitrary value into an ImageInfo.
 */
package MelvaVo;

public interface ValueConverter {
    public ImageInfo convert( Object value );
}
