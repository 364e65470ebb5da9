/*
 * Declares what Role implements: an integer ID plus privileges that can be added, removed,
 * cleared, listed and tested.
 */
package com.syrobex.datamodels.user;

import java.util.Set;

public interface Privileged {
    int getId();

    void resetPrivileges();

    void addPrivilege(Privilege privilege);

    Set getInherentPrivileges();

    Set getAcquiredPrivileges();

    void removePrivilege(Privilege privilege);

    boolean hasPrivilege(Privilege privilege);
}
