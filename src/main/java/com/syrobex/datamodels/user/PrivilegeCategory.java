/*
 * Holds a named list of privileges and creates them. Each add builds a Privilege that points back
 * at this category and appends it, so a privilege's category is always the one that made it.
 */
package com.syrobex.datamodels.user;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A named group of privileges, kept in the order they were added.
 */
public class PrivilegeCategory {

    private final String mName;
    private final List mPrivileges = new ArrayList();

    public PrivilegeCategory(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * Adds a privilege without a bit mask.
     */
    public Privilege add(String privilegeName) {
        // The -1 mask makes isOldPrivilege false for the new privilege.
        return add(privilegeName, -1);
    }

    public Privilege add(String privilegeName, int mask) {
        Privilege privilege = new Privilege(privilegeName, this, mask);
        // There is no duplicate check, so adding a name twice stores two privileges that are equal
        // by name.
        mPrivileges.add(privilege);
        return privilege;
    }

    public Iterator iterator() {
        return mPrivileges.iterator();
    }

    public boolean nameEquals(PrivilegeCategory category) {
        return category != null && mName.equals(category.getName());
    }

    public String toString() {
        return mName;
    }
}
