/*
 * Holds the licensing URLs and user-facing texts as constants. Most are built once, in a static
 * initializer, from LicenseWords.NOUN and LicenseWords.TITLE, so the wording follows whatever
 * those two values hold.
 */
package MelvaVo;

public final class LicenseMessages
{
	public static final String managerUrl;
	public static final String downloadUrl;
	public static final String expiredMessage;
	public static final String corruptedMessage;
	public static final String mismatchMessage;
	public static final String helpMessage;
	public static final String congratsMessage;
	public static final String supportMessage;
	public static final String expiredShortMessage;
	public static final String evaluationMessage;
	public static final String installedMessage;
	public static final String noFileMessage;
	public static final String unobtainedFileMessage;
	public static final String missingMessage;
	public static final String fileExtension;
	public static final String defaultImportMessage;

    public static final String estoreUrl = "https://www.imaging-vendor.example/en/estore.php";

    public static final String supportUrl = "https://support.imaging-vendor.example";


	static {
		// The order of assignments matters: later messages embed managerUrl, and
		// defaultImportMessage reuses noFileMessage. Each blank final must be assigned exactly
		// once in this block.
		managerUrl =
				"https://www.imaging-vendor.example/en/"
						+ LicenseWords.NOUN + "_manager.php";
		downloadUrl =
				"https://www.imaging-vendor.example/en/get"
						+ LicenseWords.TITLE + ".php";
		expiredMessage =
				"Your version of the MelvaVo Workstation " + LicenseWords.NOUN
						+ " has expired." + " You can purchase a valid " + LicenseWords.NOUN
						+ " from our E-STORE by visiting: <u>" + managerUrl
						+ "</u>.";
		corruptedMessage =
				"This " + LicenseWords.NOUN + " file has been corrupted. Log in to our E-STORE "
						+ LicenseWords.TITLE + " Manager" + " (<u>" + managerUrl + "</u>) to obtain the " + "valid file"
						+ ", or contact our" + " Support Center if you continue "
						+ "to experience difficulty.";
		mismatchMessage =
				"The " + LicenseWords.NOUN + " does not correspond to this workstation."
				+ " Log in to our E-STORE " + LicenseWords.TITLE + " Manager (<u>"
                        + managerUrl + "</u>) to obtain the valid file" + ", or contact our"
                        + " Support Center if you continue to experience difficulty.";


		helpMessage =
				"If you need assistance, contact information is available "
						+ "under the Help menu.";
		// NOUN is followed directly by the letter d to form the verb in this sentence.
		congratsMessage = "Congratulations! You have " + LicenseWords.NOUN +
				"d your copy of MelvaVo. Click \"Finish\" to begin using it.";
		supportMessage =
				"For assistance, contact our Support Center at:+1 555 555 0100 ext. 2 (then press 2 again)" + "\nor visit the Education and Support Center at:";


		expiredShortMessage = "Your " + LicenseWords.NOUN + " has expired.";
		evaluationMessage =
				"Thank you for evaluating MelvaVo. Your temporary " + LicenseWords.NOUN
						+ " has been installed. Click \"Finish\" to begin using it.";
		installedMessage =
				"Your " + LicenseWords.NOUN
						+ " is installed. You can now start MelvaVo Workstation.";


		noFileMessage = "No " + LicenseWords.NOUN + " file.";
		unobtainedFileMessage = "Unable to obtain a " + LicenseWords.NOUN + " file.";
		defaultImportMessage = noFileMessage;
		missingMessage = LicenseWords.TITLE + " missing";
		// The extension is NOUN, a dot and NOUN's first three characters, so NOUN needs at least
		// three characters or substring throws; a NOUN of xyzzy would give xyzzy.xyz.
		fileExtension = LicenseWords.NOUN + "." + LicenseWords.NOUN.substring(0, 3);

	}
}
