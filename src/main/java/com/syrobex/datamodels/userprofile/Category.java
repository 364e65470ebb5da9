/*
 * Named category obtained only through getCategoryByName, which looks the name up in
 * EnumInstanceMap and, on a miss, creates a Category that registers itself there. Category does
 * not override equals, so identifiers compare categories by instance.
 */
package com.syrobex.datamodels.userprofile;

import com.syrobex.tools.lib.EnumInstanceMap;

public class Category {
    private final String mName;

    private Category(String name) {
        mName = name;
        EnumInstanceMap.register(name, this);
    }

    public String getName() {
        return mName;
    }

    public String toString() {
        return EnumInstanceMap.toString(this);
    }

    // Public Factory Methods ///////////////////////////////////////////////////////////////////

    public static Category getCategoryByName(String categoryName) {
        Category category = (Category) EnumInstanceMap.lookup(Category.class, categoryName);
        if (category == null) {
            category = new Category(categoryName);
        }
        return category;
    }
}
