package com.syrobex.datamodels.user;

import DateUtilities.DateUtilities;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.syrobex.datamodels.accesscontrol.AccessCode;
import com.syrobex.datamodels.accesscontrol.AccessCodeToOrgMapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * User object, inherits BasicUser which represents information that needs to be held client-side for
 * subsequent calls from the server.
 */
public class User extends BasicUser implements Privileged, ModificationTracked, Serializable
{
	private static final long serialVersionUID = 7841135673986314440L;
	
	public static final int UNDEFINED_SESSION_TIMEOUT = -1;
	public static final int DEFAULT_PASSWORD_LIFETIME = 90;
	public static final int INITIAL_GRACE_LOGINS = 5;

	public static final UserProperty[] DEMOGRAPHIC_PROPERTIES = { 
		UserProperty.FirstName, UserProperty.MiddleName, UserProperty.LastName,
		UserProperty.Email,
		UserProperty.Telephone1, UserProperty.Telephone2,
		UserProperty.Title, UserProperty.Department,
		UserProperty.Address,
		UserProperty.EmployeeId,
		UserProperty.HospitalId
	};
	
	public static final UserProperty[] PANEL_PROPERTIES = {
		UserProperty.RisId,
		UserProperty.RisAccessGroup,
	};
	
	private String mExternalId; // external identifier (e.g., LDAP identifier or external system id)
	private boolean mSyrobexUser; // is this user an Syrobex user as opposed to a customer one?
	private AccountType mAccountType = AccountType.LOCAL;
	private State mState = State.NORMAL;
	/**
	 * -1 means no timeout has been set for this user.
	 */
	private int mSessionTimeout = UNDEFINED_SESSION_TIMEOUT;
	/**
	 * Stays 0 until initialize or setDefaultPasswordLifetime sets it.
	 */
	private int mPasswordLifetime = 0;
	private Date mAccountExpiry = null;
	private int mGraceLoginsLeft = 0;
	private int mFailedLogins = 0;
	private Date mCreateTime;
	private String mCreateSource;
	private Date mModifyTime;
	private String mModifySource;
	
	// one or more passwords
	private List mPasswords = null;

	// access restrictions (e.g., organizations)
	private AccessCodeManager mAccessCodeManager = null;

	private boolean mAcceptedTerms = false;
	private boolean mDeleted = false;

	/*
	 * For these privilege objects, the instance variables will be null if they were not requested:
	 */
	private Map mPreferences = null; /* name (String) -> value (String) */
	private Set mUserPrivileges = null; // inherent privileges
	private Set mRoles = null; // Role objects
	private Set mAccessibleOrders = null; // order types the user is allowed to see

	// secondary user RIS information (RIS ids and RIS access groups)
	private List mSecondaryRisInformation = new ArrayList();
	
	// application specific extra attributes
	private Map mAttributes;

	public static final int ACCOUNT_EXPIRING_SOON_HOURS = 144;
	public static final int ACCOUNT_EXPIRING_VERY_SOON_HOURS = 18;


	public User(int userId, String username) {
		super(userId, username);
	}
	public User(String username) {
		// -1 is passed as the user id.
		this(UNDEFINED_SESSION_TIMEOUT, username);
	}
	public User() {
		this(UNDEFINED_SESSION_TIMEOUT, null);
	}
	/**
	 * Copy constructor
	 * Not a deep copy
	 * @param user the user to copy from
	 * @param username the username of the new user
	 */
	public User(User user, String username) {
		mUserId = user.mUserId;
		mUsername = username;
		mAccountType = user.mAccountType;
		mExternalId = user.mExternalId;
		mSyrobexUser = user.mSyrobexUser;
		mState = user.mState;
		mFirstName = user.mFirstName;
		mMiddleName = user.mMiddleName;
		mLastName = user.mLastName;
		mEmail = user.mEmail;
		mTelephone1 = user.mTelephone1;
		mTelephone2 = user.mTelephone2;
		mTitle = user.mTitle;
		mDepartment = user.mDepartment;
		mAddress = user.mAddress;
		mEmployeeId = user.mEmployeeId;
		mHospitalId = user.mHospitalId;

		mSessionTimeout = user.mSessionTimeout;
		mPasswordLifetime = user.mPasswordLifetime;
		mAccountExpiry = user.mAccountExpiry;
		mGraceLoginsLeft = user.mGraceLoginsLeft;
		mFailedLogins = user.mFailedLogins;
		mAcceptedTerms = user.mAcceptedTerms;
		mDeleted = user.mDeleted;
		
		mAccessCodeManager = user.mAccessCodeManager;
		mPreferences = user.mPreferences;
		mUserPrivileges = user.mUserPrivileges;
		mRoles = user.mRoles;
		mAccessibleOrders = user.mAccessibleOrders;
		mPasswords = user.mPasswords;
		mAttributes = user.mAttributes;
		mPrimaryRisInformation = user.mPrimaryRisInformation;
		mSecondaryRisInformation = user.mSecondaryRisInformation;
		mCreateTime = user.mCreateTime;
		mCreateSource = user.mCreateSource;
		mModifyTime = user.mModifyTime;
		mModifySource = user.mModifySource;
	}

	/**
	 * Initialize all fields for creating a new dummy user object
	 *
	 * @param accessCodeToOrgMapper
	 */
	public void initialize(AccessCodeToOrgMapper accessCodeToOrgMapper) {
		initPreferences();
		initPrivileges();
		initAccessCodes(accessCodeToOrgMapper);
		initPasswords();
		initAttributes();
		setDefaultPasswordLifetime(DEFAULT_PASSWORD_LIFETIME);
		setGraceLoginsLeft(INITIAL_GRACE_LOGINS);
	}
	
