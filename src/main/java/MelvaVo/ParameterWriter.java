/*
 * Callback that adds parameters for an image series to a URI builder.
 */
package MelvaVo;

import HttpUtilities.UriBuilder;

public interface ParameterWriter
{
	void writeParameters(ImageSeries context, UriBuilder builder);
}
