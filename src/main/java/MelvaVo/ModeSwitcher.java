package MelvaVo;

/**
 * The measurement mode of a viewer session: handling a tool puts the session's measurement binding
 * on that tool, carrying the magnifier setup's middle and right buttons over; resetMode leaves the
 * mode (the session then goes back to the magnifier setup).
 */
public class ModeSwitcher {
    private final ToolContext topic;
    private final MeasurementMouseBinding binding;
    private boolean active = false;

    public ModeSwitcher(ToolContext topic, MeasurementMouseBinding binding) {
        this.topic = topic;
        this.binding = binding;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * @return false when the tool's mode was already on, so nothing changed
     */
    public boolean handleTool(ViewerTool tool) {
        // Only a repeat of the current tool while active is skipped. After resetMode, the same
        // tool attaches again.
        if (active && binding.isCurrentTool(tool)) {
            return false;
        }
        binding.attach(tool, topic.getModel().magnifierSetup);
        active = true;
        return true;
    }

    public void resetMode() {
        // Clears the flag only; the binding stays attached to the last tool.
        active = false;
    }
}
