package com.syrobex.datamodels.user;

import StringUtilities.StringCheck;
import StringUtilities.ToString;

import com.syrobex.datamodels.AbstractDataModel;

import java.util.Collection;
import java.util.Comparator;

import org.apache.commons.lang.StringUtils;

/**
 * <code>BasicUser</code> objects represent the fixed information of
 * a user.
 */
public class BasicUser extends AbstractDataModel implements Actor {

  /**
   * Marks a user not yet stored; setUserId may only move a user away from this value once.
   */
  public static final int NEW_USER_ID = -1;

  // The id of the user in the database
  public int mUserId = NEW_USER_ID;

  // The name the user logs in with
  public String mUsername;

  public String mFirstName;
  public String mMiddleName;
  public String mLastName;
  public String mEmail;
  public String mTelephone1;
  public String mTelephone2;
  public String mTitle;
  public String mDepartment;
  public String mAddress;
  public String mEmployeeId;
  public String mHospitalId;
  public UserRisInformation mPrimaryRisInformation;

  /**
   * Constructs a new <code>BasicUser</code> object with the specified username.
   *
   * @param    inUserId                  the user id
   */
  public BasicUser(final int inUserId, final String inUsername) {
    mUserId = inUserId;
    // Always created so the primary RIS getters and setters never meet a null holder.
    mPrimaryRisInformation = new UserRisInformation(true);
    setUsername(inUsername);
  }

  public BasicUser (final String inUsername) {
    this(NEW_USER_ID, inUsername);
  }

  public BasicUser() {
    this(NEW_USER_ID, null);
  }

  /**
   * Not supported for basic users; always throws.
   *
   * @see com.syrobex.datamodels.AbstractDataModel#getProperties()
   */
  public Collection getProperties() {
    throw new UnsupportedOperationException("Get properties should only be called for User objects.");
  }

  /**
   * Obtains the user id of this user.
   *
   * @return    the user id
   */
  public int getUserId() {
    return mUserId;
  }

  /**
   * Obtains this user's user name.
   *
   * @return    the user's userName
   */
  public String getUsername() {
    return mUsername;
  }

  /**
   * Obtains the first name of this user.
   *
   * @return    the first name of the user
   */
  public String getFirstName() {
    return mFirstName;
  }

  /**
   * Obtains the middle name of this user.
   *
   * @return    the middle name of the user
   */
  public String getMiddleName() {
    return mMiddleName;
  }

  /**
   * Obtains the last name of this user.
   *
   * @return    the last name of the user
   */
  public String getLastName() {
    return mLastName;
  }

  /**
   * Provides the UI String for the User
   *
   * @return the UI String
   */
  public String getUiString() {
    return getUiStringHelper(getFullName(false));
  }

  /**
   * Provides the sortable UI String for the User
   *
   * @return the sortable UI String
   */
   public String getSortableUiString() {
    return getUiStringHelper(getSortableFullName(false));
  }

  /**
   * Obtains the email address of this user.
   *
   * @return    the email of this user.
   */
  public String getEmail() {
    return mEmail;
  }

  /**
   * Obtains the telephone of this user.
   *
   * @return    the telephone of this user.
   */
  public String getTelephone1() {
    return mTelephone1;
  }

  /**
   * Obtains an alternate telephone of this user.
   *
   * @return    the alternate telephone of this user.
   */
  public String getTelephone2() {
    return mTelephone2;
  }

  /**
   * Obtains the title of this user.
   *
   * @return    the title of this user.
   */
  public String getTitle() {
    return mTitle;
  }

  /**
   * Obtains the department of this user.
   *
   * @return    the department of this  user.
   */
  public String getDepartment() {
    return mDepartment;
  }

  /**
   * Obtains the address of this user.
   *
   * @return    the address of this user.
   */
  public String getAddress() {
    return mAddress;
  }

  /**
   * Obtains the primary RIS id of this user.
   *
   * @return    the primary RIS id of this user.
   * @deprecated use getPrimaryRisId().
   */
  @Deprecated
  public String getRisId() {
    return getPrimaryRisId();
  }

