package MelvaVo;

import com.syrobex.datamodels.userprofile.ApplicationContext;
import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.roamingprofiles.melvavo.MelvaVoTemplateConstants;

/**
 * The roaming profile and template categories, the application they belong to, the categories of
 * the preference keys and the template attribute keys.
 */
public interface CategoryKeys {

    ApplicationContext APPLICATION = MelvaVoTemplateConstants.MELVAVO_CONTEXT;

    /** Profiles and templates: general settings and layouts. */
    Category GENERAL = MelvaVoTemplateConstants.GENERAL_CATEGORY;
    Category LAYOUT = MelvaVoTemplateConstants.LAYOUT_CATEGORY;

    /**
     * The categories of the user's profiles, General and Layout, beside
     * MelvaVoTemplateConstants.GLOBAL_CATEGORY (UserPreferenceUtilities.getCategories).
     */
    Category USER_CATEGORY = GENERAL;
    /**
     * Same objects as GENERAL and LAYOUT, so comparisons cannot tell a user or group category
     * apart from them.
     */
    Category GROUP_CATEGORY = LAYOUT;

    /** A preference key that is never synchronized with the roaming profile. */
    Category UNSYNCHRONIZED = Category.getCategoryByName("Unsynchronized");
    /** A preference key that has no metadata. */
    Category MISSING_METADATA_CATEGORY = Category.getCategoryByName("Missing Metadata");

    /** The preference page of the export settings. */
    Category EXPORT = Category.getCategoryByName("Export");

    /**
     * The template categories whose attribute LayoutCategory describes: the General templates'
     * role and the Layout templates' number of monitors.
     */
    Category ROLE = GENERAL;
    /**
     * ROLE is GENERAL and MONITOR_LAYOUT is LAYOUT, the same objects again.
     */
    Category MONITOR_LAYOUT = LAYOUT;

    /** Template attributes. */
    String ROLE_KEY = MelvaVoTemplateConstants.ROLE_ATTRIBUTE_KEY;
    String MONITOR_KEY = MelvaVoTemplateConstants.NUMBER_OF_MONITORS_ATTRIBUTE_KEY;
}
