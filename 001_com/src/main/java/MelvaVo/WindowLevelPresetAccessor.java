package MelvaVo;

import java.util.List;

public interface WindowLevelPresetAccessor
{
    String getLabel(WindowLevelPreset windowLevelPreset);

    List getPresets();

    void addPreset(WindowLevelPreset windowLevelPreset);
}
