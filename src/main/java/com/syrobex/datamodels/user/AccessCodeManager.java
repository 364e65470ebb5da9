package com.syrobex.datamodels.user;

import com.syrobex.datamodels.accesscontrol.AccessCode;
import com.syrobex.datamodels.accesscontrol.AccessCodeToOrgMapper;
import com.syrobex.datamodels.accesscontrol.AccessScope;
import com.syrobex.datamodels.accesscontrol.DefaultAccessCode;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

/**
 * Instances of this class are responsible for keeping track of a user's
 * access codes and to facilitate the translation of this set of access
 * codes to a set of user accessible organizations.
 *
 */
public class AccessCodeManager implements Serializable {

  /**
   * Used to make sure that objects of this class are serialized consistently
   */
  private static final long serialVersionUID = -5784906705753660078L;

  /**
   * Wraps a Set of AccessCode objects
   */
  private Set mAccessCodes =
    Collections.synchronizedSet(new TreeSet(getAccessCodeComparator()));

  /**
   * Set once in the constructor and never null.
   */
  private AccessCodeToOrgMapper mAccessCodeToOrgMapper;

  /**
   * build an AccessCodeManager instance.  The AccessCodeToOrgMapper instance is needed to translate
   * access codes into organization ids.
   *
   * @param accessCodeToOrgMapper   mapper instance used to perform access code to organization id translation.
   */
  public AccessCodeManager(final AccessCodeToOrgMapper accessCodeToOrgMapper)
      throws IllegalArgumentException {
    if (accessCodeToOrgMapper == null) {
      throw new IllegalArgumentException("Invalid AccessCodeToOrgMapper parameter.");
    }

    mAccessCodeToOrgMapper = accessCodeToOrgMapper;
  }

  /**
   * Adds the specified access code to the user.
   *
   * @param inAccessCode  the {@link AccessCode} to add
   */
  public void add(final AccessCode inAccessCode) {
      synchronized (mAccessCodes) {
        mAccessCodes.add(inAccessCode);
      }
  }

  /**
   * Adds all access codes in the specified <code>Collection</code> to the user.
   *
   * @param inAccessCodes a <code>Collection</code> of {@link AccessCode}.
   */
  public void addAll(final Collection inAccessCodes) {
    synchronized (mAccessCodes) {
      mAccessCodes.addAll(inAccessCodes);
    }
  }

  /**
   * Checks if the user contains the specified access code.
   *
   * @param inAccessCode  the {@link AccessCode} to check
   * @return              <code>true</code> if the user contains the
   *   specified access code; <code>false</code> otherwise
   */
  public boolean contains(final AccessCode inAccessCode) {
    synchronized (mAccessCodes) {
      return mAccessCodes.contains(inAccessCode);
    }
  }

  /**
   * Gets Access Codes assigned to the user
   *
   * @return unmodifiable <code>Set</code> containing the user access codes.
   */
  public Set getAccessCodes() {
    // The view is over the live synchronized set, so callers iterating it must lock on the
    // returned set themselves.
    return Collections.unmodifiableSet(mAccessCodes);
  }

  /**
   * Sets the access codes assigned to the user.
   *
   * @param inAccessCodes the codes to assign
   */
  public void setAccessCodes (final Set inAccessCodes) {
    synchronized (mAccessCodes) {
      // Replaces the set itself, so the new set loses the comparator ordering and synchronized
      // wrapper unless the caller supplies them; threads holding the old set's lock do not exclude
      // callers locking the new one.
      mAccessCodes = inAccessCodes;
    }
  }

  /**
   * Removes the specified access code from the user.
   *
   * @param inAccessCode  the {@link AccessCode} to remove
   */
  public void remove(final AccessCode inAccessCode) {
    synchronized (mAccessCodes) {
      mAccessCodes.remove(inAccessCode);
    }
  }

  /**
   * Removes all access codes in the specified <code>Collection</code> from the user.
   *
   * @param inAccessCodes a <code>Collection</code> of {@link AccessCode}.
   */
  public void removeAll(final Collection inAccessCodes) {
    synchronized (mAccessCodes) {
      mAccessCodes.removeAll(inAccessCodes);
    }
  }

  /**
   * Get organizations assigned to the user.
   *
   * @return Set containing the user organizations.
   */
  public Set getOrganizations() {
    final Set orgSet = new HashSet();
    synchronized (mAccessCodes) {
      // Copied into a fresh HashSet so callers can change the result without touching the manager.
      orgSet.addAll(mAccessCodeToOrgMapper.getOrganizations(mAccessCodes));
    }
    return orgSet;
  }

