/*
 * Builds the General-category roaming template from site default settings. The static factory
 * wraps a control file, a template name and a lossless flag in a one-off converter. The converter
 * then walks each modality code, reads that modality's prefixed keys from the site preferences
 * section, and writes whatever it finds under the matching template paths. Values that are blank
 * or throw NumberFormatException when read are left out of the template. When the lossless flag is
 * set, every modality and the modality-less default path get a compression ratio of 1.0, whatever
 * the configured value.
 */
package com.syrobex.roamingprofiles.melvavo;

import StringUtilities.StringCheck;
import StringUtilities.StringEscape;

import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;
import com.syrobex.lib.controlfile.ControlFile;

import java.util.Iterator;

/**
 * Converts MelvaVo's site default settings into a RoamingTemplate
 * object.
 *
 */
public class MelvaVoGeneralSiteDefaultConverter {

    /**
     * Control file keys (CF_) are appended to a per-modality prefix such as "Modality-CT-", while
     * template keys (RP_) are appended to a path such as "/Modality/CT/".
     */
    private static final String CF_USE_MODALITY_SPECIFIC_SETTING = "Use_Modality_Specific_Setting";

    private static final String CF_COMPRESSION_RATIO = "Compression_Ratio";

    private static final String CF_DEFAULT_WINDOW_LEVEL = "Default_Window_Level";
    private static final String CF_FALLBACK_WINDOW_LEVEL = "Fallback_Window_Level";
    private static final String CF_WINDOW_LEVEL_PRESETS = "Window_Level_Presets";
    private static final String CF_PRESET_KEY_CODE = "Preset_Key_Code";
    private static final String CF_PRESET_NAME = "Preset_Name";
    private static final String CF_WINDOW_LEVEL_WIDTH = "Window_Level_Width";
    private static final String CF_WINDOW_LEVEL_CENTRE = "Window_Level_Centre";

    private static final String RP_USE_MODALITY_SPECIFIC_SETTING = "Use Modality Specific Setting";
    private static final String RP_COMPRESSION_RATIO = "Compression Ratio";
    private static final String RP_WINDOW_LEVEL = "Window Level";
    private static final String RP_FALLBACK_WINDOW_LEVEL = "Fallback Window Level";
    private static final String RP_WINDOW_LEVEL_PRESETS = "Window Level Presets";

    /**
     * Preset slots run from 0 to 9; each index is looked up on its own, so slots after an empty
     * one are still read.
     */
    private static final int MAXIMUM_WINDOW_LEVEL_PRESETS = 10;

    // used in window level preset format
    private static final char ESCAPE_CHAR = '\\';
    private static final char SEPARATOR_CHAR = '|';

    private final ControlFile mMelvaVoSiteDefaults;
    private final String mTemplateName;
    private final boolean mForceLosslessCompressionRatio;

    private MelvaVoGeneralSiteDefaultConverter(ControlFile iv_site_defaults, String template_name, boolean forceLosslessCompressionRatio) {
        mMelvaVoSiteDefaults = iv_site_defaults;
        mTemplateName = template_name;
        mForceLosslessCompressionRatio = forceLosslessCompressionRatio;
    }

    /**
     * Each call builds a fresh converter, so no state is carried over from one template to the
     * next.
     */
    public static RoamingTemplate createTemplate(ControlFile iv_site_defaults, String template_name, boolean forceLosslessCompressionRatio) {
        MelvaVoGeneralSiteDefaultConverter converter = new MelvaVoGeneralSiteDefaultConverter(iv_site_defaults, template_name, forceLosslessCompressionRatio);
        return converter.convertConfigToTemplate();
    }

    private RoamingTemplate convertConfigToTemplate() {
        RoamingTemplateIdentifier identifier = new RoamingTemplateIdentifier(mTemplateName, MelvaVoTemplateConstants.GENERAL_CATEGORY, MelvaVoTemplateConstants.MELVAVO_CONTEXT);
        RoamingTemplate template = new RoamingTemplate(identifier);

        // Each modality writes only keys under its own path, so the order of the list does not
        // change the result.
        for (Iterator iter = MelvaVoTemplateUtilities.getModalityStrings().iterator(); iter.hasNext();) {
            String modality_string = (String)iter.next();
            addModalityPreferences(template, modality_string, mForceLosslessCompressionRatio);
        }
        addDefaultModalityPreference(template);
        return template;
    }

    /**
     * The default prefix gets no trailing slash here, so the key is "/Modality/Compression Ratio",
     * against "/Modality/CT/Compression Ratio" for a modality. Nothing is written for the default
     * unless lossless is forced.
     */
    private void addDefaultModalityPreference(RoamingTemplate template) {
        if (mForceLosslessCompressionRatio) {
            template.put(MelvaVoTemplateUtilities.getTemplateModalityPrefix("") + RP_COMPRESSION_RATIO, "1.0");
        }
    }