	/**
	 * Equality for user requires database ID, username, and isSyrobexUser to be the same.
	 * @param syrobexUser the object to compare with
	 * @return boolean
	 */
	public boolean equals(Object syrobexUser) {
		// Equality needs the id, username and Syrobex flag to all match. A null username is equal
		// only to another null username, and hashes as 0.
		if (syrobexUser == this)
			return true;
		if ( ! (syrobexUser instanceof User))
			return false;
		User user = (User)syrobexUser;
		return  mUserId == user.mUserId && 
						StringUtils.equals(mUsername, user.mUsername) && 
						mSyrobexUser == user.mSyrobexUser;
	}
	/**
	 * OR-ing the id into the username hash keeps equal users hashing the same, since both inputs
	 * are part of equals.
	 */
	public int hashCode() {
		return (mUsername == null ? 0 : mUsername.hashCode()) | mUserId;
	}
		
	public Collection getProperties() {
		return UserProperty.getProperties();
	}
	public static UserProperty[] getDemographicProperties() {
		return DEMOGRAPHIC_PROPERTIES;
	}
	public static UserProperty[] getPanelProperties() {
		return PANEL_PROPERTIES;
	}
	
	public int getId() {
		return mUserId;
	}
	public AccountType getAccountType() {
		return mAccountType;
	}
	public boolean isLocalUser() {
		return mAccountType.equals(AccountType.LOCAL);
	}
	public boolean isLdapUser() {
		return mAccountType.equals(AccountType.LDAP);
	}
	public boolean isSyrobexUser() {
		return mSyrobexUser;
	}
	/**
	 * @return Returns the externalId.
	 */
	public String getExternalId() {
		return mExternalId;
	}
	public void setExternalId(String externalId) {
		mExternalId = externalId;
	}
	public State getState() {
		return mState;
	}
	public int getSessionTimeout() {
		return mSessionTimeout;
	}
	public int getPasswordLifetime() {
		return mPasswordLifetime;
	}
	public int getGraceLoginsLeft() {
		return mGraceLoginsLeft;
	}
	/**
	 * @return number of failed login attempts since last successful login
	 * @see #setFailedLogins(int)
	 */
	public int getFailedLogins()
	{
		return mFailedLogins;
	}
	/**
	 * @deprecated replaced by {@link #getFailedLogins()}
	 */
	@Deprecated
	public int getNumberOfFailedLogins()
	{
		return getFailedLogins();
	}
	public Date getAccountExpiry() {
		return mAccountExpiry;
	}
	public boolean hasAcceptedTerms() {
		return mAcceptedTerms;
	}
	
	/**
	 * @return Modified timestamp of this user
	 */
	public Date getModifyTime()
	{
		return mModifyTime;
	}

	public String getModifySource()
	{
		return mModifySource;
	}

	public Date getCreateTime()
	{
		return mCreateTime;
	}
	public String getCreateSource()
	{
		return mCreateSource;
	}
	
	public Set getOrganizations() 
	{
		checkAccessCodes();
		return mAccessCodeManager.getOrganizations();
	}
	/**
	 * Checks if user has the passed organization as an assigned access restriction
	 *
	 * Returns false if parameter is null/blank
	 * @param organizationCode 
	 *
	 * @return true if user has given organization as an assigned access restriction
	 */
	public boolean hasOrganization(String organizationCode)
	{
		if (StringUtils.isBlank(organizationCode))
			return false;
		
		checkAccessCodes();
		return getOrganizations().contains(organizationCode);
	}
	/**
	 * Checks if user has any organization as an assigned access restriction
	 *
	 * @return true if user has any organization as an assigned access restriction
	 */
	public boolean hasOrganizationRestrictions() {
		checkAccessCodes();
		return ! getOrganizations().isEmpty();
	}
	
	/**
	 * Check if password matches given password
	 * Assumes username has already been set
	 *
	 * @param clearTextPassword clear-text password
	 *
	 * @return true if it matches the current password
	 */
	public boolean passwordMatches(String clearTextPassword) {
		// An empty list means no password can match. Only the newest password, at index 0, is
		// compared, keyed by username, so the username must be set first.
		checkPasswords();
		if(mPasswords.isEmpty())
			return false;
		else {
			return getCurrentPassword().passwordMatches(mUsername, clearTextPassword);
		}
	}

	/**
	 * @return current password of user, sorted with latest added passwords first.
	 * @throws IndexOutOfBoundsException  if no passwords currently set for user
	 */

	public Password getCurrentPassword() {
		return (Password) mPasswords.get(0);
	}
	/**
	 *
	 * @return an unmodifiable view of the current list of user passwords,
	 * sorted latest first.
	 */
	public List getPasswords() {
		checkPasswords();
		// The sort happens in place on the live list before the read-only view is returned, so
		// index 0 stays the newest.
		Collections.sort(mPasswords, Password.COMPARATOR);
		return Collections.unmodifiableList(mPasswords);
	}
	/**
	 * @return true if current or only current password of user has expired.
	 */
	public boolean isPasswordExpired() {
		checkPasswords();
		if(mPasswords.isEmpty()) return false;
		return getCurrentPassword().isExpired();
	}
	
	/**
	 * @return True if passwords initialized, false otherwise.
	 */
	public boolean arePasswordsInitialized() {
		return mPasswords != null;
	}

