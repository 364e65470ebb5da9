/*
 * Creates viewport hosts either for a reslice filter in a viewer or from a viewing area's
 * location.
 */
package MelvaVo;

public interface ReslicedImageFactory {
    public ViewportHost createResliced(Viewer viewer, FilterKind reslice, ViewportHost host);
    public ViewportHost createFromLocation(ViewingArea area, ViewportHost host);
}
