/*
 * Get and set access to the left, right and main viewer slots, plus a getter for the top viewer,
 * which has no setter.
 */
package MelvaVo;

public interface ViewerSlots
{
    public void setRightViewer(Viewer viewer);
    public Viewer getLeftViewer();
    public Viewer getRightViewer();
    public Viewer getTopViewer();
    public void setLeftViewer(Viewer viewer);
    public void setViewer(Viewer viewer);
    public Viewer getViewer();
}
