/*
 * Tool plugin that is always reported as disabled and offers a LayoutProtocolMenu only for a
 * Viewer source whose window type is VIEWER; other sources get null.
 */
package MelvaVo;

public class MammographyAdvancedLayoutPlugin extends ToolPlugin {
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public HelpView createView(HelpSource source) {
        if (source instanceof Viewer && source.getWindowType() == FrameType.VIEWER) {
            return new LayoutProtocolMenu((Viewer) source);
        }

        return null;
    }

    @Override
    public String getDisplayName() {
        return "Mammography Advanced Layout Management";
    }
}
