package com.syrobex.datamodels.worklistcommon;

import StringUtilities.StringCheck;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WorklistPersonName {
	private final String mFirstName;
	private final String mMiddleName;
	private final String mLastName;

	/**
	 * The middle name defaults to an empty string, which formats the same as a missing one.
	 */
	public WorklistPersonName(String firstName, String lastName) {
		this(firstName, "", lastName);
	}

	public WorklistPersonName(String firstName, String middleName, String lastName) {
		mFirstName = firstName;
		mMiddleName = middleName;
		mLastName = lastName;
	}

	/**
	 * Returns the first name
	 */
	public String getFirstName() {
		return mFirstName;
	}

	/**
	 * Returns the last name
	 */
	public String getLastName() {
		return mLastName;
	}

	/**
	 * Returns the middle name
	 */
	public String getMiddleName() {
		return mMiddleName;
	}

	/**
	 * Name parts are compared exactly, so "Jane" and "Jane " are different names.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mFirstName == null) ? 0 : mFirstName.hashCode());
		result = prime * result + ((mLastName == null) ? 0 : mLastName.hashCode());
		result = prime * result + ((mMiddleName == null) ? 0 : mMiddleName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WorklistPersonName other = (WorklistPersonName) obj;
		if (mFirstName == null) {
			if (other.mFirstName != null)
				return false;
		} else if (!mFirstName.equals(other.mFirstName))
			return false;
		if (mLastName == null) {
			if (other.mLastName != null)
				return false;
		} else if (!mLastName.equals(other.mLastName))
			return false;
		if (mMiddleName == null) {
			if (other.mMiddleName != null)
				return false;
		} else if (!mMiddleName.equals(other.mMiddleName))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return getFullName();
	}

	/**
	 * Returns the last name followed by first name and middle name if specified.
	 * eg Doe, Jane Mary
	 */
	public String getFullName() {
		return formatFullName(mFirstName, mMiddleName, mLastName, false);
	}

	/**
	 * Returns the last name followed by first name and middle name if specified in initial format
	 * eg Doe, Jane M
	 */
	public String getFullNameWithMiddleInitial() {
		return formatFullName(mFirstName, mMiddleName, mLastName, true);
	}
	
	public static String formatFullName(final String firstName, final String middleName, final String lastName, boolean formatWithMiddleInitial) {
		// Blank parts are dropped and the rest trimmed; for example last "Doe", first blank,
		// middle "Mary" gives "Doe, Mary".
		final String lastNameCopy = StringCheck.isStringBlank(lastName) ? "" : lastName.trim();
		final String firstNameCopy = StringCheck.isStringBlank(firstName) ? "" : firstName.trim();
		final String middleNameCopy = StringCheck.isStringBlank(middleName) ? "" : middleName.trim();
		StringBuilder fullNameBuffer = new StringBuilder();
		if (lastNameCopy.length() > 0) {
			fullNameBuffer.append(lastNameCopy).append(", ");
		}
		if (firstNameCopy.length() > 0) {
			fullNameBuffer.append(firstNameCopy);
		}
		if (middleNameCopy.length() > 0) {
			if (firstNameCopy.length() > 0) {
				fullNameBuffer.append(" ");
			}
			// With initials on, only the first character is kept, with no period.
			fullNameBuffer.append(formatWithMiddleInitial ? middleNameCopy.charAt(0) : middleNameCopy);
		}
		return fullNameBuffer.toString();
	}

	/**
	 * Creates a WorklistPersonName object from parsing a single string representing the name in the format Smith, John D
	 * 
	 * @return Creates a WorklistPersonName object from parsing a single string representing the name 
	 * 
	 */
	public static WorklistPersonName createPersonName(final String fullName) {
		// The greedy first group takes everything up to the last comma; after it, the first
		// whitespace-separated token is the first name and the rest is the middle name. A fullName
		// of null throws NullPointerException.
		final Pattern pattern = Pattern.compile("^(.*),\\s*([^\\s]*)\\s*(.*)");
		final Matcher matcher = pattern.matcher(fullName);
		if (!matcher.lookingAt()) {
			// Input with no comma becomes the first name, with an empty last name.
			return new WorklistPersonName(fullName, "");
		}
		else {
			return new WorklistPersonName(matcher.group(2).trim(), matcher.group(3).trim(), matcher.group(1).trim());
		}
	}
}
