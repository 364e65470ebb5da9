package com.syrobex.viewer.layout.protocol.datasettype;

import DataStructures.LabeledEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Each constant is filed as either a sequence modifier or an option, and FAT_SAT and THREED are
 * the only options.
 */
public enum MRViewModifier implements LabeledEnum {
    EXP_ADC("Exponential ADC", "Exp_ADC"),
    ADC("Apparent Diffusion Coefficient (ADC)"),
    DWI("Diffusion Weighted Imaging (DWI)"),
    T2_GRE,
    T1_GRE,
    FLAIR,
    STIR,
    PD,
    T2,
    T1,
    FAT_SAT("Fat Saturation", "Fat_Sat", true),
    THREED("3D", "3D", true);

    /**
     * Underscores become non-breaking spaces so that a label such as "T2 GRE" is not split across
     * lines.
     */
    private final static String NBSP = "\u00A0"; // &nbsp;
    /**
     * These lists cannot be initialised in their declarations: enum constants are built before
     * static initialisers run, so an initialiser would replace the filled lists.
     */
    private static List sequenceModifiers;
    private static List optionModifiers;

    private final String uiLabel;
    private final String shortLabel;

    private MRViewModifier() {
        uiLabel = name().replaceAll("_", NBSP);
        shortLabel = uiLabel;
        addModifier(this, false);
    }

    /**
     * The long form is given, and the short form falls back to the name, so ADC has the short
     * label "ADC".
     */
    private MRViewModifier(String uiLabel) {
        this.uiLabel = uiLabel;
        shortLabel = name().replaceAll("_", NBSP);
        addModifier(this, false);
    }

    private MRViewModifier(String uiLabel, String compactLabel) {
        this(uiLabel, compactLabel, false);
    }

    private MRViewModifier(String uiLabel, String compactLabel, boolean isOptions) {
        this.uiLabel = uiLabel;
        shortLabel = compactLabel.replaceAll("_", NBSP);
        addModifier(this, isOptions);
    }

    @Override
    public String getUiLabel() {
        return uiLabel;
    }

    @Override
    public String getShortLabel() {
        return shortLabel;
    }

    /**
     * @return {@code true} if and only if this enumeration lists a sequence modifier (as opposed to an option).
     */
    public boolean isSequence() {
        return !isOption();
    }

    /**
     * @return {@code true} if and only if this enumeration lists an option (as opposed to a sequence modifier).
     */
    public boolean isOption() {
        // A linear search, which is fine for a list of two entries.
        return optionModifiers.contains(this);
    }

    public static Collection sequences() {
        return Collections.unmodifiableCollection(sequenceModifiers);
    }

    public static Collection options() {
        return Collections.unmodifiableCollection(optionModifiers);
    }

    /**
     * Given a string, if this helper could recognize the string as an MR view modifier, this would return the value
     * object that corresponds to the string; otherwise, this returns null.
     * 
     * @param str The enumeration name of the MR view modifier.
     * @return The MR view modifier value object that the string represents, or null for any string that is not a
     *         recognized MR view modifier.
     */
    public static MRViewModifier lookup(String str) {
        // valueOf throws NullPointerException on null input, and that exception is not caught
        // here.
        try {
            return valueOf(str);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static void addModifier(MRViewModifier modifier, boolean isOption) {
        if (sequenceModifiers == null) {
            sequenceModifiers = new ArrayList();
            optionModifiers = new ArrayList();
        }
        // Checked only when assertions are enabled; each constant registers once, from its own
        // constructor.
        assert (!(sequenceModifiers.contains(modifier) || optionModifiers.contains(modifier)));
        if (isOption) {
            optionModifiers.add(modifier);
        } else {
            sequenceModifiers.add(modifier);
        }
    }
}
