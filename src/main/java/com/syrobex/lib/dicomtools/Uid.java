package com.syrobex.lib.dicomtools;

import StringUtilities.StringCheck;
import StringUtilities.StringSplit;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class Uid {

	public static final int UID_MAX_LENGTH = 64;

	public static final String IMS_UID_ROOT = "1.2.840.114202";
	public static final String STUDY_UID_ALGORITHM_CODE = "1";
	public static final String RANDOM_UID_ALGORITHM_CODE = "2";
	public static final String STUDY_AND_TIME_UID_ALGORITHM_CODE = "3";
	public static final String STUDY_UID_MD5_ALGORITHM_CODE = "4";
	public static final String CONSTANT_UID_ALGORITHM_CODE = "5";
	public static final String SOP_UID_MD5_ALGORITHM_CODE = "6";
	public static final String STUDY_AND_SERIES_UID_ALGORITHM_CODE = "7";
	public static final String JAVA_DICOM_DIR_BUILDER_IMPLEMENTATION_CLASS_UID = IMS_UID_ROOT + ".5.1";
	public static final String JAVA_DICOM_FILE_IMPLEMENTATION_CLASS_UID = IMS_UID_ROOT + ".5.2";
	public static final String IMS_IMPLEMENTATION_CLASS_UID_PRE_BZ19418 = IMS_UID_ROOT + ".5.3";
	public static final String IMS_IMPLEMENTATION_CLASS_UID = IMS_IMPLEMENTATION_CLASS_UID_PRE_BZ19418 + ".1";

	/**
	 * Returns a string representing a fake but valid study instance UID
	 * 
	 * @return stringrep of a fake but valid study instance UID
	 */
	public static String getTestStuInstanceUid() {
		// Empty patient and time still give a valid MD5-based UID, and the result is the same on
		// every call.
		return getUnverifiedInstanceUid("", "");
	}

	/**
	 * Returns the SOP Instance UID for this study component. (Use getUnverifiedSopInstanceUid if adherence to
	 * DICOM rules is not required)
	 * 
	 * @return The calculated SOP Instance UID.
	 * @throws ParseException
	 *             If <i>sourceAe</i>, <i>organizationCode</i> or <i>originalSopInstanceUid</i> is null, empty or blank.
	 * @see #getUnverifiedSopInstanceUid
	 */
	public static String getNewSopInstanceUid(final String originalSopInstanceUid, final String sourceAe,
			final String organizationCode) throws ParseException {
		// Blank input, including whitespace only, is rejected here, while the study UID methods
		// check only for empty.
		if (StringCheck.isStringBlank(originalSopInstanceUid)) {
			throw new ParseException("Original SOP instance UID is empty or null", 0);
		}
		if (StringCheck.isStringBlank(sourceAe)) {
			throw new ParseException("Source AE is empty or null", 0);
		}
		if (StringCheck.isStringBlank(organizationCode)) {
			throw new ParseException("Organization code is empty or null", 0);
		}

		return getVerifiedUid(getUnverifiedSopInstanceUid(originalSopInstanceUid, sourceAe, organizationCode));
	}

	/**
	 * Generates the Study Instance UID for the given study (Use getUnverifiedStudyInstanceUid if adherence to
	 * DICOM rules is not required)
	 * 
	 * @return The instance UID
	 * @throws ParseException
	 *             If <i>patientId</i>, <i>accessionNumber</i> or <i>organizationCode</i> is null or empty
	 * @see #getUnverifiedStudyInstanceUid
	 */
	public static String getNewStudyInstanceUid(final String patientId, final String accessionNumber,
			final String sourceAeTitle, final String organizationCode) throws ParseException {
		return getNewStudyInstanceUid(patientId, accessionNumber, sourceAeTitle, organizationCode, false);
	}

	/**
	 * Generates the Study Instance UID for the given study (Use getUnverifiedStudyInstanceUid if adherence to
	 * DICOM rules is not required)
	 * 
	 * @return The instance UID
	 * @throws ParseException
	 *             If <i>patientId</i>, <i>accessionNumber</i> or <i>organizationCode</i> is null or empty
	 * @see #getUnverifiedStudyInstanceUid(String, String, String, String, String)
	 */
	public static String getNewStudyInstanceUid(final String patientId, final String accessionNumber,
			final String sourceAeTitle, final String organizationCode, final boolean includeTime) throws ParseException {
		String currentTimeString = "";

		if (StringCheck.isStringEmpty(patientId)) {
			throw new ParseException("PatientId is empty or null", 0);
		}
		if (StringCheck.isStringEmpty(organizationCode)) {
			throw new ParseException("OrganizationCode is empty or null", 0);
		}
		if (StringCheck.isStringEmpty(accessionNumber)) {
			throw new ParseException("AccessionNumber is empty or null", 0);
		}
		// The timestamp has millisecond precision, so repeated calls with equal inputs give
		// different UIDs.
		if (includeTime) {
			final Calendar currentTime = Calendar.getInstance();
			final DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");

			currentTimeString = dateFormat.format(currentTime.getTime());
		}
		return getVerifiedUid(getUnverifiedStudyInstanceUid(currentTimeString, patientId, accessionNumber, sourceAeTitle,
				organizationCode));
	}

	/**
	 * Returns the Instance UID. (Use getUnverifiedInstanceUid if adherence to DICOM rules is not required)
	 * 
	 * @return The Instance UID
	 * @throws ParseException
	 *             If <i>patientId</i> or <i>creationTime</i> is null or empty.
	 * @see #getUnverifiedInstanceUid
	 */
	public static String getNewInstanceUid(final String patientId, final String creationTime) throws ParseException {
		if (StringCheck.isStringEmpty(patientId)) {
			throw new ParseException("PatientId is empty or null", 0);
		}
		if (StringCheck.isStringEmpty(creationTime)) {
			throw new ParseException("The current time string is empty or null", 0);
		}

		return getVerifiedUid(getUnverifiedInstanceUid(patientId, creationTime));
	}

	/**
	 * Generates a study instance UID using the following criteria .
	 * 
	 * 1) timestamp (optional, when null or empty it will not be part of the UID generation)<br />
	 * 2) Organization code<br />
	 * 3) patient id<br />
	 * 4) accession number<br />
	 * 5) Source AE title<br />
	 */
	public static String getUnverifiedStudyInstanceUid(final String timeStamp, final String patientId,
			final String accessionNumber, final String sourceAeTitle, final String organizationCode) {
		final StringBuffer buf = new StringBuffer();

		// if we have a timestamp we will add it as the header of the UID
		if (!StringCheck.isStringEmpty(timeStamp)) {
			// '?' separates the fields so that adjacent values cannot run together into the same
			// digest input.
			buf.append(timeStamp).append('?');
		}
		buf.append(organizationCode).append('?');
		buf.append(patientId).append('?');
		buf.append(accessionNumber).append('?');
		buf.append(sourceAeTitle);
		return getMd5Uid(STUDY_UID_MD5_ALGORITHM_CODE, buf.toString());
	}

	/**
	 * Generate a SOP Instance UID <br />
	 * 
	 * uid = root . algorithm . digest <br />
	 * <br />
	 * UID is generated based on the following parameters<br />
	 * <br />
	 * 
	 * 1) original SOP UID<br />
	 * 2) organization code<br />
	 * 3) source AE title.
	 * 
	 * @return SOP Instance UID
	 */
	public static String getUnverifiedSopInstanceUid(final String originalSopInstanceUid, final String sourceAe,
			final String organizationCode) {
		// A null original UID makes this constructor throw NullPointerException.
		final StringBuffer buf = new StringBuffer(originalSopInstanceUid);

		buf.append('?').append(organizationCode).append('?').append(sourceAe);
		return getMd5Uid(SOP_UID_MD5_ALGORITHM_CODE, buf.toString());
	}

	/**
	 * Generate an Instance UID <br />
	 * 
	 * uid = root . algorithm . digest <br />
	 * <br />
	 * UID is generated based on the following parameters<br />
	 * <br />
	 * 
	 * 1) patient id <br />
	 * 2) time stamp
	 */
	public static String getUnverifiedInstanceUid(final String patientId, final String creationTime) {
		final StringBuffer buf = new StringBuffer();

		buf.append(patientId).append('?');
		buf.append(creationTime).append('?');
		// The trailing '?' is part of the hashed text, so removing it changes every UID generated.
		return getMd5Uid(STUDY_AND_SERIES_UID_ALGORITHM_CODE, buf.toString());
	}

	/**
	 * Strip leading zeros from the segments of a UID.
	 */
	public static String getVerifiedUid(final String unverifiedUid) {
		final StringBuffer buf = new StringBuffer();

		for (final Iterator i = StringSplit.split(unverifiedUid, ".").iterator(); i.hasNext();) {
			String uidSegment = (String) i.next();

			// Only segments longer than one character are stripped, and the regex keeps a final
			// zero, so "007" becomes "7" and "000" becomes "0".
			if ((uidSegment.startsWith("0") && (uidSegment.length() > 1))) {
				// strip all zeros preceding any non zero number
				uidSegment = uidSegment.replaceFirst("^0+(?!$)", "");
			}
			buf.append(uidSegment);
			if (i.hasNext()) {
				buf.append('.');
			}
		}
		return buf.toString();
	}

	/**
	 * Check the validity of the given UID. A Uid is valid only when it follows the rules described in the DICOM
	 * Standard, Part 5, Section 9.
	 */
	public static boolean verifyUid(final String uid) {
		return validateUid(uid).equals(UidError.NO_ERROR);
	}

	/**
	 * Check the validity of the given UID. A Uid is valid only when it follows the rules described in the DICOM
	 * Standard, Part 5, Section 9.
	 */
	public static UidError validateUid(final String uid) {
		if (uid == null) {
			return UidError.INPUT_IS_NULL;
		}
		// Length is checked before content, so an overlong UID reports INVALID_LENGTH even if it
		// also has other faults.
		if (uid.length() > UID_MAX_LENGTH) {
			return UidError.INVALID_LENGTH;
		}
		if (uid.length() == 0) {
			return UidError.INPUT_IS_EMPTY;
		}
		// A UID of exactly "0" is rejected; "0" is still valid as a component within a longer UID.
		if (uid.equals("0")) {
			return UidError.INPUT_IS_ZERO;
		}
		if (hasLeadingDot(uid)) {
			return UidError.LEADING_DOT;
		}
		if (hasTrailingDot(uid)) {
			return UidError.TRAILING_DOT;
		}
		if (hasInvalidCharacters(uid)) {
			return UidError.INVALID_CHARACTER;
		}
		if (hasLeadingZeros(uid)) {
			return UidError.LEADING_ZERO;
		}
		if (hasConsecutiveDots(uid)) {
			return UidError.CONSECUTIVE_DOTS;
		}

		return UidError.NO_ERROR;
	}

	private static boolean hasConsecutiveDots(final String uid) {
		return uid.matches(".*\\.\\.+.*");
	}

	private static boolean hasLeadingZeros(final String uid) {
		// Empty components are skipped by this split, so consecutive dots are left to
		// hasConsecutiveDots.
		for (final String component : StringSplit.split(uid, ".", false, false)) {
			if (componentHasLeadingZero(component)) {
				return true;
			}
		}
		return false;
	}

	private static boolean componentHasLeadingZero(final String component) {
		// Matches a zero followed by another digit, so "0" alone passes and "01" fails.
		return component.matches("^0\\d+.*");
	}

	private static boolean hasInvalidCharacters(final String uid) {
		for (final String component : StringSplit.split(uid, ".", false, false)) {
			if (componentHasInvalidCharacter(component)) {
				return true;
			}
		}
		return false;
	}

	public static boolean componentHasInvalidCharacter(final String component) {
		// Any non-digit in a component counts as invalid, including letters and signs.
		return component.matches(".*\\D.*");
	}

	private static boolean hasTrailingDot(final String uid) {
		return uid.endsWith(".");
	}

	private static boolean hasLeadingDot(final String uid) {
		return uid.startsWith(".");
	}

	/**
	 * Construct and return a random UID.
	 */
	public static String getRandomUid() {
		final StringBuffer uid = new StringBuffer(IMS_UID_ROOT + ".2.");

		uid.append((new SimpleDateFormat("yyyyMMddHHmmssSSS")).format(Calendar.getInstance().getTime()));
		uid.append(".");
		// The time plus a random int in [0, Integer.MAX_VALUE) makes a collision within the same
		// millisecond unlikely but still possible.
		uid.append((int) (Math.random() * Integer.MAX_VALUE));
		return uid.toString();
	}

	/**
	 * Construct and return a UID from the MD5 digest of the given string.<br>
	 * <br>
	 * This function throws an IllegalStateException on errors.
	 */
	public static String getMd5Uid(final String uidAlgorithmCode, final String tempUid) {
		MessageDigest md;

		try {
			// MD5 must be present in every Java runtime, so this failure is reported as an
			// unchecked exception.
			md = MessageDigest.getInstance("MD5");
		}
		catch (final NoSuchAlgorithmException e) {
			final IllegalStateException ise = new IllegalStateException(e.getMessage());

			ise.setStackTrace(e.getStackTrace());
			throw ise;
		}
		// Uses the platform default charset, so non-ASCII input can hash differently on different
		// machines.
		md.update(tempUid.getBytes());
		final String uid = IMS_UID_ROOT + "." + uidAlgorithmCode + convertDigest(md.digest());

		// A 16-byte digest gives four segments of at most ten digits each, which keeps the UID
		// within 64 characters.
		assert (uid.length() <= UID_MAX_LENGTH);
		return uid;
	}

	/**
	 * Converts the given digest into UID components: the bytes are read most significant first in groups of four
	 * (the first group takes any leftover bytes), and each group is appended as a period followed by its unsigned
	 * decimal value.
	 */
	public static String convertDigest(final byte[] digest) {
		final StringBuffer uidDigest = new StringBuffer();
		// For 16 bytes the offset is 5, so a segment ends at i = 3, 7, 11 and 15; each segment
		// holds four bytes and stays below 2^32, so it fits in a long.
		int offset = 5 - (digest.length % 4);
		long digestSegment = 0;

		for (int i = 0; i < digest.length; i++) {
			// Masking with 0xFF reads each byte unsigned, so 0xFF adds 255, not -1.
			digestSegment = (digestSegment * 0x100) + (0xFF & digest[i]);
			if (((i + offset) % 4) == 0) {
				uidDigest.append(".").append(Long.toString(digestSegment));
				digestSegment = 0;
			}
		}
		assert (digestSegment == 0);
		return uidDigest.toString();
	}
}
