package MelvaVo;

import com.syrobex.viewer.layout.protocol.StepOption;

/**
 * Factory for creating {@link EntryFactory} instances for step options.
 */
public class ToolFactory {

    /**
     * Creates a new instance of the image stepping tool behavior.
     * 
     * @return Tool factory for creating.
     */
    private static EntryFactory createScrollTool() {
        // Each call builds a new factory with no shared state.
        return new EntryFactory() {
            @Override
            public boolean isAvailable(Viewer viewer) {
                return true;
            }

            @Override
            public void initialize(Viewer viewer) {
            }

            @Override
            public ViewerControl createControl(Viewer viewer, RealizedStep step) {
                return new ImageStepper(viewer);
            }
        };
    }

    /**
     * Creates a new instance of the tool behavior that turns on the
     * Mammography CAD tool.
     * 
     * @return Tool factory for creating.
     */
    private static EntryFactory createLevelTool() {
        // Turning the tool on is the whole effect. createControl returns null, so callers must
        // accept a null control.
        return new EntryFactory() {

            @Override
            public void initialize(Viewer viewer) {
            }

            @Override
            public ViewerControl createControl(Viewer viewer, RealizedStep step) {
                MammographyCadTool.getCadTool(viewer).setSelected(true);
                return null;
            }

            @Override
            public boolean isAvailable(Viewer viewer) {
                return true;
            }
        };
    }

    private static EntryFactory createNoOpTool() {
        return new EntryFactory() {

            @Override
            public void initialize(Viewer viewer) {
            }

            @Override
            public ViewerControl createControl(Viewer viewer, RealizedStep step) {
                return null;
            }

            @Override
            public boolean isAvailable(Viewer viewer) {
                return true;
            }
        };
    }

    /**
     * Creates an {@link EntryFactory} based on the given preset type.
     * 
     * @param type
     *            Type of preset to use.
     * @return New control instance of the proper type.
     */
    public static EntryFactory createTool(StepOption type) {
        // Every StepOption not listed falls to the no-op tool. A null type throws
        // NullPointerException from the switch.
        switch (type) {
            case MAMMOGRAPHY_CAD:
                return createLevelTool();
            case QUARTER_MAGNIFICATION:
                return createScrollTool();
            default:
                return createNoOpTool();
        }
    }
}
