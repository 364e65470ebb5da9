/*
 * Builds the Layout-category roaming template, giving each modality a series grid and an image
 * grid sized for a given number of monitors. Grids come from "rows,cols" site settings and fall
 * back to one cell when a setting is missing or invalid. One of the two grids is then widened so
 * that its column count is a multiple of the monitor count. Each grid is stored as separate Rows
 * and Columns entries. The modality-less default path gets one series column per monitor and a
 * single image cell.
 */
package com.syrobex.roamingprofiles.melvavo;

import StringUtilities.StringSplit;

import com.syrobex.datamodels.userprofile.RoamingTemplate;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;
import com.syrobex.lib.controlfile.ControlFile;

import java.awt.Dimension;
import java.util.Iterator;
import java.util.List;

public class MelvaVoLayoutSiteDefaultConverter {

    private static final String CF_SERIES_LAYOUT_GRID = "Series_Layout_Grid";
    private static final String CF_IMAGE_LAYOUT_GRID = "Image_Layout_Grid";

    /**
     * The trailing space gives keys such as "Series View Rows" once RP_ROWS or RP_COLUMNS is
     * appended.
     */
    private static final String RP_SERIES_LAYOUT = "Series View ";
    private static final String RP_IMAGE_LAYOUT = "Image View ";

    private static final String RP_ROWS = "Rows";
    private static final String RP_COLUMNS = "Columns";

    private final ControlFile mMelvaVoSiteDefaults;
    private final String mTemplateName;
    private final int mNumberOfMonitors;

    public static RoamingTemplate createTemplate(ControlFile iv_site_defaults, String templateName, int numberOfMonitors) {
        MelvaVoLayoutSiteDefaultConverter converter = new MelvaVoLayoutSiteDefaultConverter(iv_site_defaults, templateName, numberOfMonitors);
        return converter.convertConfigToTemplate();
    }

    /**
     * Requiring at least one monitor keeps the division in scaleLayout from dividing by zero.
     */
    private MelvaVoLayoutSiteDefaultConverter(ControlFile iv_site_defaults, String template_name, int NumberOfMonitors) {
        if (NumberOfMonitors < 1) {
            throw new IllegalArgumentException("numberOfMonitors must be >= 1, got " + NumberOfMonitors);
        }
        mMelvaVoSiteDefaults = iv_site_defaults;
        mTemplateName = template_name;
        mNumberOfMonitors = NumberOfMonitors;
    }

    private RoamingTemplate convertConfigToTemplate() {
        RoamingTemplateIdentifier identifier = new RoamingTemplateIdentifier(mTemplateName, MelvaVoTemplateConstants.LAYOUT_CATEGORY, MelvaVoTemplateConstants.MELVAVO_CONTEXT);
        RoamingTemplate template = new RoamingTemplate(identifier);

        for (Iterator iter = MelvaVoTemplateUtilities.getModalityStrings().iterator(); iter.hasNext();) {
            String modality_string = (String)iter.next();
            addModalityPreferences(template, modality_string);
        }
        addDefaultModalityPreference(template);
        return template;
    }

    private void addDefaultModalityPreference(RoamingTemplate template) {
        String template_modality_prefix = MelvaVoTemplateUtilities.getTemplateModalityPrefix("");
        // Dimension takes width then height, so this is 1 row by mNumberOfMonitors columns. With 2
        // monitors it stores "/Modality/Series View Rows" = 1 and "/Modality/Series View Columns"
        // = 2.
        saveTemplateLayout(template, template_modality_prefix + RP_SERIES_LAYOUT, new Dimension(mNumberOfMonitors, 1));
        saveTemplateLayout(template, template_modality_prefix + RP_IMAGE_LAYOUT, new Dimension(1, 1));
    }

    private void addModalityPreferences(RoamingTemplate template, String modality_string) {
        final String site_default_modality_prefix = MelvaVoTemplateUtilities.getSiteDefaultModalityPrefix(modality_string);

        final String template_modality_prefix = MelvaVoTemplateUtilities.getTemplateModalityPrefix(modality_string) + "/";

        final Dimension site_default_series_grid_pref = getLayoutSitePref(site_default_modality_prefix + CF_SERIES_LAYOUT_GRID);
        final Dimension site_default_image_grid_pref = getLayoutSitePref(site_default_modality_prefix + CF_IMAGE_LAYOUT_GRID);

        Dimension series_layout_grid = (site_default_series_grid_pref == null ? new Dimension(1, 1) : site_default_series_grid_pref);
        Dimension image_layout_grid = (site_default_image_grid_pref == null ? new Dimension(1, 1) : site_default_image_grid_pref);

        // Only the image grid is widened, and only when it has several cells while the series grid
        // is a single cell; in every other case the series grid is widened. With 2 monitors, a 1x1
        // series and an image of 2 rows by 3 columns, the image becomes 2 by 4. If both grids are
        // 1x1, the series becomes 1 row by 2 columns.
        if (image_layout_grid.width * image_layout_grid.height > 1
            && series_layout_grid.width * series_layout_grid.height == 1) {
            image_layout_grid = scaleLayout(image_layout_grid, mNumberOfMonitors);
        } else {
            series_layout_grid = scaleLayout(series_layout_grid, mNumberOfMonitors);
        }

        saveTemplateLayout(template, template_modality_prefix + RP_SERIES_LAYOUT, series_layout_grid);
        saveTemplateLayout(template, template_modality_prefix + RP_IMAGE_LAYOUT, image_layout_grid);
    }

    private Dimension scaleLayout(Dimension grid, int NumberOfMonitors) {
        // The layout doesn't span all the monitors - break each row into n roughly equal pieces spanning the monitors
        int columns_per_monitor = ((grid.width - 1) / NumberOfMonitors) + 1;
        int new_width = columns_per_monitor * NumberOfMonitors;
        int new_height = grid.height;
        return new Dimension(new_width, new_height);
    }

    /**
     * The setting lists rows first, then columns, while Dimension holds width (columns) first, so
     * "2,3" becomes 3 columns by 2 rows. Anything other than exactly two parts, non-integer parts,
     * or a value below 1 yields null, which the caller turns into a single cell.
     */
    private Dimension getLayoutSitePref(final String preference_key) {
        List grid = StringSplit.split(mMelvaVoSiteDefaults.GetStringValue(MelvaVoTemplateUtilities.MELVAVO_SITE_PREFERENCES_SECTION, preference_key), ",", true, true);
        if (grid.size() != 2) {
            return null;
        }
        try {
            int rows = Integer.parseInt((String)grid.get(0));
            int cols = Integer.parseInt((String)grid.get(1));
            if (rows < 1 || cols < 1) {
                return null;
            }
            return new Dimension(cols, rows);
        } catch (final NumberFormatException e) {
            return null;
        }
    }

    private void saveTemplateLayout(RoamingTemplate template, String prefix, Dimension layout) {
        template.put(prefix + RP_ROWS, layout.height + "");
        template.put(prefix + RP_COLUMNS, layout.width + "");
    }
}
