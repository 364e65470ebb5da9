/*
 * Describes a web link by its URL, name, description and enabled flag.
 */
package MelvaVo;

import java.net.URL;

public interface WebLinkSource {
	URL getUrl();

	String getName();

	String getDescription();

	Boolean getEnabled();
}