	/**
	 * @return expiry time of current or only current password, unless there are no passwords in which case it is 'Long.MAX_VALUE'
	 */
	public Date getCurrentPasswordExpiry() {
		checkPasswords();
		// With no passwords, the expiry is the largest representable date, so it never counts as
		// expired.
		if(mPasswords.isEmpty()) return new Date(Long.MAX_VALUE);
		return getCurrentPassword().getExpiryDate();
	}

	/**
	 * @return {@code true} if the user's password expiry is considered "expiring soon".
	 * @param howSoonHours in this many hours would the user's password be considered expiring.
	 */
	public boolean isPasswordExpiring(final int howSoonHours) {
		checkPasswords();
		// With no passwords, the password is never reported as expiring, which agrees with the
		// far-future expiry above.
		if(mPasswords.isEmpty()) return false;
		return DateUtilities.isDateExpiring(System.currentTimeMillis(), getCurrentPasswordExpiry(), howSoonHours);
	}
	
	/**
	 * The preference string is split on '_' into language, country and variant. For example, "en_US"
	 * saved by setLocale comes back as a locale with language "en" and country "US".
	 */
	public Locale getLocale() {
		String localeStr = getPreference("locale");
		if (localeStr == null) return null;
		String[] parts = localeStr.split("_", 3);
		return new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
	}
	public boolean arePreferencesInitialized() {
		return mPreferences != null;
	}
	public Map getPreferences() {
		checkPreferences();
		return Collections.unmodifiableMap(mPreferences);
	}
	public String getPreference(String name) {
		checkPreferences();
		return (String) mPreferences.get(name);
	}
	
	/**
	 * Gets the primary search field.
	 * @return the primary search field
	 */
	public String getSearchField1() {
		return getPreference("search-field-1");
	}
	/**
	 * Gets the secondary search field.
	 * @return the secondary search field
	 */
	public String getSearchField2() {
		return getPreference("search-field-2");
	}
	
	public boolean hasPrivilege(Privilege p) {
		checkPrivileges();
		return mUserPrivileges.contains(p) || hasRolePrivilege(p);
	}
	private boolean hasRolePrivilege(Privilege p) {
		checkPrivileges();
		Iterator it = mRoles.iterator();
		while (it.hasNext()) {
			Role role = (Role) it.next();
			if (role.hasPrivilege(p))
				return true;
		}
		return false;
	}
	/**
	 * Gets the set of the user's inherent privileges, that is,
	 * not the ones due to the user's roles.
	 *
	 * @result  The set of privileges
	 */
	public Set getInherentPrivileges()
	{
		checkPrivileges();
		return Collections.unmodifiableSet(mUserPrivileges);
	}
	/**
	 * Gets the set of the user's acquired privileges, that is,
	 * those due to the user's roles.
	 *
	 * @result  the set of privileges
	 */
	public Set getAcquiredPrivileges()
	{
		checkPrivileges();
		return Collections.unmodifiableSet(getRolePrivileges());
	}
	/**
	 * @return True if privileges and roles have been initialized, false otherwise.
	 */
	public boolean arePrivilegesInitialized() {
		return mUserPrivileges != null && mRoles != null;
	}
	
	/**
	 * Gets All privileges of the user.  Including Role specific privileges.
	 *
	 * @result  The complete set of privileges.
	 */
	public Set getAllPrivileges()
	{
		checkPrivileges();

		/*
		 * The user's privileges are the privileges of the user plus
		 * the privileges of the user's roles.
		 */
		HashSet privileges = new HashSet(mUserPrivileges);
		privileges.addAll(getRolePrivileges());
		return privileges;
	}

	/**
	 * Gets the set of the user's inherent privileges, that is,
	 *not the ones due to the user's roles.
	 *
	 * @result  the set of privileges
	 * @deprecated  replaced by getInherentPrivileges
	 */
	@Deprecated
	public Collection getUserPrivileges()
	{
		return getInherentPrivileges();
	}

	/**
	 * Gets the set of the user's privileges that are due to the user's roles.
	 *
	 * @result  the set of the user's privileges that are due to the user's roles.
	 */
	private Set getRolePrivileges()
	{
		checkPrivileges();

		// compute privileges due to roles
		HashSet rolePrivileges = new HashSet();
		Iterator it = mRoles.iterator();
		while (it.hasNext()) {
			Role role = (Role) it.next();
			rolePrivileges.addAll(role.getInherentPrivileges());
		}
		return rolePrivileges;
	}

	/**
	 * Gets the user's global privileges as an int bitmap.
	 *
	 * @return The user's global privileges bitmap.
	 */
	public int getUserGlobalPrivileges()
	{
		checkPrivileges();
		// The bitmap covers inherent privileges only, not those gained through roles.
		return PrivilegeSet.getInstance().getGlobalPrivilegeBitmap(mUserPrivileges);
	}
	
	/**
	 * Gets the user's image privileges as an int bitmap.
	 *
	 * @return The user's image privileges bitmap.
	 */
	public int getUserImagePrivileges()
	{
		checkPrivileges();
		return PrivilegeSet.getInstance().getImagePrivilegeBitmap(mUserPrivileges);
	}
	/**
	 * Gets the user's report privileges as an int bitmap.
	 *
	 * @return The user's report privileges bitmap.
	 */
	public int getUserReportPrivileges()
	{
		checkPrivileges();
		return PrivilegeSet.getInstance().getReportPrivilegeBitmap(mUserPrivileges);
	}

