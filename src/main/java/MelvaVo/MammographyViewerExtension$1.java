package MelvaVo;

/**
 * Lets the overlay listener read and set one viewer's overlay mode and tell whether an event came
 * from that viewer.
 */
public interface MammographyViewerExtension$1
{

    void setOverlayState(DisplayMode2 state);

    DisplayMode2 getOverlayState();

    boolean matchesViewer(Viewer viewer);
}
