package com.syrobex.datamodels.user;

import StringUtilities.ToString;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A named role carrying a set of privileges and a map of free-form attributes, with creation and
 * modification tracking.
 */
public class Role
implements Privileged, ModificationTracked, Serializable
{
	private static final long serialVersionUID = -6886112438299085516L;
	/**
     * A role ID to use when constructing a new Role object.
     */
    public static final int NEW_ROLE_ID = -1;

    /**
     * Reserved IMS role ID.
     */
    public static final int IMS_ROLE_ID = 0;

    /**
     * Reserved admin role ID.
     */
    public static final int ADMIN_ROLE_ID = 1;

    private int mRoleId;
    private String mRoleName;
    private boolean mDeleted;
    private Date mCreateTime;
    private String mCreateSource;
    private Date mModifyTime;
    private String mModifySource;

    /**
     * The privileges explicitly conferred by this role.
     */
    private Set mPrivileges;

    private Map mAttributes;

    /**
     * Creates a new role with the specified role ID, name and privileges.
     */
    public Role(int roleId, String name, java.util.List privileges)
    {this.mRoleId = NEW_ROLE_ID;
        // Overwrites the NEW_ROLE_ID placeholder set just above, so any ID passed here stands,
        // including NEW_ROLE_ID itself.
        mRoleId = roleId;
        setRoleName(name);
        // The list is copied into a set, so duplicate privileges collapse and later changes to the
        // caller's list do not reach this role.
        mPrivileges = new HashSet(privileges);
        mAttributes = new HashMap();
    }

    /**
     * Same as the three-arg version, but with no privileges.
     */
    public Role(int roleId, String name)
    {this(roleId, name, Collections.emptyList());
    }

    /**
     * Same as the two-arg version, but constructs a new role with the special NEW_ROLE_ID
     * (that is, -1).
     */
    public Role(String name)
    {this(NEW_ROLE_ID, name);
    }

    /**
     * Two roles are equal if they have the same role ID and the same name.
     */
    public boolean equals(Object o)
    {if (o == this) return true;                            // same object
        // Subclasses pass this check, so a Role can equal a subclass instance with the same ID and
        // name.
        if (!(o instanceof Role)) return false;               // other is class or subclass
        Role r = (Role) o;                                    // cast, for easier member access

        // roles are equal only if both their role IDs and their names match
        return mRoleId == r.mRoleId && mRoleName.equals(r.mRoleName);
    }

    /**
     * This combines the role name hash code with the role ID.
     */
    public int hashCode()
    {return mRoleName.hashCode() | mRoleId;      // NEW_ROLE_ID = (-1)
    }

    /**
     * Returns a string describing this role by its role ID and name.
     *
     * @return a string describing this role.
     */
    public String toString()
    {
        return ToString.object(this, false, mRoleId+"/"+mRoleName);
    }

    public int getRoleId()
    {return mRoleId;
    }

    public int getId()
    {return mRoleId;
    }

    public String getRoleName()
    {return mRoleName;
    }

    public boolean isDeleted()
    {return mDeleted;
    }

    public Date getCreateTime()
    {return mCreateTime;
    }

    public String getCreateSource()
    {return mCreateSource;
    }

    public Date getModifyTime()
    {return mModifyTime;
    }

    public String getModifySource()
    {return mModifySource;
    }

    /**
     * IDs 0 and 1 are the reserved IMS and admin roles.
     */
    public boolean isReserved()
    {return (mRoleId == IMS_ROLE_ID || mRoleId == ADMIN_ROLE_ID);
    }

    public boolean hasPrivilege(Privilege priv)
    {return mPrivileges.contains(priv);
    }

    /**
     * Read-only view of the live set: later additions and removals show through it.
     */
    public Set getInherentPrivileges()
    {return Collections.unmodifiableSet(mPrivileges);
    }

    public Set getAcquiredPrivileges()
    {return Collections.emptySet();
    }

    public void setRoleId(int roleId)
    {
        // The ID may be assigned only once, and only while it is still NEW_ROLE_ID; e.g. a role
        // built with ID 5 throws here.
        if (mRoleId != NEW_ROLE_ID) throw new IllegalStateException("role ID already set (to "+mRoleId+")");
        mRoleId = roleId;
    }

    public void setRoleName(String s)
    {if (s != null) s = s.trim();
        mRoleName = s;
    }

    public void setDeleted(boolean flag)
    {mDeleted = flag;
    }

    public void setCreateTime(Date d)
    {mCreateTime = d;
    }

    public void setCreateSource(String s)
    {mCreateSource = s;
    }

    public void setModifyTime(Date d)
    {mModifyTime = d;
    }

    public void setModifySource(String s)
    {mModifySource = s;
    }

    /** Removes all privileges. */
    public void resetPrivileges()
    {
        mPrivileges.clear();
    }

    /**
     * Adds the specified privilege to this role.
     */
    public void addPrivilege(Privilege privilege)
    {
        if (privilege == null)
        {
            throw new NullPointerException("null passed to Role.addPrivilege()");
        }

        mPrivileges.add(privilege);
    }

    /**
     * Removes the specified privilege from this role.
     */
    public void removePrivilege(Privilege privilege)
    {
        mPrivileges.remove(privilege);
    }

    /**
     * Sets the role's privileges.  previous privileges are discarded.
     */
    public void setPrivileges(Collection c)
    {
        // Replaces the set rather than clearing it, so views returned earlier by
        // getInherentPrivileges keep showing the old privileges.
        mPrivileges = new HashSet(c);
    }

    public Map getAttributes() {
        // Returns the live map; callers' changes alter this role directly.
        return mAttributes;
    }

    public Object getAttribute(String key) {
        return mAttributes.get(key);
    }

    public void setAttributes(Map attributes) {
        mAttributes.clear();
        mAttributes.putAll(attributes);
    }

    public void setAttribute(String key, Object value) {
        // A null value is ignored rather than stored, and any existing value for the key is left
        // in place.
        if (null != value) {
            mAttributes.put(key, value);
        }
    }

    public void removeAttribute(String key) {
        mAttributes.remove(key);
    }

    public void addAttributes(Map attribute) {
        mAttributes.putAll(attribute);
    }
}