	public Set getAccessibleOrders()
	{
		checkAccessibleOrders();
		// A copy is returned, so callers cannot change the stored set.
		return new HashSet(mAccessibleOrders);
	}
	public boolean isOrderAccessible(String orderType)
	{
		checkAccessibleOrders();
		return mAccessibleOrders.contains(orderType);
	}
	
	/**
	 * Get all the user's RIS access group ids. A user may have access to multiple RIS access groups.
	 * This method combines all RIS access group ids from the user primary and secondary risInformations 
	 * objects.  
	 * @return Set of RIS access group ids.
	 */
	public Set getAllRisAccessGroupIds() {
		// -1 entries are skipped, so the set only holds real group ids. Duplicates across the
		// primary and secondary entries collapse into one.
		Set accessGroupIds = new HashSet();
		if (getPrimaryRisAccessGroupId() != -1)
			accessGroupIds.add(getPrimaryRisAccessGroupId());
        if (getSecondaryRisInformation() != null)
	        for (Iterator iter = getSecondaryRisInformation().iterator(); iter.hasNext();) {
				UserRisInformation userRisInformation = (UserRisInformation) iter.next();
				if (userRisInformation.getRisAccessGroupId() != -1)
					accessGroupIds.add(userRisInformation.getRisAccessGroupId());
			}
		return accessGroupIds;
	}
	
	/**
	 * Initializes the attributes map
	 */
	public void initAttributes() {
		mAttributes = new HashMap();
	}
	public boolean areAttributesInitialized() {
	    return mAttributes != null;
	}
	/**
	 * The live map is returned, so callers can change the attributes directly.
	 */
	public Map getAttributes() {
	    checkAttributes();
	    return mAttributes;
	}
	public Object getAttribute(String name) {
	    checkAttributes();
	    return mAttributes.get(name);
	}
	/**
	 * The clear runs before putAll, so a null map leaves the attributes empty and then throws.
	 * Passing the attributes' own map empties it.
	 */
	public void setAttributes(Map attributes) {
	    checkAttributes();
	    mAttributes.clear();
	    mAttributes.putAll(attributes);
	}

/**
 * Sets an attribute on this user
 *
 * @param name
 * @param value null values are not stored (see {@link #removeAttribute(String)}
 */
	public void setAttribute(String name, Object value) {
	    // A null value is ignored, not removed, so an existing value stays in place.
	    checkAttributes();
		if(value != null) mAttributes.put(name, value);
	}

	public void removeAttribute(String name) {
	    checkAttributes();
	    mAttributes.remove(name);
	}

	public boolean hasAttribute(String name) {
	    checkAttributes();
	    return mAttributes.containsKey(name);
	}

	// Normal state is a non-disabled state
	public boolean isNormal() {
		return mState == State.NORMAL;
	}
	// Disabled state #1: pending
	public boolean isPending() {
		return mState == State.PENDING;
	}
	// Disabled state #2: locked
	public boolean isLocked() {
		return mState == State.LOCKED;
	}
	// Deleted users are conceptually "purged" from the server.
	public boolean isDeleted() {
		return mDeleted;
	}
	// Expiry
	public boolean isExpired() {
		// Without an expiry date the account never expires. The date must be strictly in the past.
		return mAccountExpiry != null && (new Date()).after(mAccountExpiry);
	}
	// NOTE: User "validity" does not depend on isPending
	public boolean isValid() {
		return isNormal() && ! isExpired() && ! isDeleted();
	}
	
	public Collection getRoles() {
		checkPrivileges();
		return new HashSet(mRoles);
	}
	public Collection getRoleNames() {
		checkPrivileges();
		Collection roleNames = new ArrayList();
		Iterator it = mRoles.iterator();
		while (it.hasNext()) {
			Role role = (Role) it.next();
			roleNames.add(role.getRoleName());
		}
		return roleNames;
	}
	/**
	 * @deprecated Use hasRole(Role)
	 */
	@Deprecated
	public boolean hasRole(String roleStr) {
		checkPrivileges();
		Iterator it = mRoles.iterator();
		while (it.hasNext()) {
			Role role = (Role) it.next();
			if (role.getRoleName().equals(roleStr))
				return true;
		}
		return false;
	}
	/**
	 * @param role
	 * @return true if the user has the given role, false otherwise
	 */
	public boolean hasRole(Role role) {
		checkPrivileges();
		return mRoles.contains(role);
	}
	
	public void setAccountType(AccountType type) {
		mAccountType = type;
	}
	/**
	 * Only local accounts may be flagged as Syrobex users. Changing the account type afterwards
	 * is not checked.
	 */
	public void setSyrobexUser(boolean flag) {
		if (flag) {
			if ( ! mAccountType.equals(AccountType.LOCAL))
				throw new IllegalStateException("Cannot set syrobexUser true: accountType != local");
		}
		mSyrobexUser = flag;
	}

	public void setState(State state) {
		mState = state;
	}
	/**
	 * Only a normal, non-deleted user can be locked. A pending or already locked user returns
	 * false.
	 */
	public boolean lock() {
		if (isNormal() && !isDeleted()) {
			setState(State.LOCKED);
			return true;
		}
		return false;
	}
	public boolean unlock() {
		if (isLocked() && !isDeleted()) {
			setState(State.NORMAL);
			return true;
		}
		return false;
	}
	
