package com.syrobex.rwl.integration.multimethodreporting.template;

/**
 * A class implementing this interface allows a client to fill the content.
 */
public interface CdaFiller {

	/**
	 * Fills the provided content with the implementing class.
	 *
	 * @param content
	 *            the content to be filled.
	 * @return the filled content.
	 * @throws CdaXmlException
	 *             thrown if an error occurs when filling the content.
	 */
	String fill(String content) throws CdaXmlException;
}
