/*
 * A tool plugin that reports itself disabled, takes its display name from AutoLoginMessages and
 * builds an AutoLoginMenuExtender view over the given menu.
 */
package MelvaVo;

public class AutoLoginFeature extends ToolPlugin {

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public String getDisplayName() {
        return AutoLoginMessages.getString("AutoLoginFeature.FeatureName");
    }

    @Override
    public HelpView createView(final HelpSource menu) {
        return new AutoLoginMenuExtender(menu);
    }
}