	public boolean delete() {
		if (!isDeleted()) {
			setDeleted(true);
			return true;
		}
		return false; // already deleted
	}
	/**
	 * A deleted user that is still pending stays deleted.
	 */
	public boolean undelete() {
		if (isDeleted() && ! isPending()) {
			setDeleted(false);
			return true;
		}
		return false; // was not deleted, or is still pending
	}
	public void setSessionTimeout(int sessionTimeout) {
		mSessionTimeout = sessionTimeout;
	}
	
	public void setGraceLoginsLeft(int graceLogins) {
		mGraceLoginsLeft = graceLogins;
	}

	/**
	 * The count is clamped at 0, so repeated calls never go negative. At 0 the method keeps
	 * returning 0.
	 */
	public int decrementGraceLoginsLeft() {
		mGraceLoginsLeft -= 1;
		if ( mGraceLoginsLeft < 0 ) {
			mGraceLoginsLeft = 0;
		}
		return mGraceLoginsLeft;
	}

	/**
	 * @param l number of failed logins since this user last logged in successfully
	 */
	public void setFailedLogins(int l)
	{
		mFailedLogins = l;
	}

	/**
	 *@deprecated use {@link #setFailedLogins(int)} instead
	 */
	@Deprecated
	public void setNumberOfFailedLogins(int l) { setFailedLogins(l); }

	public void setDeleted(boolean deleted) {
		mDeleted = deleted;
	}
	/**
	 * Increment the "consecutive failed login attempts" counter
	 */
	public void incrementFailedLogins() {
		mFailedLogins += 1;
	}
	public void setAcceptedTerms(boolean f) {
		mAcceptedTerms = f;
	}
	
	/**
	 * Sets a modified timestamp for this user.
	 * @param date the modification timestamp
	 */
	public void setModifyTime(Date date)
	{
		mModifyTime = date;
	}
	public void setModifySource(String modifySource)
	{
		mModifySource = modifySource;
	}

	public void setCreateTime(Date createTime)
	{
		mCreateTime = createTime;
	}
	public void setCreateSource(String createSource)
	{
		mCreateSource = createSource;
	}
	
	/**
	 * Initialize and set organizations
	 * @param orgCodeCollection organization codes
	 */
	public void setOrganizations(Collection orgCodeCollection)
	{
		checkAccessCodes();
		mAccessCodeManager.setOrganizations(orgCodeCollection);
	}
	
	/**
	 * Adds an organization as an access restriction on this user
	 *
	 * Doesn't add if parameter is null/blank
	 * @param organizationCode 
	 * @see AccessCodeManager#addOrganization(String)
	 */
	public void addOrganization(String organizationCode)
	{
		if (StringUtils.isBlank(organizationCode))
			return;
		
		checkAccessCodes();
		mAccessCodeManager.addOrganization(organizationCode);
	}
	/**
	 * Removes an access restriction organization from this user
	 *
	 * Doesn't remove if parameter is null/blank
	 * @param organizationCode 
	 * @see AccessCodeManager#removeOrganization(String)
	 */
	public void removeOrganization(String organizationCode)
	{
		if (StringUtils.isBlank(organizationCode))
			return;
		
		checkAccessCodes();
		mAccessCodeManager.removeOrganization(organizationCode);
	}

	/**
	 * Initialize this user's access code manager
	 * @param accessCodeToOrgMapper
	 */
	public void initAccessCodes(AccessCodeToOrgMapper accessCodeToOrgMapper)
	{
		mAccessCodeManager = new AccessCodeManager(accessCodeToOrgMapper);
	}
	
	/**
	 * Change the access code-to-org mapper, keeping the previous access codes
	 * @param accessCodeToOrgMapper
	 */
	public void updateAccessCodeToOrgMapper(AccessCodeToOrgMapper accessCodeToOrgMapper)
	{
		// The old codes are copied before the manager is replaced, then re-added under the new
		// mapper. If there was no manager before, the new one starts empty.
		Set prevAccessCodes = new HashSet();
		if(mAccessCodeManager != null) prevAccessCodes.addAll(mAccessCodeManager.getAccessCodes());
		mAccessCodeManager = new AccessCodeManager(accessCodeToOrgMapper);
		mAccessCodeManager.addAll(prevAccessCodes);
	}
	
	
	/**
	 * The method initializes the preferences field.
	 */
	public void initPreferences() {
		mPreferences = new HashMap();
	}
	/**
	 * The method sets a user preference value.  If the value is null then
	 * the preference will be removed from the list of preferences.
	 * @param name preference name
	 * @param value preference value (String)
	 */
	public void setPreference(String name, String value) {
		checkPreferences();
		
		if (value == null)
			mPreferences.remove(name);
		else
			mPreferences.put(name, value);
	}
	/**
	 * The method sets the preferences of a user.
	 * @param preferences preferences map
	 */
	public void setPreferences(Map preferences) {
		checkPreferences();
		mPreferences.clear();
		mPreferences.putAll(preferences);
	}
	/**
	 * The method sets the locale preference for a user.
	 * Note: If the locale passed is null then it will remove the locale preference.
	 * @param locale The locale to set for the user
	 */
	public void setLocale(Locale locale) {
		String localeStr = null;
		if (locale != null)
			localeStr = locale.toString();
		setPreference("locale", localeStr);
	}
	
	/**
	 * The method sets the homepage preference for a user.
	 * @param value
	 */
	public void setHomePage(String value) {
		setPreference("homepage", value);
	}
	
