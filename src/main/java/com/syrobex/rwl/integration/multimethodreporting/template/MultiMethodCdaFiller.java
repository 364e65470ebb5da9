package com.syrobex.rwl.integration.multimethodreporting.template;

import com.syrobex.rwl.integration.multimethodreporting.mmodal.MultiModalUtilities.GrammarParserException;
import com.syrobex.rwl.integration.multimethodreporting.multimodal.cda.MultiMethodCdaUtils;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;

/**
 * This class will know how to parse a CDA document and fill its associated fields.
 */
public class MultiMethodCdaFiller implements CdaFiller {

	private final AttributeProvider mAttributeProvider;

	/**
	 * Creates an instance of the MultiMethodCdaFiller.
	 * @param attributeProvider
	 *            the attribute provider.
	 */
	public MultiMethodCdaFiller(AttributeProvider attributeProvider) {
		mAttributeProvider = attributeProvider;
	}

	public String fill(String content) throws CdaXmlException {
		try {
			Document document = MultiMethodCdaUtils.createDom(content);
			String dateGrammar = MultiMethodCdaUtils.extractDateFormat(document);
			MultiModalDateFormat.DateFormatter dateFormatter = mAttributeProvider.getDateFormatter();
			// A date format declared in the document takes precedence over the provider's
			// formatter.
			if (dateGrammar != null) {
				dateFormatter = MultiMethodCdaUtils.createDateFormatter(dateGrammar);
			} else if (dateFormatter == null) {
				// Default formatter used only when neither the document nor the provider supplies
				// one.
				dateFormatter = MultiMethodCdaUtils.createDateFormatter(null);
			}
			// Stored back so fillFields reads dates through the provider with the chosen
			// formatter; this persists beyond this call.
			mAttributeProvider.setDateFormatter(dateFormatter);
			boolean atLeastOneFieldFilled = MultiMethodCdaUtils.fillFields(
					MultiMethodCdaUtils.extractContentNodes(document), mAttributeProvider);
			if (!atLeastOneFieldFilled) {
				// Nothing filled, so the input string is returned unchanged instead of a
				// re-serialized DOM.
				return content;
			}
			content = MultiMethodCdaUtils.domToXmlString(document);
			
		} catch (GrammarParserException e) {
			throw createCdaFillingException(e);
		} catch (XPathExpressionException e) {
			throw createCdaFillingException(e);
		}
		
		return content;
	}

	/**
	 * Creates a new {@link CdaXmlException} with the generic message and the provided cause exception.
	 * 
	 * @param cause
	 *            the exception that occured.
	 * @return the created wrapper exception.
	 */
	private static CdaXmlException createCdaFillingException(Exception cause) {
		return new CdaXmlException("An error occured while filling the CDA document.", cause);
	}
}
