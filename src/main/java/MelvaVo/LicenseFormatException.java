package MelvaVo;

/**
 * Thrown when a license file cannot be read or parsed.
 */
public class LicenseFormatException extends Exception
{
	/**
	 * The message is fixed, so it names neither the file nor the cause.
	 */
	public LicenseFormatException( ) {
		super( "Invalid license format" );
	}
}