	/**
	 * Set a new account expiry date
	 * @param expiry Expiry - can be null to unset expiry date.
	 */
	public void setAccountExpiry(Date expiry) {
		mAccountExpiry = expiry;
	}
	
	/**
	 * Set new default life time.
	 * @param lifetime the default password lifetime
	 */
	public void setDefaultPasswordLifetime(int lifetime) {
		mPasswordLifetime = lifetime;
	}

	/**
	 * Initialises the password list to an empty list.
	 */
	public void initPasswords() {
		mPasswords = new ArrayList();
	}
	/**
	 * Adds a new password and re-sorts the password list.
	 * @param password  the password to add
	 */
	public void addPassword(Password password) {
		checkPasswords();
		mPasswords.add(password);
		Collections.sort(mPasswords, Password.COMPARATOR);
	}
	/**
	 * Utility method that wraps a plaintext password to an encrypted one
	 * with this user's username and current default lifetime
	 * @param password
	 */
	public void addPassword(String password) {
		checkPasswords();
		addPassword(new Password(mUsername, password, mPasswordLifetime));
		setGraceLoginsLeft(INITIAL_GRACE_LOGINS);
	}

	/**
	 * Sets the lifetime of the current password so it differs from the
	 * default life time. @see setDefaultPasswordLifetime().
	 * Has no effect if there's no current password.
	 * @param lifetime
	 */
	public void setCurrentPasswordLifetime(int lifetime) {
		checkPasswords();
		if(mPasswords.isEmpty()) return;
		getCurrentPassword().setLifetime(lifetime);
	}

	/**
	 * Initializes the privileges class variables to new, empty collections.
	 */
	public void initPrivileges() {
		mUserPrivileges = new HashSet();
		mRoles = new HashSet();
	}
	/**
	 * Adding a role strips that role's privileges from the inherent set, so a privilege is never
	 * held both inherently and through a role. Removing the role later does not give them back.
	 */
	public void addRole(Role role) {
		checkPrivileges();
		mRoles.add(role);
		
		/* 
		 * Privileges granted by the added role are removed
		 * from the inherent privileges.
		 */
		Iterator it = role.getInherentPrivileges().iterator();
		while (it.hasNext())
			mUserPrivileges.remove(it.next());
	}
	public void removeRole(Role role) {
		checkPrivileges();
		mRoles.remove(role);
	}
	/**
	 * Each role goes through addRole, which also removes the role's privileges from the inherent
	 * set. The inherent privileges are not cleared here.
	 */
	public void setRoles(Collection roles) {
		checkPrivileges();
		mRoles.clear();
		for (Iterator it = roles.iterator(); it.hasNext(); )
			addRole((Role) it.next());
	}

	public void addPrivilege(Privilege priv) {
		checkPrivileges();
		if (priv == null)
			throw new NullPointerException("null passed to User.addPrivilege()");
		
		/* 
		 * If the user has a role that has the privilege, then we don't
		 * want to add the privilege to the inherent privileges.
		 */
		if (getRolePrivileges().contains(priv))
			return;
		mUserPrivileges.add(priv);
	}
	public void removePrivilege(Privilege priv) {
		checkPrivileges();
		mUserPrivileges.remove(priv);
	}
	public void resetPrivileges() {
		checkPrivileges();
		mUserPrivileges.clear();
	}
	/**
	 * Each privilege goes through addPrivilege, so any privilege covered by a current role is
	 * dropped. A null element throws NullPointerException part-way, after the set has already been
	 * cleared.
	 */
	public void setPrivileges(Collection privileges) {
		checkPrivileges();
		mUserPrivileges.clear();
		for (Iterator it = privileges.iterator(); it.hasNext(); ) {
			Privilege p = (Privilege) it.next();
			addPrivilege(p);
		}
	}
	/**
	 * This replaces any earlier set with a copy of the collection. A null collection throws
	 * NullPointerException.
	 */
	public void setAccessibleOrders(Collection orders) {
		/* No check here: this call initializes the accessible orders */
		mAccessibleOrders = new HashSet(orders);
	}

	/**
	 * Checks if a user is under-populated.
	 * The user is under-populated if the access codes, privileges, preferences or password
	 * have not been initialized.
	 *
	 * @return  true if a user is under-populated.
	 */
	public boolean isBasicUser()
	{
		return (mAccessCodeManager == null ||
			mUserPrivileges == null ||
			mRoles == null ||
			mPreferences == null ||
			mPasswords == null);
	}
	private void checkAccessCodes() {
		if (mAccessCodeManager == null)
			throw new IllegalStateException("user's access restrictions are not initialized");
	}
	
	private void checkPrivileges() {
		if (mUserPrivileges == null || mRoles == null)
			throw new IllegalStateException("user privileges and/or roles not loaded yet");
	}
	private void checkPreferences() {
		if (mPreferences == null)
			throw new IllegalStateException("user preferences not loaded yet");
	}
	private void checkAccessibleOrders() {
		if (mAccessibleOrders == null)
			throw new IllegalStateException("set of accessible orders not loaded yet");
	}
	private void checkPasswords() {
		if (mPasswords == null)
			throw new IllegalStateException("list of user's passwords not loaded yet");
	}

	private void checkAttributes() {
	    if(mAttributes == null)
		    throw new IllegalStateException("user attributes not loaded yet");
	}
	
