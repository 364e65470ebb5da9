/*
 * Serves as a key that wraps either a WindowLevelSetting or a WindowLevelPreset, with equality,
 * hashing and display text chosen by which one is present.
 */
package MelvaVo;

import XmlSchema.ViewerLayoutProtocol.WindowLevelSetting;

public class WindowLevelKey {
    private WindowLevelSetting setting;
    private WindowLevelPreset  preset;

    public WindowLevelKey(WindowLevelSetting setting) {
        this.setting = setting;
    }

    public WindowLevelKey(WindowLevelPreset preset) {
        this.preset = preset;
    }

    public WindowLevelSetting getSetting() { return setting; }
    public WindowLevelPreset  getPreset()  { return preset;  }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof WindowLevelKey)) {
            return false;
        }

        WindowLevelKey other = (WindowLevelKey)o;
        // A key holding a setting is equal only to a key holding the very same setting instance.
        // Otherwise the comparison falls to the preset's own equals.
        if(setting != null) {
            return setting == other.setting;
        } else {
            return preset.equals(other.preset);
        }
    }

    @Override
    public int hashCode() {
        // Uses the same branch as equals, so two equal keys also give equal hash codes.
        if(setting != null) {
            return setting.hashCode();
        } else {
            return preset.hashCode();
        }
    }

    @Override
    public String toString() {
        if(setting != null) {
            return setting.getUiString();
        } else {
            // Presets show in brackets, for example "[x]" where x is the preset window level's UI
            // string, which sets them apart from plain settings.
            return "[" + preset.getWindowLevel().getUiString() + "]";
        }
    }

    /**
     * These return the raw field, which is null when the key wraps the other kind.
     */
    public static WindowLevelSetting settingOf(WindowLevelKey key) {
        return key.setting;
    }

    public static WindowLevelPreset presetOf(WindowLevelKey key) {
        return key.preset;
    }
}
