/*
 * Maps the integer exit values of an external study check to readable messages, with a static
 * lookup that scans the constants and a test for the one success value.
 */
package Viewer.Launch3rdParty.ViewPoint;

public enum VPInterfaceExitStatus
{

    UNABLE_CONNECT_DATABASE(-2, "Unable to connect to database"),
    VP_CLIENT_NOT_INSTALLED(-1, "The ViewPoint client not installed"),
    STUDY_DOES_NOT_EXIST(0, "The study does not exist in the ViewPoint database"),
    STUDY_EXISTS_WITHOUT_3D4D_DATA(1, "The study does exist in the ViewPoint database, but does not contain " +
	    "3D/4D data"),
    STUDY_EXISTS_WITH_3D4D_DATA(2, "The study does exist in the ViewPoint database " +
	    "and contains 3D/4D data");

    private final int status;
    private final String statusMessage;

    private VPInterfaceExitStatus(int status, String message)
    {
	this.status = status;
	this.statusMessage = message;
    }

    public String getStatusMessage()
    {
	return statusMessage;
    }

    public int getStatus()
    {
	return status;
    }

    /**
     * Linear scan over the five constants; an unlisted value such as 5 yields "Unknown exit
     * status: 5" instead of null.
     */
    public static String getStatusMessage(int exitValue)
    {
	for (VPInterfaceExitStatus status : VPInterfaceExitStatus.values())
	{
	    if (status.getStatus() == exitValue)
	    {
		return status.getStatusMessage();
	    }
	}
	return "Unknown exit status: " + exitValue;
    }

    /**
     * Only 2 counts as success; 1, where the study exists without 3D/4D data, does not.
     */
    public static boolean isSuccessState(int exitValue)
    {
	return STUDY_EXISTS_WITH_3D4D_DATA.getStatus() == exitValue;
    }
}
