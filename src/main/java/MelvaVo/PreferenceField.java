package MelvaVo;

import java.awt.Component;

/**
 * Represents a single configuration value in the preference pane
 */
public interface PreferenceField
{
    /**
     * Copies the component's current value back into the preferences.
     */
    void save();

    String getTitle();

    Component getComponent();
}
