/*
 * Immutable holder of a username, password, domain and department id, set once in the constructor
 * and read through getters.
 */
package com.syrobex.lib.mmodal;

public final class SiteCredential
{
	private final String mUsername;
	private final String mPassword;
	private final String mDepartmentId;
	private final String mDomain;

	/**
	 * Domain comes before department id here, which is not the order of the fields or of toString.
	 * Both are Strings, so swapping them still compiles.
	 */
	public SiteCredential(final String username, final String password, final String domain, final String departmentId)
	{
		mUsername = username;
		mPassword = password;
		mDomain = domain;
		mDepartmentId = departmentId;
	}

	@Override
	public String toString()
	{
		return "SiteCredential [mUsername=" + mUsername + ", mPassword=" + mPassword
			+ ", mDepartmentId=" + mDepartmentId + ", mDomain=" + mDomain + "]";
	}
	public String getUsername()
	{
		return mUsername;
	}

	public String getPassword()
	{
		return mPassword;
	}

	public String getDepartmentId()
	{
		return mDepartmentId;
	}

	public String getDomain()
	{
		return mDomain;
	}
}
