package MelvaVo;

import java.net.URL;

/**
 * a help entry with its location
 */
public interface HelpItem
{
	/**
	 * return the location associated with the documentation
	 * 
	 * @return the location of the documentation
	 */
	URL getUrl();

	/**
	 * filter label for identification of relevance
	 * 
	 * @return a string representation of the object
	 */
	String getLabel();

	/**
	 * get the identifier of this entry
	 * 
	 * @return the identifier of this entry
	 */
	String getId();
}
