/*
 * Pairs a display label with a CursorProvider mode; toString returns only the label, so anything
 * listing items through toString shows the label while getMode returns the mode.
 */
package MelvaVo;

public class EditModeItem {

    /**
     * Re-export the CursorProvider values so callers can build items from this class alone.
     */
    public static final CursorProvider NO_CHANGE = CursorProvider.NO_CHANGE;
    public static final CursorProvider TRANSLATE = CursorProvider.TRANSLATE;
    public static final CursorProvider RESHAPE = CursorProvider.RESHAPE;
    public static final CursorProvider ROTATE = CursorProvider.ROTATE;
    public static final CursorProvider EDIT = CursorProvider.EDIT;

    private final String label;
    private final CursorProvider mode;

    public EditModeItem(final String label, final CursorProvider mode) {
        this.label = label;
        this.mode = mode;
    }

    public CursorProvider getMode() {
        return mode;
    }

    @Override
    public String toString() {
        return label;
    }
}
