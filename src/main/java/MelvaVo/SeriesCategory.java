/*
 * Two fixed SeriesLocation constants; the private constructor keeps them the only instances.
 */
package MelvaVo;

public final class SeriesCategory extends SeriesLocation {
    public static final SeriesLocation internal = new SeriesCategory("Internal");
    public static final SeriesLocation internalVisible = new SeriesCategory("Internal Visible");

    private SeriesCategory(String name) {
        super(name);
    }
}
