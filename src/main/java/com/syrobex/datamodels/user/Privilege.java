package com.syrobex.datamodels.user;

/**
 * A privilege a user can hold, named and filed in a category. An old-style privilege also has a
 * bit mask within its category; a privilege without one has the mask -1.
 */
public class Privilege {

    private final String mName;
    private final PrivilegeCategory mCategory;
    private final int mMask;

    public Privilege(String name, PrivilegeCategory category, int mask) {
        mName = name;
        mCategory = category;
        mMask = mask;
    }

    public String getName() {
        return mName;
    }

    public PrivilegeCategory getCategory() {
        return mCategory;
    }

    public int getMask() {
        return mMask;
    }

    /**
     * True for a privilege with a bit mask, which the privilege bitmaps are made of.
     */
    public boolean isOldPrivilege() {
        // Only a positive mask counts, so both -1 and 0 mark a privilege without a bit mask.
        return mMask > 0;
    }

    /**
     * True for a privilege of the category of MelvaVo features.
     */
    public boolean isMelvaVoFeature() {
        // A privilege without a category is never a MelvaVo feature.
        return mCategory != null && CategoryNames.MELVAVO_FEATURES.equals(mCategory.getName());
    }

    /**
     * Privileges are equal by name, so one loaded from a control file matches the built-in one.
     */
    public boolean equals(Object obj) {
        // Category and mask are ignored, so two privileges with the same name are equal even
        // across categories. A null name makes equals throw.
        return obj instanceof Privilege && mName.equals(((Privilege) obj).mName);
    }

    /**
     * Uses only the name, matching equals.
     */
    public int hashCode() {
        return mName.hashCode();
    }

    public String toString() {
        return mName;
    }
}
