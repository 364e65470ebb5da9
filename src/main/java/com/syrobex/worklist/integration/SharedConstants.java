/*
 * Exposes the category named "General" as one shared static constant.
 */
package com.syrobex.worklist.integration;

import com.syrobex.datamodels.userprofile.Category;

public class SharedConstants {
    public static final Category GENERAL_CATEGORY = Category.getCategoryByName("General");
}
