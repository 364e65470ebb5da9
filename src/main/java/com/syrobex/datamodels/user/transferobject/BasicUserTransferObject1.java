/*
 * Flat copy of a BasicUser that can be turned back into one: the BasicUser constructor reads each
 * field of the source user, and readResolve rebuilds a new BasicUser from the copied values. The
 * two steps must mirror each other, so a field added to one needs adding to the other.
 */
package com.syrobex.datamodels.user.transferobject;

import com.syrobex.datamodels.user.BasicUser;

public class BasicUserTransferObject1
{
	private int mUserId;
	private String mUsername;
	private String mFirstName;
	private String mMiddleName;
	private String mLastName;
	private String mEmail;
	private String mTelephone1;
	private String mTelephone2;
	private String mTitle;
	private String mDepartment;
	private String mAddress;
	private String mRisId;
	private String mAutoLinkId;
	private int mPrimaryRisAccessGroupId;
	private String mEmployeeId;
	private String mHospitalId;

	/**
	 * Leaves every field at its default, 0 or null, and readResolve on such an object passes those
	 * defaults on to the rebuilt user.
	 */
	public BasicUserTransferObject1()
	{
		super();
	}

	public BasicUserTransferObject1(final BasicUser basicUser)
	{
		super();
		this.mUserId = basicUser.getUserId();
		this.mUsername = basicUser.getUsername();
		this.mFirstName = basicUser.getFirstName();
		this.mMiddleName = basicUser.getMiddleName();
		this.mLastName = basicUser.getLastName();
		this.mEmail = basicUser.getEmail();
		this.mTelephone1 = basicUser.getTelephone1();
		this.mTelephone2 = basicUser.getTelephone2();
		this.mTitle = basicUser.getTitle();
		this.mDepartment = basicUser.getDepartment();
		this.mAddress = basicUser.getAddress();
		this.mRisId = basicUser.getPrimaryRisId();
		// The value of getPrimaryRisAccessGroupName is kept in mAutoLinkId, and readResolve reads
		// it back from there, so the two places must stay in step.
		this.mAutoLinkId = basicUser.getPrimaryRisAccessGroupName();
		this.mEmployeeId = basicUser.getEmployeeId();
		this.mHospitalId = basicUser.getHospitalId();
		this.mPrimaryRisAccessGroupId = basicUser.getPrimaryRisAccessGroupId();
	}

	public BasicUser readResolve()
	{
		// User id and username go through the BasicUser constructor, and every other field is
		// applied afterwards with a setter.
		BasicUser user = new BasicUser(mUserId, mUsername);
		user.setFirstName(mFirstName);
		user.setMiddleName(mMiddleName);
		user.setLastName(mLastName);
		user.setEmail(mEmail);
		user.setTelephone1(mTelephone1);
		user.setTelephone2(mTelephone2);
		user.setTitle(mTitle);
		user.setDepartment(mDepartment);
		user.setAddress(mAddress);
		user.setPrimaryRisId(mRisId);
		user.setPrimaryRisAccessGroupName(mAutoLinkId);
		user.setEmployeeId(mEmployeeId);
		user.setHospitalId(mHospitalId);
		user.setPrimaryRisAccessGroupId(mPrimaryRisAccessGroupId);
		return user;
	}
}
