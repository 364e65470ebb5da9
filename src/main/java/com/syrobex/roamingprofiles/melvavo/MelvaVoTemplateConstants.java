/*
 * Holds the application context and the category objects, each looked up by name once when the
 * class loads, together with attribute key and value strings. The template converters build their
 * template identifiers from the context and category objects, and the attribute strings are plain
 * text with no link to any category or context.
 */
package com.syrobex.roamingprofiles.melvavo;

import com.syrobex.datamodels.userprofile.ApplicationContext;
import com.syrobex.datamodels.userprofile.Category;

/**
 * A class that keeps track of constants used across several classes.
 *
 */
public class MelvaVoTemplateConstants {

    public static final ApplicationContext MELVAVO_CONTEXT = ApplicationContext.getApplicationContextByName("MelvaVo");
    public static final Category GENERAL_CATEGORY = Category.getCategoryByName("General");
    public static final Category LAYOUT_CATEGORY = Category.getCategoryByName("Layout");
    public static final Category GLOBAL_CATEGORY = Category.getCategoryByName("Global");

    public static final String DEFAULT_ATTRIBUTE_KEY = "default";

	public static final String ROLE_ATTRIBUTE_KEY = "role";
	public static final String RADIOLOGIST_ATTRIBUTE_VALUE = "Radiologist";
    public static final String NUMBER_OF_MONITORS_ATTRIBUTE_KEY = "monitors";

}