	/**
	 * This and dumpstr read the privilege sets without a check, so an unloaded user throws
	 * NullPointerException.
	 */
	public String dumpPrivileges() {
		StringBuffer sb = new StringBuffer();
		sb.append("username: ").append(mUsername).append(" (id ").append(mUserId).append(")\n");
		sb.append("  user privileges = ").append(mUserPrivileges).append("\n");
		sb.append("  user roles = ").append(mRoles).append("\n");
		for (Iterator it = mRoles.iterator(); it.hasNext(); ) {
			Role role = (Role) it.next();
			sb.append("    role ").append(role).append(" privileges = ").append(role.getInherentPrivileges()).append("\n");
		}
		return sb.toString();
	}

	public String dumpstr()
	{
		StringBuffer buf = new StringBuffer();
		buf.append(toString() + ":\n");
		buf.append("  mUserName=" + mUsername + "\n");
		buf.append("  mFirstName=" + mFirstName + "\n");
		buf.append("  mLastName=" + mLastName + "\n");
		buf.append("  mAddress=" + mAddress + "\n");
		buf.append("  mTelephone1=" + mTelephone1 + "\n");
		buf.append("  mTelephone2=" + mTelephone2 + "\n");
		buf.append("  mState=" + mState + "\n");
		buf.append("  inherent privileges:\n");
		
		for (Iterator it = mUserPrivileges.iterator(); it.hasNext(); )
			buf.append("    " + it.next() + "\n");
		
		buf.append("  User roles:\n");
		for (Iterator it = mRoles.iterator(); it.hasNext(); ) {
			Role role = (Role) it.next();
			buf.append("    " + role + "\n");
		}
		
		buf.append("  acquired privileges:\n");
		for (Iterator it = getAcquiredPrivileges().iterator(); it.hasNext(); )
			buf.append("    " + it.next() + "\n");
		
		buf.append("  all privileges:\n");
		for (Iterator it = getAllPrivileges().iterator(); it.hasNext(); )
			buf.append("    " + it.next() + "\n");
		
		buf.append("  mPreferences=" + mPreferences + "\n");
		buf.append("  mAccountExpirationDate=" + mAccountExpiry + "\n");
		buf.append("  mPasswordLifetime=" + mPasswordLifetime + "\n");
		buf.append("  mAddress=" + mAddress + "\n");
		buf.append("  mEmail=" + mEmail + "\n");
		
		return buf.toString();
	}
	
	@Deprecated
	public boolean isAccountExpiring()
	{
		return User.isAccountExpiring(mAccountExpiry);
	}
	
	@Deprecated
	public static boolean isAccountExpiring(Date date) {
		return User.isAccountExpiring(date, ACCOUNT_EXPIRING_SOON_HOURS);
	}
	
	@Deprecated
	public boolean isAccountExpiringVerySoon()
	{
		return User.isAccountExpiringVerySoon(mAccountExpiry);
	}
	
	/**
	 * Whether or not the passed-in date is expiring very soon
	 * @param date
	 * @return boolean true if expiring very soon, false otherwise
	 */
	@Deprecated
	public static boolean isAccountExpiringVerySoon(Date date)
	{		
    	return isAccountExpiring(date, ACCOUNT_EXPIRING_VERY_SOON_HOURS);
	}
	
	
	/**
	 * Check if the configured date is currently in the account expiring period.
	 * @param date The expiry date from configuration
	 * @param howSoonHours Is it considered to be an expiring soon date.
	 * @return true if the date is within its expiring period, false otherwise
	 */
	public static boolean isAccountExpiring(final Date date, final int howSoonHours) {
		return DateUtilities.isDateExpiring(System.currentTimeMillis(), date, howSoonHours);
	}

	/**
	 * Is the user account about to expire in howSoonHours hours
	 * @param howSoonHours Is it considered to be an expiring soon date.
	 * @return true if the account is about to expire, false otherwise
	 */
	public boolean isAccountExpiring(final int howSoonHours) {
		return isAccountExpiring(mAccountExpiry, howSoonHours);
	}
	
	/**
	 * Returns the amount of hours before expirationDate
	 * @param  expirationDate the date/time of expiration
	 * @return the amount of hours before expirationDate
	 */
	public static long getAccountExpiryInHours(final Date expirationDate)
	{
		long expiryInHours = DateUtilities.getExpirationDateInHours(System.currentTimeMillis(), expirationDate);
		
		return expiryInHours;
	}
	
	/**
	 * Gets the BasicUser object representing minimal information about this user.
	 * @return  The BasicUser object representing minimal information about this user.
	 */
	public BasicUser extractBasicUser()
	{
		BasicUser basicUser = new BasicUser(mUserId, mUsername);
		basicUser.setFirstName(mFirstName);
		basicUser.setMiddleName(mMiddleName);
		basicUser.setLastName(mLastName);
		basicUser.setEmail(mEmail);
		basicUser.setTelephone1(mTelephone1);
		basicUser.setTelephone2(mTelephone2);
		basicUser.setTitle(mTitle);
		basicUser.setDepartment(mDepartment);
		basicUser.setAddress(mAddress);
		// This requires the primary RIS information to be set, or it throws NullPointerException.
		basicUser.setPrimaryRisId(mPrimaryRisInformation.getRisId());
		basicUser.setPrimaryRisAccessGroupName(mPrimaryRisInformation.getRisAccessGroupName());
		basicUser.setPrimaryRisAccessGroupId(mPrimaryRisInformation.getRisAccessGroupId());
		basicUser.setEmployeeId(mEmployeeId);
		basicUser.setHospitalId(mHospitalId);

		return basicUser;
	}
	