  /**
   * Obtains the primary RIS id of this user.
   *
   * @return    the primary RIS id of this user.
   */
  public String getPrimaryRisId() {
    return mPrimaryRisInformation.getRisId();
  }

  /**
   * Obtains the primary RIS Access Group name of this user.
   *
   * @return    the primary RIS Access Group name of this user.
   * @deprecated use getPrimaryRisAccessGroupName().
   */
  @Deprecated
  public String getAutoLinkId() {
    return getPrimaryRisAccessGroupName();
  }

  /**
   * Obtains the primary RIS.
   *
   * @return    the primary RIS Domain name.
   */
  public String getPrimaryRisDomain() {
    return mPrimaryRisInformation.getRisDomain();
  }

  /**
   * Obtains the primary RIS Access Group name of this user.
   *
   * @return    the primary RIS Access Group name of this user.
   * @see #getPrimaryRisAccessGroupName()
   */
  public String getRisAccessGroup() {
    return getPrimaryRisAccessGroupName();
  }

  /**
   * Obtains the primary RIS Access Group name (RisAutoLinkId) of this user.
   *
   * @return    the primary RIS Access Group name (RisAutoLinkId) of this user.
   * @deprecated use getPrimaryRisAccessGroupName() instead.
   */
  @Deprecated
  public String getRisAccessGroupName() {
    return getPrimaryRisAccessGroupName();
  }

  /**
   * Obtains the primary RIS Access Group name of this user.
   *
   * @return    the primary RIS Access Group name of this user.
   */
  public String getPrimaryRisAccessGroupName() {
    return mPrimaryRisInformation.getRisAccessGroupName();
  }

  /**
   * Obtains the employee id of this user.
   *
   * @return    the employee id of this user.
   */
  public String getEmployeeId() {
    return mEmployeeId;
  }

  /**
   * Obtains the hospital id of this user.
   *
   * @return    the hospital id of this user.
   */
  public String getHospitalId() {
    return mHospitalId;
  }

  /**
   * Check to see if the user is new
   * @return <code>true</code> if no user id has been assigned yet
   */
  public boolean isNew() {
    return this.getUserId() == NEW_USER_ID;
  }

  /**
   * Sets user id of this Basic User. Can only set user ID if it is not already set.
   *
   * @param    inId                        the new user id
   */
  public void setUserId(final int inId) {
    // The user id is write-once: after a real id is set, further calls throw.
    if (mUserId != NEW_USER_ID) {
      throw new IllegalStateException("user id is already set");
    }
    if (inId < 0) {
      throw new IllegalArgumentException("invalid user id: " + inId);
    }
    mUserId = inId;
  }

  /**
   * Sets the user name of this Basic User.
   *
   * @param    inNewUserName               the new user name
   */
  public void setUsername(String inNewUserName) {
    // The username is write-once; it is trimmed before storing, and a null leaves it settable
    // again later.
    if (mUsername != null) {
      throw new IllegalStateException("username is already set");
    }
    if (inNewUserName != null) {
      inNewUserName = inNewUserName.trim();
    }
    mUsername = inNewUserName;
  }

  /**
   * Sets the first name of this user.
   *
   * @param    inNewFirstName             the new first name.
   */
  public void setFirstName(final String inNewFirstName) {
    mFirstName = inNewFirstName;
  }

  /**
   * Sets the middle name of this user.
   *
   * @param    inNewMiddleName             the new middle name.
   */
  public void setMiddleName(final String inNewMiddleName) {
    mMiddleName = inNewMiddleName;
  }

  /**
   * Sets the last name of this user.
   *
   * @param    inNewLastName             the new last name.
   */
  public void setLastName(final String inNewLastName) {
    mLastName = inNewLastName;
  }

  /**
   * Sets the email of this  user.
   *
   * @param    inNewEmail             the new email.
   */
  public void setEmail(final String inNewEmail) {
    mEmail = inNewEmail;
  }

