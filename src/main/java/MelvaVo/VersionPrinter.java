/*
 * Command-line entry that prints the fixed project version string, or prints a stack trace when
 * the version info cannot be built.
 */
package MelvaVo;

public class VersionPrinter extends ProjectVersion
{
	public VersionPrinter()
			throws VersionInfoException
	{
		super("PACS-4-7-1-P159");
	}

	public static void main(String args[])
	{
		try
		{
			Version version = new VersionPrinter();
			System.out.println("Version " + version.toString());
		}
		catch(VersionInfoException e)
		{
			e.printStackTrace();
		}
	}
}
