/*
 * Declares adding one window level preset, which returns a String, and listing presets.
 */
package MelvaVo;

import java.util.List;

public interface WindowLevelPresetAccessor
{
    String addWindowLevelPreset(WindowLevelPreset windowLevelPreset);

    List getWindowLevelPresets();
}