  /**
   * Assigns the supplied organizations to the user.
   *
   * @param inOrganizations Organizations to assign
   */
  public void setOrganizations(final Collection inOrganizations) {
    if (inOrganizations == null) {
      return;
    }
    synchronized (mAccessCodes) {
      // remove all existing org based access codes
      for (final Iterator iter = mAccessCodes.iterator(); iter.hasNext();) {
        final AccessCode curCode = (AccessCode) iter.next();
        if (AccessScope.ORGANIZATION.equals(curCode.getAccessScope())) {
          iter.remove();
        }
      }

      // re-add access codes for the supplied organizations
      for (final Iterator iter = inOrganizations.iterator(); iter.hasNext();) {
        final String curOrganization = (String) iter.next();
        // Calls add while already holding the lock; this works because Java monitors are
        // reentrant.
        add(new DefaultAccessCode(AccessScope.ORGANIZATION, curOrganization));
      }
    }
  }

  /**
   * Adds an organization access code for the specified organizationId.
   *
   * @param inOrganizationId  the ID of the organization to add
   */
  public void addOrganization(final String inOrganizationId) {
    if (StringUtils.isBlank(inOrganizationId)) {
      return;
    }
    add(new DefaultAccessCode(AccessScope.ORGANIZATION, inOrganizationId));
  }

  /**
   * Adds the organization access codes for the specified organizationIds.
   *
   * @param inOrganizationIds  the IDs of the organizations to add
   */
  public void addOrganizations(final Set inOrganizationIds) {
    if (inOrganizationIds == null) {
      return;
    }
    synchronized (mAccessCodes) {
      for (final Iterator iter = inOrganizationIds.iterator(); iter.hasNext();) {
        addOrganization((String) iter.next());
      }
    }
  }

  /**
   * Removes the organization access code for the specified organizationId.
   *
   * @param inOrganizationId the ID of the organization to remove
   */
  public void removeOrganization(final String inOrganizationId) {
    if (StringUtils.isBlank(inOrganizationId)) {
      return;
    }
    // Removal relies on the comparator, which matches by scope and case-insensitive value, so a
    // new code object with the same scope and value finds the stored one.
    remove(new DefaultAccessCode(AccessScope.ORGANIZATION, inOrganizationId));
  }

  /**
   * Removes the organization access codes for the specified organizationIds.
   *
   * @param inOrganizationIds  the IDs of the organizations to remove
   */
  public void removeOrganizations(final Set inOrganizationIds) {
    if (inOrganizationIds == null) {
      return;
    }
    synchronized (mAccessCodes) {
      for (final Iterator iter = inOrganizationIds.iterator(); iter.hasNext();) {
        removeOrganization((String) iter.next());
      }
    }
  }

  public void setRisAccessGroupIds(final Set inRisAccessGroupIds) {
    // A null set throws NullPointerException, and existing RIS access group codes are not cleared
    // first, so this only adds.
    for (final Iterator iter = inRisAccessGroupIds.iterator(); iter.hasNext();) {
      add(new DefaultAccessCode(AccessScope.RIS_ACCESS_GROUP, String.valueOf(iter.next())));
    }
  }

  /**
   * Generates and sets the default access codes for the specified user ID.
   * @param inUserId the user ID
   */
  public void setUserId(final int inUserId) {
    add(new DefaultAccessCode(AccessScope.MANUAL_GRANT, String.valueOf(inUserId)));
    add(new DefaultAccessCode(AccessScope.SELF_SERVE, String.valueOf(inUserId)));
  }

  /**
  *
  * Builds the comparator ordering access codes by scope, then by value.
  *
  * @return The access code comparator
  */
 private Comparator getAccessCodeComparator() {
  // The TreeSet uses this comparator for equality, so two codes that differ only in letter case
  // count as duplicates and only the first is kept.
  return new Comparator() {
    public int compare(final AccessCode inAccessCode1, final AccessCode inAccessCode2) {
      int result = nullSafeCompare(inAccessCode1.getAccessScope().getDbValue(),
          inAccessCode2.getAccessScope().getDbValue());
      if (result != 0) {
        return result;
      }
      return nullSafeCompare(inAccessCode1.getAccessValue(), inAccessCode2.getAccessValue());
    }

    public int compare(final Object inObj1, final Object inObj2) {
      return compare((AccessCode) inObj1, (AccessCode) inObj2);
    }
  };
}

private int nullSafeCompare(final String inObj1, final String inObj2) {
  if (inObj1 == null) {
    if (inObj2 == null) {
      return 0;
    }
    // A null value sorts after any non-null value; when only the second is null the result is also
    // 1, so the ordering is not symmetric.
    return 1;
  }
  if (inObj2 == null) {
    return 1;
  }
  return inObj1.compareToIgnoreCase(inObj2);
}
}
