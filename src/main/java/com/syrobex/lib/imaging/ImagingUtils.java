/*
 * Maps photometric interpretation strings to a monochrome flag and a sample component count.
 * Matching is exact and case-sensitive, so "rgb" or null falls to the default branch.
 */
package com.syrobex.lib.imaging;

import com.syrobex.lib.logging.DebugManager;

public class ImagingUtils {

    /**
     * PALETTE COLOR counts as monochrome here, which matches its component count of 1.
     */
    public static boolean isMonochrome(String photometricInterpretation) {
        return "MONOCHROME1".equals(photometricInterpretation) 
            || "MONOCHROME2".equals(photometricInterpretation)
            || "PALETTE COLOR".equals(photometricInterpretation);
    }

    /**
     * The seven RGB and YBR forms give 3, and the three single-channel forms give 1. Any other
     * value, including null, logs an error and gives 1.
     */
    public static int getNumberOfComponents(String photometricInterpretation) {
        if ("RGB".equals(photometricInterpretation)
                || "YBR_FULL".equals(photometricInterpretation)
                || "YBR_FULL_422".equals(photometricInterpretation)
                || "YBR_PARTIAL_422".equals(photometricInterpretation)
                || "YBR_PARTIAL_420".equals(photometricInterpretation)
                || "YBR_ICT".equals(photometricInterpretation)
                || "YBR_RCT".equals(photometricInterpretation)) {
            return 3;
        } else if ("MONOCHROME1".equals(photometricInterpretation)
                || "MONOCHROME2".equals(photometricInterpretation)
                || "PALETTE COLOR".equals(photometricInterpretation)) {
            return 1;
        } else {
            //assume number of components is 1 for monochrome and 3 for color images
            DebugManager.getDefault().printError("Using 1 component for unknown photometric interpretation: " + photometricInterpretation);
            return 1;
        }
    }

}
