/*
 * Single shared tool plugin labelled Super Series that builds a SuperSeriesToggle view, returning
 * null for any window that is neither a viewer nor an extension window; isEnabled always reports
 * false.
 */
package MelvaVo;

public class SuperSeriesViewerProvider extends ToolPlugin {

    public static final SuperSeriesViewerProvider INSTANCE = new SuperSeriesViewerProvider();
    private static final String SUPER_SERIES_LABEL = "Super Series";

    private SuperSeriesViewerProvider() {
    }

    @Override
    public HelpView createView(HelpSource source) {
        if (source.getWindowType() != FrameType.VIEWER && source.getWindowType() != FrameType.EXTENSION_WINDOW) {
            return null;
        }

        return new SuperSeriesToggle((Viewer) source);
    }

    @Override
    public String getDisplayName() {
        return SUPER_SERIES_LABEL;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

}