  /**
   * Sets the telephone of this  user.
   *
   * @param    inTelephone  the new telephone.
   */
  public void setTelephone1(final String inTelephone) {
    mTelephone1 = inTelephone;
  }

  /**
   * Sets an alternate telephone of this user.
   *
   * @param    inTelephone  the new alternate telephone.
   */
  public void setTelephone2(final String inTelephone) {
    mTelephone2 = inTelephone;
  }

  /**
   * Sets the title of this user.
   *
   * @param    inNewTitle  the new title.
   */
  public void setTitle(final String inNewTitle) {
    mTitle = inNewTitle;
  }

  /**
   * Sets the department of this user.
   *
   * @param    inNewDepartment  the department.
   */
  public void setDepartment(final String inNewDepartment) {
    mDepartment = inNewDepartment;
  }

  /**
   * Sets the address of this user.
   *
   * @param    inNewAddress  the address.
   */
  public void setAddress(final String inNewAddress) {
    mAddress = inNewAddress;
  }

  /**
   * Sets the primary RIS Id of this user.
   *
   * @param    inRisId  the primary ris id.
   * @see #setPrimaryRisId(String)
   */
  @Deprecated
  public void setRisId(final String inRisId) {
    setPrimaryRisId(inRisId);
  }

  /**
   * Sets the primary RIS Id of this user.
   *
   * @param    inPrimaryRisId  the primary ris id.
   */
  public void setPrimaryRisId(final String inPrimaryRisId) {
    mPrimaryRisInformation.setRisId(inPrimaryRisId);
  }

  public void setPrimaryRisDomain(final String inPrimaryRisDomain) {
    mPrimaryRisInformation.setRisDomain(inPrimaryRisDomain);
  }

  /**
   * Sets the primary RIS Access Group name of this user.
   *
   * @param    inAutoLinkId  the primary RIS Access Group name.
   * @deprecated use setPrimaryRisAccessGroupName(String) instead.
   */
  @Deprecated
  public void setAutoLinkId(final String inAutoLinkId) {
    setPrimaryRisAccessGroupName(inAutoLinkId);
  }

  /**
   * Sets the primary RIS Access Group name of this user.
   *
   * @param    inRisAccessGroupName  the new primary RIS Access Group name.
   * @deprecated use setPrimaryRisAccessGroupName(String) instead.
   */
  @Deprecated
  public void setRisAccessGroupName(final String inRisAccessGroupName) {
    setPrimaryRisAccessGroupName(inRisAccessGroupName);
  }

  /**
   * Sets the primary RIS Access Group name (RisAutoLinkId) of this user.
   *
   * @param    inPrimaryRisAccessGroupName  the new primary RIS Access Group name (RisAutoLinkId).
   */
  public void setPrimaryRisAccessGroupName(final String inPrimaryRisAccessGroupName) {
    mPrimaryRisInformation.setRisAccessGroupName(inPrimaryRisAccessGroupName);
  }

  /**
   * Sets the employee id of this user.
   *
   * @param    inEmployeeId  the new employee id.
   */
  public void setEmployeeId(final String inEmployeeId) {
    mEmployeeId = inEmployeeId;
  }

  /**
   * Sets the hospital id of this user.
   *
   * @param    inHospitalId  the new hospital id.
   */
  public void setHospitalId(final String inHospitalId) {
    mHospitalId = inHospitalId;
  }

  /**
   * Sets the primary RIS Access Group Id of this user.
   *
   * @param    inRisAccessGroupId   the primary RIS Access Group id.
   * @deprecated use setPrimaryRisAccessGroupId(int) instead.
   */
  @Deprecated
  public void setRisAccessGroupId(final int inRisAccessGroupId) {
    setPrimaryRisAccessGroupId(inRisAccessGroupId);
  }

  /**
   * Sets the primary RIS Access Group Id of this user.
   *
   * @param    inPrimaryRisAccessGroupId   the primary RIS Access Group id.
   */
  public void setPrimaryRisAccessGroupId(final int inPrimaryRisAccessGroupId) {
    mPrimaryRisInformation.setRisAccessGroupId(inPrimaryRisAccessGroupId);
  }

