package com.syrobex.datamodels.userprofile.transferobject;

import com.syrobex.datamodels.userprofile.Category;

/**
 * Initial version of CategoryTransferObject.
 *
 */
public class CategoryTransferObject1 {

    /**
     * Holds only the category name; the Category is looked up again when the object is read back.
     */
    private String mCategory;

    /**
     * Creates a <code>CategoryTransferObject1</code> object.
     */
    public CategoryTransferObject1() {
        // For reflection
    }

    /**
     * Creates a <code>CategoryTransferObject1</code> object.
     *
     * @param category The <code>Category</code> object to encapsulate.
     */
    public CategoryTransferObject1(Category category) {
        // Throws NullPointerException for a null category.
        mCategory = category.getName();
    }

    /**
     * Returns the reconstructed <code>Category</code> object.
     *
     * @return the reconstructed <code>Category</code> object.
     */
    public Category readResolve() {
        // The Category is rebuilt through its name lookup, not copied, so it matches whatever the
        // lookup returns for that name.
        return Category.getCategoryByName(mCategory);
    }
}
