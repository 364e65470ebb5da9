/*
 * Holds the string names that Categories passes to PrivilegeSet.addCategory, one per category
 * constant; as compile-time constants they are inlined into callers, so changes need recompiling
 * them.
 */
package com.syrobex.datamodels.user;

public class CategoryNames {

    public static final String GLOBAL = "global";

    public static final String IMAGE = "image";

    public static final String REPORT = "report";

    public static final String PRIVACY = "privacy";

    public static final String ADMIN = "admin";

    public static final String MELVAVO_FEATURES = "melvavo_features";

    public static final String THIRD_PARTY = "third_party";

    public static final String RESTRICTIONS = "restrictions";

    public static final String INTELECONNECT = "inteleconnect";

    public static final String TECH_PORTAL = "tech_portal";

}
