/*
 * Sorts roles by name, ignoring case, but always places the role whose ID is IMS_ROLE_ID after
 * every other role.
 */
package com.syrobex.datamodels.user;

import java.util.Comparator;

public class RoleComparator
implements Comparator
{
    public RoleComparator()
    {
    }

    public int compare(Role r1, Role r2)
    {if (Role.IMS_ROLE_ID == r1.getId()) return 1;
        if (Role.IMS_ROLE_ID == r2.getId()) return (-1);

        return r1.getRoleName().compareToIgnoreCase(r2.getRoleName());
    }

    /**
     * Casts both arguments to Role, so a non-Role argument raises ClassCastException.
     */
    public int compare(Object o1, Object o2)
    {return compare((Role) o1, (Role) o2);
    }
}
