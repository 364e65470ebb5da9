package MelvaVo;

/**
 * Layout management for viewers without the mammography features: the protocol manager menu of
 * each viewer window. FeatureManager drops it when the mammography layout management comes in.
 */
public class SingleLayoutFeature extends ToolPlugin {
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public HelpView createView(HelpSource source) {
        // Only a Viewer whose window type is VIEWER gets the menu; every other source gets null
        // and no view.
        if (source instanceof Viewer && source.getWindowType() == FrameType.VIEWER) {
            return new ProtocolManagerMenu((Viewer) source);
        }

        return null;
    }

    @Override
    public String getDisplayName() {
        return "Layout Management";
    }
}
