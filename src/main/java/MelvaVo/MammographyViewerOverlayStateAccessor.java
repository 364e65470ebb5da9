/*
 * Reads and sets an overlay display mode belonging to the viewer it matches.
 */
package MelvaVo;

public interface MammographyViewerOverlayStateAccessor
{

    void setOverlayState(ImageDisplayMode state);

    ImageDisplayMode getOverlayState();

    boolean matchesViewer(Viewer viewer);
}
