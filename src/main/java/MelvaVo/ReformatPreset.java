/*
 * Maps each combination of view orientation and MPR mode that a reformat can request to a labelled
 * preset, with DONT_MODIFY standing for neither. Orientation presets carry fixed labels, while MPR
 * presets build theirs from the mode's own label. lookup goes the other way, from ReformatData to
 * the matching preset.
 */
package MelvaVo;

import DataStructures.LabeledEnum;

import com.syrobex.lib.imaging.transform.ViewOrientation;
import com.syrobex.viewer.layout.protocol.ReformatData;
import com.syrobex.viewer.layout.protocol.ReformatData.MprMode;

/**
 * Stores preset values for set view orientations and MPR modes.
 */
public enum ReformatPreset implements LabeledEnum
{
    AXIAL("Axial", "Ax", ViewOrientation.AXIAL),
    SAGITTAL("Sagittal", "Sag", ViewOrientation.SAGITTAL),
    CORONAL("Coronal", "Cor", ViewOrientation.CORONAL),

    /**
     * These presets leave the orientation null, so they match only ReformatData whose orientation
     * is unset.
     */
    TWO_BY_TWO_MPR(ReformatData.MprMode.TWO_BY_TWO),
    THREE_PLUS_ONE_MPR(ReformatData.MprMode.THREE_PLUS_ONE),

    /**
     * Both orientation and mode are null, so lookup returns this preset for ReformatData with
     * neither set.
     */
    DONT_MODIFY("Don't modify", "", (ViewOrientation) null);

    private final String uiLabel;
    private final String shortLabel;
    private final ViewOrientation viewOrientation;
    private final MprMode mprMode;

    ReformatPreset(String uiLabel, String shortLabel, ViewOrientation viewOrientation)
    {
        this.uiLabel = uiLabel;
        this.shortLabel = shortLabel;
        this.viewOrientation = viewOrientation;
        this.mprMode = null;
    }

    ReformatPreset(MprMode mprMode)
    {
        // For a mode labelled X, the UI label reads All views as a X set and the short label is X.
        this.uiLabel = "All views as a " + mprMode.getLabel() + " set";
        this.shortLabel = mprMode.getLabel();
        this.viewOrientation = null;
        this.mprMode = mprMode;
    }

    @Override
    public String getUiLabel()
    {
        return uiLabel;
    }

    @Override
    public String getShortLabel()
    {
        return shortLabel;
    }

    public ViewOrientation getViewOrientation()
    {
        return viewOrientation;
    }

    public MprMode getMprMode()
    {
        return mprMode;
    }

    public static ReformatPreset lookup(ReformatData reformatData)
    {
        MprMode mprMode = reformatData.getMprMode();
        ViewOrientation viewOrientation = reformatData.getViewOrientation();

        // Compares both fields by identity and returns the first preset in declaration order that
        // matches, e.g. TWO_BY_TWO with no orientation gives TWO_BY_TWO_MPR.
        for (ReformatPreset preset : values())
        {
            if (preset.getViewOrientation() == viewOrientation && preset.getMprMode() == mprMode)
            {
                return preset;
            }
        }

        // Any pair without a preset, such as an orientation given together with a mode, throws.
        throw new IllegalArgumentException();
    }
}
