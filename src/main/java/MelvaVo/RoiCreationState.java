package MelvaVo;

/**
 * The state a region-of-interest drawing starts from: whether it makes a new ROI or adds
 * polygons to the selected one, whether the polygons it adds are closed, and that ROI.
 */
public class RoiCreationState {
    private final boolean newRoi;
    private final boolean closed;
    /**
     * The ROI that polygons are added to.
     */
    private final Measurement roi;

    public RoiCreationState(boolean newRoi, boolean closed, Measurement roi) {
        this.newRoi = newRoi;
        this.closed = closed;
        this.roi = roi;
    }

    public boolean isNewRoi() {
        return newRoi;
    }

    public boolean isClosed() {
        return closed;
    }

    public Measurement getRoi() {
        return roi;
    }

    /** Polygons can be added only to a freehand ROI measurement. */
    public static boolean isValidRoi(Measurement roi) {
        // Also false for a null ROI, since instanceof never matches null.
        return roi instanceof FreehandRoiMeasurement;
    }
}
