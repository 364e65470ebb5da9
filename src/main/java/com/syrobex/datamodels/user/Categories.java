/*
 * Each category name from CategoryNames is passed to PrivilegeSet.addCategory when this class is
 * first initialized, and each returned PrivilegeCategory is kept as a constant.
 */
package com.syrobex.datamodels.user;

public final class Categories {

    /**
     * Static fields initialize top to bottom, so GLOBAL is added first and TECH_PORTAL last;
     * reordering these lines reorders the addCategory calls.
     */
    public static final PrivilegeCategory GLOBAL = PrivilegeSet.addCategory(CategoryNames.GLOBAL);

    public static final PrivilegeCategory IMAGE = PrivilegeSet.addCategory(CategoryNames.IMAGE);

    public static final PrivilegeCategory REPORT = PrivilegeSet.addCategory(CategoryNames.REPORT);

    public static final PrivilegeCategory PRIVACY = PrivilegeSet.addCategory(CategoryNames.PRIVACY);

    public static final PrivilegeCategory ADMIN = PrivilegeSet.addCategory(CategoryNames.ADMIN);

    public static final PrivilegeCategory MELVAVO_FEATURES = PrivilegeSet.addCategory(CategoryNames.MELVAVO_FEATURES);

    public static final PrivilegeCategory THIRD_PARTY = PrivilegeSet.addCategory(CategoryNames.THIRD_PARTY);

    public static final PrivilegeCategory RESTRICTIONS = PrivilegeSet.addCategory(CategoryNames.RESTRICTIONS);

    public static final PrivilegeCategory INTELECONNECT = PrivilegeSet.addCategory(CategoryNames.INTELECONNECT);

    public static final PrivilegeCategory TECH_PORTAL = PrivilegeSet.addCategory(CategoryNames.TECH_PORTAL);

}
