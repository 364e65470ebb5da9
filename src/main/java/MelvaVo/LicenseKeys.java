/*
 * Holds string constants used as key names and fixed values. Some are decoded from byte arrays
 * when the class loads, and several share a common prefix.
 */
package MelvaVo;

import java.io.UnsupportedEncodingException;

public class LicenseKeys {
	/**
	 * Decodes the bytes as US-ASCII and reverses the character order. Every Java platform must
	 * support US-ASCII, so the catch branch is not expected to run; if it did, the error would
	 * surface as an IllegalStateException that keeps the original stack trace.
	 */
	private static String reverseAscii(byte[] asciiBytes) {
		try {
			String asciiString = new String(asciiBytes, "US-ASCII");
			StringBuffer buffer = new StringBuffer(asciiString); // get
																	// ourselves
																	// a
																	// StringBuffer
																	// from
																	// the
																	// original
																	// str
			return buffer.reverse().toString(); // reverse it, which returns the
												// same object back

		} catch (UnsupportedEncodingException e) {
			IllegalStateException ise = new IllegalStateException(e.toString());
			ise.setStackTrace(e.getStackTrace());
			throw ise;
		}
	}

	// These values are stored as byte-reversed US-ASCII bytes
	public static final String PRIMARY_TEXT = reverseAscii(new byte[] {});

	/**
	 * KEY_PREFIX must stay declared above TYPE_KEY, BASE_KEY and VERSION_KEY. Static fields
	 * initialise in textual order, and using it in an earlier initialiser is an illegal forward
	 * reference that will not compile.
	 */
	public static final String KEY_PREFIX = reverseAscii(new byte[] {});

	public static final String SECONDARY_TEXT = reverseAscii(new byte[] {});

	private static final String EMPTY = new String(new byte[] {});
	public static final String EVALUATION_KEY = "evaluation"+ EMPTY;
	public static final String TIME_LIMITED_KEY = "timeLimited"+ EMPTY;
	public static final String SITE_KEY = "site"+ EMPTY;;
	public static final String TYPE_KEY = KEY_PREFIX+"Type"+ EMPTY;
	public static final String EXPIRATION_DATE_KEY = "ExpirationDate"+ EMPTY;
	public static final String DATE_OF_ISSUE_KEY = "DateOfIssue"+ EMPTY;
	public static final String PRODUCT_IDENTIFIER_KEY = "ProductIdentifier"+ EMPTY;
	public static final String HARDWARE_ID_KEY = "HardwareID"+ EMPTY;
	public static final String BASE_KEY = KEY_PREFIX+""+ EMPTY;
	public static final String VERSION_KEY = KEY_PREFIX+"Version"+ EMPTY;
	public static final String SITE_NAME_KEY = "SiteName";
	public static final String CURRENT_VERSION = "1.0";

	public static final int KEY_LENGTH = 10;

	public static final String WORKSTATION_NAME = "MelvaVoWorkstation";
  public static final String APPLICATION_NAME = "MelvaVo";
}
