/*
 * Reads three boolean display settings from the older Gui/Overlay and Gui/Tools nodes, found two
 * levels above the user's node. Each setting defaults to true when its key is missing. If walking
 * that tree throws, all reads fall back to the user node itself.
 */
package MelvaVo;

import java.util.prefs.Preferences;

public class LegacyPreferences {
    
    private final SelectableView owner;
    private Preferences overlayPrefs;
    private Preferences toolPrefs;
    
    public LegacyPreferences(SelectableView owner) {
        this.owner = owner;
        try {
            // Preferences.parent returns null at the root, so a shallow tree throws
            // NullPointerException here, which the catch below handles.
            Preferences key = owner.getUserPreferences().getUserNode().parent().parent();
            // The leading slash is stripped so the path resolves relative to key; an absolute path
            // would resolve from the tree root.
            overlayPrefs = key.node("/Gui/Overlay".substring(1));
            toolPrefs = key.node("/Gui/Tools".substring(1));
        }
        catch (Exception e) {
            Log.trace("OldUserPreferences: preferences tree is not standard: " +
                    "cannot find old keys. Using default values.");
            // Both fallbacks point at the same user node.
            overlayPrefs = owner.getUserPreferences().getUserNode();
            toolPrefs = owner.getUserPreferences().getUserNode();
        }
    }
    
    public boolean isImageTextOverlayEnabled() {
        return overlayPrefs.getBoolean("Image Text Overlay", true);
    }
    
    public boolean isOrientationsIndicatorEnabled() {
        return overlayPrefs.getBoolean("Image Orientations Indicator", true);
    }

    public boolean isReferenceLineWithBoundsEnabled() {
        return toolPrefs.getBoolean("Reference Line With Bounds", true);
    }
}
