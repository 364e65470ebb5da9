/*
 * Lists three strategies, each carrying a localized label fetched from Messages when the enum is
 * initialized. Two lookups map back to a constant: by constant name, falling back to ALL on an
 * unknown name, or by the displayed label, which throws when nothing matches.
 */
package Viewer.Gui.ViewingArea;

import MelvaVo.Messages;

import com.syrobex.lib.guiutilities.localization.LocalizedObject;

public enum UpdateViewedStatusStrategy implements LocalizedObject {
    ALL(Messages.getString("UpdateViewedStatusStrategy.AllViewPorts.Label")), //$NON-NLS-1$
    SAME_MONITOR(Messages.getString("UpdateViewedStatusStrategy.SameMonitor.Label")), //$NON-NLS-1$
    SELECTED(Messages.getString("UpdateViewedStatusStrategy.Selected.Label")); //$NON-NLS-1$

    private final String uiString;

    private UpdateViewedStatusStrategy(String uiString) {
        this.uiString = uiString;
    }

    @Override
    public String getUiString() {
        return uiString;
    }

    /**
     * An unknown name such as "NONE" makes valueOf throw IllegalArgumentException, and ALL is
     * returned instead.
     */
    public static UpdateViewedStatusStrategy lookup(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException ex) {
            return ALL;
        }
    }

    /**
     * Matching is exact and case-sensitive against each constant's label.
     */
    public static UpdateViewedStatusStrategy lookupByUiString(String uiString) {
        for (UpdateViewedStatusStrategy uvss : values()) {
            if (uvss.getUiString().equals(uiString)) {
                return uvss;
            }
        }
        throw new IllegalArgumentException("Invalid UpdateViewedStatusStrategy: " + uiString);
    }
}
