package com.syrobex.rwl.integration.multimethodreporting.template;

import TimeUtilities.StopWatch;

import com.syrobex.lib.logging.DebugUtilities;

/**
 * Fills the CDS content using a {@link MultiMethodCdaFiller}.
 */
public class CdaFillerUtilities {

	/**
	 * Fill the given CDS content string with the given attribute provider.
	 * 
	 * @param content the CDS content to fill
	 * @param contentDescription a description to print for logging (e.g., "Default Template", "Matched Template", "Text")
	 * @param attributeProvider the attribute provider with all the fields to fill into the CDS
	 * @return the filled CDS content, if the given attribute provider provided the needed information and it's valid,
	 * otherwise it just returns the original CDS content without any filling being done 
	 */
	public static String fillCdsContent(String content, String contentDescription, AttributeProvider attributeProvider) {

		try {
			final StopWatch sw = StopWatch.DEFAULT_STOP_WATCH_FACTORY.createStopWatch();
			DebugUtilities.printTrace("Filling " + contentDescription + " with the order information.");
			sw.start();

			final CdaFiller cdaFiller = new MultiMethodCdaFiller(attributeProvider);

			// Returns the original content unchanged when no field could be filled.
			String docModel = cdaFiller.fill(content);

			sw.stop();
			DebugUtilities.printTrace(contentDescription + " filled in " + sw.getElapsedTimeUiString() + ".");
			content = docModel;
		} catch (final CdaXmlException e) {
			DebugUtilities.printException("Unable to fill " + contentDescription + " with the order information.", e);
		}
		// On failure the unfilled input is returned, so callers never receive null from a fill
		// error.
		return content;
	}
}
