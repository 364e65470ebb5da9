/*
 * Frame for one image series that carries a display label and a primary flag and reports its data
 * as ready. A constructor built from a SeriesHeader marks the frame primary. Frames built from
 * study and series UIDs, or from an error message, are not primary.
 */
package MelvaVo;

import com.syrobex.lib.imaging.series.SeriesHeader;

public class SeriesPresentation extends BaseFrame {

    private final String label;
    private final boolean primary;

    private SeriesPresentation(SeriesHeader header, String label, boolean primary) {
        super(new SeriesHeaderAdapter(header));
        this.label = label;
        this.primary= primary;
    }

    /**
     * Wraps the header in an adapter before the superclass receives it.
     */
    public SeriesPresentation(SeriesHeader header, String label) {
        this(header, label, true);
    }

    public SeriesPresentation(String studyInstanceUID, String seriesInstanceUID, String label) {
        this(new SeriesKey(studyInstanceUID, seriesInstanceUID), label, false);
    }

    /**
     * The error message becomes the label, while the header carries the fixed text "Error".
     */
    public SeriesPresentation(String errorMessage) {
        this(new ErrorHeader("Error"), errorMessage, false);
    }

    public String getLabel() {
        return label;
    }

    public boolean isPrimary() {
        return primary;
    }

    @Override
    public boolean isDataReady() {
        // Ready in every case, whichever constructor built the frame.
        return true;
    }
}
