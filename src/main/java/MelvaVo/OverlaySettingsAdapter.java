/*
 * Implements OverlaySettings on top of display settings. Appearance values are read from the
 * settings' preference node on every call rather than stored, so preference changes show up on the
 * next call. The annotation and overlay visibility flags come from the owner's tool context. The
 * corner overlay items come from the modality settings for a NameFormatter.
 */
package MelvaVo;

import DataStructures.StateTracker;

import TimeUtilities.TimeFormat;

import Viewer.Imaging.SliceDisplay.MeasurementOverlayUnitEnum;

import java.awt.Color;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class OverlaySettingsAdapter implements OverlaySettings {
    public final DisplaySettings settings;
    public final ViewingAreaDelegate owner;
    /**
     * One tracker per adapter; getStateTracker returns this same instance every time.
     */
    private final StateTracker stateTracker = new StateTracker();

    public OverlaySettingsAdapter(ViewingAreaDelegate owner, DisplaySettings settings) {
        this.owner = owner;
        this.settings = settings;
    }

    public DateFormat getDateFormat() {
        return DateFormat.getDateInstance(AppearancePreferenceStore.getDateFormatStyle(settings.getPreferenceNode()));
    }

    public Color getTextColor() {
        return AppearancePreferenceStore.getTextOverlayColour(settings.getPreferenceNode());
    }

    public boolean isAnnotated() {
        return owner.context.getImageLayout().isAnnotated();
    }

    public int getFontSize() {
        return AppearancePreferenceStore.getFontSize(settings.getPreferenceNode());
    }

    public int getLineSpacing() {
        // The appearance preferences hold no line spacing: lines follow the font height.
        return 0;
    }

    public StateTracker getStateTracker() {
        return stateTracker;
    }

    public Color getHighlightColor() {
        return Measurement.getHighlightColor();
    }

    public DateFormat getTimeFormat() {
        // The stored time style is used as an index into TimeFormat.values(), so it must lie
        // between 0 and the number of constants minus one, or the array access throws
        // ArrayIndexOutOfBoundsException.
        return TimeFormat.values()[AppearancePreferenceStore.getTimeFormatStyle(settings.getPreferenceNode())].getTimeInstance();
    }

    public boolean isVisible() {
        return owner.context.getModel().isOverlayVisible();
    }

    public boolean hasOverlayItems(NameFormatter cg) {
        ViewerSettings modality = settings.getModalitySettings(cg);
        // True only when settings exist for this formatter and they are locked; a missing entry
        // counts as no items.
        return modality != null && modality.isLocked();
    }
    private List findOverlayItems(NameFormatter cg, String groupName) {
        ViewerSettings modality = settings.getModalitySettings(cg);
        // A missing modality entry gives a fresh empty list, so callers can iterate without a null
        // check.
        return modality == null ? new ArrayList() : modality.findByName(groupName);
    }

    public List getTopLeftOverlay(NameFormatter cg) {
        return findOverlayItems(cg, "Overlay Top Left");
    }

    public List getTopRightOverlay(NameFormatter cg) {
        return findOverlayItems(cg, "Overlay Top Right");
    }

    public List getLowerRightOverlay(NameFormatter cg) {
        return findOverlayItems(cg, "Overlay Lower Right");
    }

    public String getUnitLabel() {
        return AppearancePreferenceStore.getMeasurementToolUnits(settings.getPreferenceNode());
    }

    public ValueSnapshot getMeasurementUnit() {
        // The unit is read from the preferences again on each getUnit or snapshot call, so the
        // returned object follows later preference changes instead of fixing the value when it is
        // created.
        return new ValueSnapshot() {
            public MeasurementOverlayUnitEnum getUnit() {
                return MeasurementOverlayUnitEnum.fromString(AppearancePreferenceStore.getMeasurementToolUnits(settings.getPreferenceNode()));
            }

            public boolean hasValue() {
                return true;
            }

            public Object snapshot() {
                return getUnit();
            }
        };
    }
}
