/*
 * Ties a fixed library version string to ProjectVersion. printVersion builds one and prints it to
 * standard output, or prints the stack trace instead when VersionInfoException is thrown.
 */
package MelvaVo;

public class ViewerVersion extends ProjectVersion 
{
    private static final String libraryVersion = "CLINICAL_VIEWER_LIBRARY-VER-3-73-2-P1";
	
    public ViewerVersion() throws VersionInfoException
    {
        super( libraryVersion );
    }

	/**
	 * Prints the library version to standard output.
	 *
	 * @param args ignored
	 */
	public static void printVersion(String[] args)
	{
	    try {
            Version v = new ViewerVersion();
            System.out.println( "Version " + v.toString() );
        }
        catch ( VersionInfoException e ) {
            e.printStackTrace();
        }
    }
}
