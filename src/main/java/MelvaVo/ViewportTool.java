package MelvaVo;

/**
 * The linked tools' state of one film box: which of them act on it when the linked views follow
 * a change (see BaseTool.getViewportTool).
 */
public class ViewportTool {
    /**
     * All flags start false, and each setter stores its value alone with no check against the
     * others, so zoomEnabled can be true while selected is false.
     */
    private boolean selected;
    private boolean zoomEnabled;
    private boolean inverted;
    private boolean panning;
    private boolean linked;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    public boolean isInverted() {
        return inverted;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public boolean isPanning() {
        return panning;
    }

    public void setPanning(boolean panning) {
        this.panning = panning;
    }

    public boolean isLinked() {
        return linked;
    }

    public void setLinked(boolean linked) {
        this.linked = linked;
    }
}
