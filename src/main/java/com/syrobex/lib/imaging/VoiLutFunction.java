/*
 * Names the VOI LUT function kinds. lookup upper-cases its text, so "sigmoid" gives SIGMOID, while
 * blank or unrecognised text gives LINEAR.
 */
package com.syrobex.lib.imaging;

import StringUtilities.StringCheck;

public enum VoiLutFunction {

    LINEAR,
    SIGMOID;

    public static VoiLutFunction lookup(String voiLutFunction) {
        if (StringCheck.isStringBlank(voiLutFunction)) {
            return LINEAR;
        }

        try {
            return VoiLutFunction.valueOf(voiLutFunction.toUpperCase());
        } catch (IllegalArgumentException e) {
            return LINEAR;
        }
    }

}
