/*
 * Converts CDS NormalText objects into MultiModalQuickText, derives a revision id from content,
 * name and object id, finds quick texts by object id, and wraps XML fragments in the CDS normal
 * element. The revision id is built in two steps: computeRevisionId starts from
 * computeXmlRevision, which hashes the normalized content XML, so two contents that normalize to
 * the same string give the same revision.
 */
package com.syrobex.datamodels.worklistcommon.mmr;

import XmlUtilities.XmlUtilities;

import com.mmodal.cds.ObjectId;
import com.mmodal.cds.service.context.NormalText;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

/**
 * Business helping methods used on the MMQuickText
 */
public class MultiModalQuickTextUtilities {
	/**
	 * Marks where the normal element begins, so anything before it, such as an XML declaration,
	 * can be cut off.
	 */
	private static final String NORMAL_XML_START_TAG = "<normal";
	/**
	 * This is the default namespace that will be used for a document unless one is supplied otherwise.
	 */
	public static final String DEFAULT_MMODAL_DOCUMENT_NAMESPACE = "urn:hl7-org:v3";

	public static final String MMODAL_DOCUMENT_NAMESPACE = "http://mmodal.com/cdaExtensions";

	/**
	 * Orders quick texts by name ignoring case, with null quick texts or names sorted first.
	 */
	public static Comparator QUICKTEXT_COMPARATOR = QuickTextUtilities.createNameComparator();

	// Generate MultiModal QuickText
	public static MultiModalQuickText createQuickText(NormalText normalText, Owner owner) {
		// The revision id is computed once here, from the NormalText as it is at creation.
		return new MultiModalQuickText(normalText.getName(), normalText.getDescription(), normalText.getContent(), owner,
				normalText.getObjectId(), computeRevisionId(normalText));
	}

	public static long computeRevisionId(NormalText nt) {
		final int prime = 31;
		getContentWithoutXmlDeclaration(nt);
		// Worked example: with XML hash h, a null name and a null object id, the result is
		// 31*(31*h). The int arithmetic wraps silently on overflow and is widened to long on
		// return, so revisions can be negative.
		int result = computeXmlRevision(nt.getContent());
		result = prime * result + ((nt.getName() == null) ? 0 : nt.getName().hashCode());
		result = prime * result + ((nt.getObjectId() == null) ? 0 : nt.getObjectId().hashCode());
		return result;
	}

	/**
	 * Returns 31 + hash of the normalized XML, or 31 if normalization returns null. Any exception
	 * during normalization, for example on malformed XML, is rethrown as IllegalArgumentException
	 * with the raw content in the message.
	 */
	public static int computeXmlRevision(String xmlElem) {
		try {
			final int prime = 31;
			int result = 1;
			String xmlElemNorm = XmlUtilities.normalizeXml(xmlElem);
			result = prime * result + ((xmlElemNorm == null) ? 0 : xmlElemNorm.hashCode());
			return result;
		}
		catch (Exception e) {
			throw new IllegalArgumentException("Failed to parse content XML: " + xmlElem, e);
		}
	}

	/**
	 * Null text or blank content gives "". Otherwise the content is returned from its first
	 * "<normal" onward, or unchanged if that tag is absent. For example, "<?xml
	 * ...?><normal>x</normal>" becomes "<normal>x</normal>".
	 */
	public static String getContentWithoutXmlDeclaration(NormalText nt) {
		String result = null;
		if (nt == null) {
			result = "";
		}
		else if (StringUtils.isBlank(nt.getContent())) {
			result = "";
		}
		else {
			result = nt.getContent();
			int start = result.indexOf(NORMAL_XML_START_TAG);
			if (start != -1) {
				result = result.substring(start, result.length());
			}
		}
		return result;
	}

	/**
	 * Linear search that returns the first element whose object id equals the given one. A null id
	 * or null collection returns null, and every element must be a MultiModalQuickText or the cast
	 * throws.
	 */
	public static MultiModalQuickText findQuickText(ObjectId objectId, Collection quickTexts) {
		if (objectId == null) {
			return null;
		}
		if (quickTexts == null) {
			return null;
		}

		for (Iterator itr = quickTexts.iterator(); itr.hasNext();) {
			MultiModalQuickText mmQuickText = (MultiModalQuickText) itr.next();
			if (objectId.equals(mmQuickText.getObjectId())) {
				return mmQuickText;
			}
		}

		return null;
	}

	/**
	 * The fragment is inserted verbatim, without escaping. It sits inside a normal element whose
	 * default namespace is urn:hl7-org:v3 and whose mm prefix is bound to the extensions
	 * namespace.
	 */
	public static String createCdsFormatQuickText(String xmlContent) {
		StringBuffer rtnBuffer = new StringBuffer();
		rtnBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		rtnBuffer.append("<normal xmlns=\"urn:hl7-org:v3\" xmlns:mm=\"http://mmodal.com/cdaExtensions\">");
		rtnBuffer.append(xmlContent);
		rtnBuffer.append("</normal>");
		return rtnBuffer.toString();
	}
}
