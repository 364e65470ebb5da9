package DateUtilities;

/**
 * Defines an AgeFormatter interface
 * for implementing methods to format specific ages
 * based on the number of days
 * 
 */
public interface AgeFormatter
{
	/**
	 * days is the age in days; desiredFormat picks the unit of the result.
	 */
	String formatAge(long days, DicomAgeString.AgeUnit desiredFormat);
	
}