    private void addModalityPreferences(RoamingTemplate template, String modality_string, boolean forceLossless) {
        String site_default_modality_prefix = MelvaVoTemplateUtilities.getSiteDefaultModalityPrefix(modality_string);
        String template_modality_prefix = MelvaVoTemplateUtilities.getTemplateModalityPrefix(modality_string) + "/";

        // A null result means the lookup threw NumberFormatException, and then no entry is written
        // for this modality.
        Boolean use_modality_specific = getBooleanSitePref(site_default_modality_prefix + CF_USE_MODALITY_SPECIFIC_SETTING);
        if (use_modality_specific != null) {
            template.put(template_modality_prefix + RP_USE_MODALITY_SPECIFIC_SETTING, use_modality_specific.toString());
        }

        // Forcing lossless skips the site lookup entirely; Double.toString(1.0) stores the text
        // "1.0".
        Double compression_ratio = forceLossless ? new Double(1.0) : getDoubleSitePref(site_default_modality_prefix + CF_COMPRESSION_RATIO);
        if (compression_ratio != null) {
            template.put(template_modality_prefix + RP_COMPRESSION_RATIO, compression_ratio.toString());
        }

        // Window level strings are copied through unchanged, and only when not blank.
        String window_level = mMelvaVoSiteDefaults.GetStringValue(MelvaVoTemplateUtilities.MELVAVO_SITE_PREFERENCES_SECTION, site_default_modality_prefix + CF_DEFAULT_WINDOW_LEVEL);
        if (!StringCheck.isStringBlank(window_level)) {
            template.put(template_modality_prefix + RP_WINDOW_LEVEL, window_level);
        }

        String fallback_window_level = mMelvaVoSiteDefaults.GetStringValue(MelvaVoTemplateUtilities.MELVAVO_SITE_PREFERENCES_SECTION, site_default_modality_prefix + CF_FALLBACK_WINDOW_LEVEL);
        if (!StringCheck.isStringBlank(fallback_window_level)) {
            template.put(template_modality_prefix + RP_FALLBACK_WINDOW_LEVEL, fallback_window_level);
        }

        // For example, index 3 of CT reads keys starting "Modality-CT-Window_Level_Presets-3-"
        // and, if a preset results, writes it to "/Modality/CT/Window Level Presets/3".
        for (int i = 0; i < MAXIMUM_WINDOW_LEVEL_PRESETS; i++) {
            String preset_site_default_prefix = site_default_modality_prefix + CF_WINDOW_LEVEL_PRESETS + "-" + i + "-";
            String preset = getPresetSitePref(preset_site_default_prefix);
            if (preset != null) {
                template.put(template_modality_prefix + RP_WINDOW_LEVEL_PRESETS + "/" + i, preset);
            }
        }
    }

    /**
     * Returns null instead of a value when the lookup throws NumberFormatException, so the caller
     * can tell a failed read apart from false.
     */
    private Boolean getBooleanSitePref(final String preference_key) {
        Boolean value = null;
        try {
            value = new Boolean(mMelvaVoSiteDefaults.GetBooleanValue(MelvaVoTemplateUtilities.MELVAVO_SITE_PREFERENCES_SECTION, preference_key));
        } catch (final NumberFormatException e) {
            // Ignore the exception - just don't return a value
        }
        return value;
    }

    /**
     * Same null-on-NumberFormatException rule as the boolean lookup, used for the compression
     * ratio.
     */
    private Double getDoubleSitePref(final String preference_key) {
        Double value = null;
        try {
            value = new Double(mMelvaVoSiteDefaults.GetDoubleValue(MelvaVoTemplateUtilities.MELVAVO_SITE_PREFERENCES_SECTION, preference_key));
        } catch (final NumberFormatException e) {
            // Ignore the exception - just don't return a value
        }
        return value;
    }

    /**
     * All four fields are read before the name check, so a malformed number in any of them drops
     * the whole preset even when it has a name. The fields are ordered key code, name, width,
     * centre, and the doubles print with a decimal point. Key 49, name "Lung", width 1500 and
     * centre -600 give "49", "Lung", "1500.0" and "-600.0", which are passed to the escaping join
     * with '|' as separator and '\' as escape.
     */
    private String getPresetSitePref(String preset_site_default_prefix) {
        try {
            int key_code = mMelvaVoSiteDefaults.GetIntValue(MelvaVoTemplateUtilities.MELVAVO_SITE_PREFERENCES_SECTION, preset_site_default_prefix + CF_PRESET_KEY_CODE);
            String name = mMelvaVoSiteDefaults.GetStringValue(MelvaVoTemplateUtilities.MELVAVO_SITE_PREFERENCES_SECTION, preset_site_default_prefix + CF_PRESET_NAME);
            double width = mMelvaVoSiteDefaults.GetDoubleValue(MelvaVoTemplateUtilities.MELVAVO_SITE_PREFERENCES_SECTION, preset_site_default_prefix + CF_WINDOW_LEVEL_WIDTH);
            double level = mMelvaVoSiteDefaults.GetDoubleValue(MelvaVoTemplateUtilities.MELVAVO_SITE_PREFERENCES_SECTION, preset_site_default_prefix + CF_WINDOW_LEVEL_CENTRE);

            // Only care about the preset if it has a name.
            if (!StringCheck.isStringBlank(name)) {
                String[] preset = new String[] {
                    key_code + "",
                    name,
                    width + "",
                    level + "",
                };
                return StringEscape.createEscapedSeparatedString(preset, SEPARATOR_CHAR, ESCAPE_CHAR);
            }
        } catch (final NumberFormatException nfe) {
            // Ignore - just don't return the preset
        }
        return null;
    }

}
