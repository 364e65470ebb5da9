package com.syrobex.worklist.integration;

import java.util.Set;

/**
 * Interface for the current user as needed by the worklist component.
 *
 */
public interface WorklistDataServiceUser {
	/**
	 * Implementations hand the worklist component the user's identity, contact details and
	 * organizations.
	 */
	public String getUsername();

	public String getRisId();

	public String getPassword();

	public String getFirstName();

	public String getLastName();

	public String getTelephone1();

	public String getTelephone2();

	/**
	 * Raw set; element type is not fixed by this interface.
	 */
	public Set getOrganizations();
}
