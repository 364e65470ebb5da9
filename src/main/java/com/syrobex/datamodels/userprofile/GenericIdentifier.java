/*
 * Base identity for profiles and templates, built from a name, a Category and an
 * ApplicationContext. equals and hashCode cover all three fields, so identifiers work as HashMap
 * keys in this package's collections.
 */
package com.syrobex.datamodels.userprofile;

public abstract class GenericIdentifier {
    public final String mName;

    private final Category mCategory;

    private final ApplicationContext mApplicationContext;

    public GenericIdentifier(String name, Category category, ApplicationContext applicationContext) {
        this.mName = name;
        this.mCategory = category;
        this.mApplicationContext = applicationContext;
    }

    public ApplicationContext getApplicationContext() {
        return mApplicationContext;
    }

    public Category getCategory() {
        return mCategory;
    }

    /**
     * Combines the context, category and name hashes in that order with multiplier 31, using 0 for
     * a null field; with all three null the result is 31*31*31 = 29791.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((mApplicationContext == null) ? 0 : mApplicationContext.hashCode());
        result = prime * result + ((mCategory == null) ? 0 : mCategory.hashCode());
        result = prime * result + ((mName == null) ? 0 : mName.hashCode());
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // The exact class must match, so a ProfileIdentifier and a RoamingTemplateIdentifier with
        // the same name, category and context are never equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final GenericIdentifier other = (GenericIdentifier) obj;
        // Category and ApplicationContext do not override equals, so these comparisons are by
        // instance, and two null fields count as equal.
        if (mApplicationContext == null) {
            if (other.mApplicationContext != null) {
                return false;
            }

        } else if (!mApplicationContext.equals(other.mApplicationContext)) {
            return false;
        }

        if (mCategory == null) {
            if (other.mCategory != null) {
                return false;
            }

        } else if (!mCategory.equals(other.mCategory)) {
            return false;
        }

        if (mName == null) {
            if (other.mName != null) {
                return false;
            }
        }

        else if (!mName.equals(other.mName)) {
            return false;
        }

        return true;
    }
}