  /**
   * Obtains the primary RIS Access Group Id of this user.
   *
   * @return    the primary RIS Access Group ID of this user.
   * @deprecated use getPrimaryRisAccessGroupId() instead.
   */
  @Deprecated
  public int getRisAccessGroupId() {
    return getPrimaryRisAccessGroupId();
  }

  /**
   * Obtains the primary RIS Access Group Id of this user.
   *
   * @return    the primary RIS Access Group ID of this user.
   */
  public int getPrimaryRisAccessGroupId() {
    return mPrimaryRisInformation.getRisAccessGroupId();
  }

  private String getUiStringHelper(final String inFullName) {
    // With no name, shows the username alone, or "" if that is blank too; with a name, appends the
    // username in parentheses, for example "Ann Lee (alee)".
    if (StringUtils.isBlank(inFullName)) {
      return StringUtils.isBlank(mUsername) ? "" : mUsername;
    } else {
      return inFullName + (StringUtils.isBlank(mUsername) ? "" : " (" + mUsername + ")");
    }
  }

  /**
   * @see Object#toString()
   */
  public String toString() {
    String mapping = "" + mUserId + "/" + mUsername;
    return ToString.object(this, false, mapping);
  }

  /**
   * @param inComma include the middle name if true
   * @return the space separated full name
   */
  public String getFullName(final boolean inComma) {
    String result = "";
    if (!StringCheck.isStringEmpty(mFirstName)) {
      result += mFirstName;
    }
    if (inComma && !StringCheck.isStringEmpty(mMiddleName)) {
      result += " " + mMiddleName;
    }
    if (!StringCheck.isStringEmpty(mLastName)) {
      result += " " + mLastName;
    }
    return result.trim();
  }

  /**
   * @return the space separated full name
   */
  public String getFullName() {
    return getFullName(true);
  }

  /**
   * @param inComma include the middle name if true
   * @return the full name separated by a comma for sorting
   */
  public String getSortableFullName(final boolean inComma) {
    final StringBuffer result = new StringBuffer();

    // Grab last name
    String lastName = StringUtils.trimToEmpty(mLastName);
    result.append(lastName);

    // Grab first name
    String firstName = StringUtils.trimToEmpty(mFirstName);
    if (!StringUtils.isEmpty(firstName)) {
      if (!StringUtils.isEmpty(lastName)) {
        result.append(", ");
      }
      result.append(firstName);
    }

    // Grab middle name
    String middleName = StringUtils.trimToEmpty(mMiddleName);
    if (inComma && !StringUtils.isEmpty(middleName)) {
      if (!StringUtils.isEmpty(firstName)) {
        result.append(" ");
      } else if (!StringUtils.isEmpty(lastName)) {
        result.append(", ");
      }
      result.append(middleName);
    }

    return result.toString();
  }

  /**
   * @return the full name separated by a comma for sorting
   */
  public String getSortableFullName() {
    return getSortableFullName(true);
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(final Object inObj) {
    if (inObj == this) {
      return true;
    }
    if (!(inObj instanceof BasicUser)) {
      return false;
    }
    final BasicUser otherUser = (BasicUser) inObj;
    // A null username is equal only to another null username.
    return mUserId == otherUser.mUserId && StringUtils.equals(mUsername, otherUser.mUsername);
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  public int hashCode() {
    // Consistent with equals, since both depend only on username and user id; a null username
    // hashes as 0.
    return (mUsername == null ? 0 : mUsername.hashCode()) | mUserId;
  }

  /**
   * Orders users by their sortable UI string.
   */
  public static final class NameComparator implements Comparator {

    /**
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    public int compare(final User inUser1, final User inUser2) {
      return inUser1.getSortableUiString().compareTo(inUser2.getSortableUiString());
    }

    public int compare(final Object inObj1, final Object inObj2) {
      return compare((User) inObj1, (User) inObj2);
    }
  }

}
