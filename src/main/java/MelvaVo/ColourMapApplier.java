/*
 * Sets the inversion flag of a DisplayParameters colour map for a ColourMapMode and returns the
 * same object it was given. MONOCHROME1 forces inversion on, MONOCHROME2 forces it off, and DICOM
 * leaves it alone.
 */
package MelvaVo;

import XmlSchema.ViewerLayoutProtocol.ColourMapMode;

import com.syrobex.lib.rendering.DisplayParameters;

public class ColourMapApplier {
    public static DisplayParameters applyColourMapMode(DisplayParameters stepProperties, ColourMapMode colourMapMode) {
        if (ColourMapMode.MONOCHROME1.equals(colourMapMode)) {
            stepProperties.getColourmapParameters().setInvert(true);
        } else if (ColourMapMode.MONOCHROME2.equals(colourMapMode)) {
            stepProperties.getColourmapParameters().setInvert(false);
        } else if (ColourMapMode.INVERSE_DICOM.equals(colourMapMode)) {
            // Toggles whatever the parameters already held, so applying INVERSE_DICOM twice
            // restores the original setting.
            stepProperties.getColourmapParameters().invert();
        } else if (!ColourMapMode.DICOM.equals(colourMapMode)) {
            // Any other value, null included, reaches this branch, because every equals check
            // above is false.
            throw new IllegalStateException("Unknown ColourMapMode " + colourMapMode);
        }
        return stepProperties;
    }
}
