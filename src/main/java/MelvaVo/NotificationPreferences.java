/*
 * Reads and writes three notification switches (sound, popup and flashing) in a preference node,
 * under fixed keys. Sound and flashing read as off until a value is stored; popup reads as on.
 */
package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

public class NotificationPreferences {

    private static final boolean DEFAULT_DISABLED = false;
    private static final boolean ALWAYS_ENABLED = true;
    private static final boolean DEFAULT_FLASH_DISABLED = false;

    private final PreferenceNodeInterface preferenceNode;

    public NotificationPreferences(PreferenceNodeInterface prefs) {
        preferenceNode = prefs;
    }

    public PreferenceNodeInterface getPreferenceNode() {
        return preferenceNode;
    }

    public boolean isSoundNotificationEnabled(){
        return preferenceNode.getBoolean("Sound Notification Enabled", DEFAULT_DISABLED);
    }

    public void setSoundNotificationEnabled(boolean isEnabled){
        // Passes the value stored before the write as putBoolean's third argument; the popup and
        // flashing setters do the same.
        preferenceNode.putBoolean("Sound Notification Enabled", isEnabled, isSoundNotificationEnabled());
    }

    public boolean isPopupNotificationEnabled(){
        return preferenceNode.getBoolean("Popup Notification Enabled", ALWAYS_ENABLED);
    }

    public void setPopupNotificationEnabled(boolean isEnabled){
        preferenceNode.putBoolean("Popup Notification Enabled", isEnabled, isPopupNotificationEnabled());
    }

    public boolean isFlashingNotificationEnabled(){
        return preferenceNode.getBoolean("Flashing Notification Enabled", DEFAULT_FLASH_DISABLED);
    }

    public void setFlashingNotificationEnabled(boolean isEnabled){
        preferenceNode.putBoolean("Flashing Notification Enabled", isEnabled, isFlashingNotificationEnabled());
    }

}
