/*
 * Font sizes scaled from the default JLabel font in plain style, computed once when the class
 * loads.
 */
package com.syrobex.lib.guiutilities;

import java.awt.Font;

import javax.swing.JLabel;

/*
 * Class to provide constant fonts sizes for GUIs.
 *
 */
public class FontConstants {
    
    // initialize font constants based on base line label
    public static Font BASELINE_FONT = new JLabel().getFont().deriveFont(Font.PLAIN);
    /**
     * getSize is an integer point size, multiplied as a double and cast to float: a 12-point
     * baseline gives 24, 19.2, 16.8, 14.4, 12 and 9.6 points from largest to SMALL.
     */
    public static Font XXXLARGE_FONT = BASELINE_FONT.deriveFont((float) (BASELINE_FONT.getSize() * 2.0));
    public static Font XXLARGE_FONT = BASELINE_FONT.deriveFont((float) (BASELINE_FONT.getSize() * 1.6));
    public static Font XLARGE_FONT = BASELINE_FONT.deriveFont((float) (BASELINE_FONT.getSize() * 1.4));
    public static Font LARGE_FONT = BASELINE_FONT.deriveFont((float) (BASELINE_FONT.getSize() * 1.2));
    public static Font MEDIUM_FONT = BASELINE_FONT;
    public static Font SMALL_FONT = BASELINE_FONT.deriveFont((float) (BASELINE_FONT.getSize() * 0.8));

}
