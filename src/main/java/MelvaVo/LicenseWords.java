package MelvaVo;

/**
 * The shared words of the license texts: the noun for the license file and its title.
 */
public final class LicenseWords
{
	/**
	 * NOUN and TITLE differ only in the capital first letter.
	 */
	public static final String NOUN = "license";
	public static final String TITLE = "License";

	private LicenseWords() {
	}
}