	public AccessCodeManager getAccessCodeManager()
	{
		return mAccessCodeManager;
	}
	/**
	 * -1 marks an unset RIS access group id or user id. The manager is only updated for set
	 * values, so earlier values stay in place otherwise. This requires the access codes to be
	 * initialized, or it throws NullPointerException.
	 */
	public void setExtraAccessCodes() {
		/*
		 * The access code manager gets all RIS access group ids,
		 * including the primary one.
		 */
		if (getPrimaryRisAccessGroupId() != -1)
			mAccessCodeManager.setRisAccessGroupIds(getAllRisAccessGroupIds());
		if (getUserId() != -1)
			mAccessCodeManager.setUserId(getUserId());
	}
	
	/**
	 * Gets all the AccessCode objects of the user.
	 *
	 * @return	a set of the AccessCodes of the user.
	 */
	public Set getAccessCodes()
	{
		checkAccessCodes();
		return mAccessCodeManager.getAccessCodes();
	}

	/**
	 * @return True if access codes have been initialized, false otherwise
	 */
	public boolean areAccessCodesInitialized() {
		return mAccessCodeManager != null;
	}
	
	/**
	 * Returns all access codes filtered according to the following rules:
	 *  <ul>
	 *     <li>Codes that are not organization-based are filtered out when the user doesn't have the 'Study Access Restriction' privilege</li>
	 *     <li>Organization-based codes are filtered out if includeOrgBased is set to false</li>
	 *  </ul>
	 *
	 * @return a Set of AccessCodes
	 * 
	 * @see AccessScope#isOrgBased()
	 * @see AccessCodeManager#getAccessCodes()
	 */
	public Set getFilteredAccessCodes(boolean includeOrgBased)
	{
		// The result is a new copy, so the removals below never touch the manager's own set.
		Set accessCodes = new HashSet();
		
		accessCodes.addAll(getAccessCodes());
				
		/* Only users having the 'Study Access Restriction' privilege keep the codes that are not organization-based */
		if(!hasPrivilege(PrivilegeSet.STUDY_ACCESS_RESTRICTIONS))
		{
			for(Iterator it = accessCodes.iterator() ; it.hasNext() ; )
			{
				AccessCode code = (AccessCode)it.next();
				
				if(!code.getAccessScope().isOrgBased())
				{
					it.remove();
				}
			}
		}
		
		/* Some places we don't want to include the organization-linked access codes, so we remove them here */
		if (!includeOrgBased)
		{
			for(Iterator it = accessCodes.iterator() ; it.hasNext() ; )
			{
				AccessCode code = (AccessCode)it.next();
				
				if(code.getAccessScope().isOrgBased())
				{
					it.remove();
				}
			}
		}
		
		return accessCodes;
	}
	

	
	/************************************************************
	 *							CIS								 *
	 ************************************************************/

	/**
	 * Gets the primary UserRisInformation object.
	 * @return primary UserRisInformation
	 */
	public UserRisInformation getPrimaryRisInformation() 
	{
		return mPrimaryRisInformation;
	}

	/**
 	 * Gets the List of all secondary UserRisInformation objects.
	 * @return secondary UserRisInformation
	 */
	public List getSecondaryRisInformation() 
	{
		return mSecondaryRisInformation;
	}
	
	/**
	 * Gets all the user's UserRisInformation both primary and secondary.
	 * @return the ris information.
	 */
	public List getAllRisInformation() 
	{
		List allRisInformation = Lists.newArrayList();
		allRisInformation.add(mPrimaryRisInformation);
		allRisInformation.addAll(getSecondaryRisInformation());
		return allRisInformation;
	}

	/**
	 * The LinkedHashSet drops duplicate entries, using their equals, while keeping the first-seen
	 * order. For example, [A, B, A] becomes [A, B]. The caller's list is copied, not kept.
	 */
	public void setSecondaryRisInformation(List secondaryRisInformation) 
	{
		//eliminate duplicate userRisInformation objects
		LinkedHashSet linkedHSet = new LinkedHashSet(secondaryRisInformation);
		mSecondaryRisInformation = new ArrayList(linkedHSet); 
	}
	
	/**
	 * Sets the user ris information, including primary status and secondary groups.
	 * 
	 *  NOTE: removes the primary entry from the passed list, which then becomes the secondary list.
	 *  
	 * @param userRisInformation list of userRisInformation ris Information.
	 */
	public void setUserRisInformation(List userRisInformation) 
	{
		if (userRisInformation.size() == 0) 
		{
			mPrimaryRisInformation = new UserRisInformation(true);  // new default user ris information
		}
		else if (userRisInformation.size() > 0) 
		{
			mPrimaryRisInformation = (UserRisInformation) userRisInformation.get(0);
			userRisInformation.remove(0);
		}
		
		mSecondaryRisInformation = userRisInformation; 
	}

	/**
	 * Returns all the risIds associated to the user.
	 * @return set of ris ids.
	 * 
	 * @see #getAllRisInformation()
	 */
	public Set getAllRisIds() 
	{
		Set allRisIds = Sets.newHashSet();
		Iterator risInformationIter = getAllRisInformation().iterator();
		
		while(risInformationIter.hasNext())
		{
			UserRisInformation userRisInfo = (UserRisInformation)risInformationIter.next();
			
			String risId = userRisInfo.getRisId();
			
			// Blank RIS ids are skipped. Duplicates across entries collapse into one.
			if(!StringUtils.isBlank(risId))
			{
				allRisIds.add(risId);
			}
		}
		
		return allRisIds;
	}
}
