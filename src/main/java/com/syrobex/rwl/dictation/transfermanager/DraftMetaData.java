/*
 * Holds the metadata of one draft: the shared BasicMetaData plus a content type string. It
 * converts to and from java.util.Properties so that DrafStoreUtils can keep it in a properties
 * file.
 */
package com.syrobex.rwl.dictation.transfermanager;

import com.syrobex.datamodels.worklist.WorkflowItemId;

import java.text.ParseException;
import java.util.Properties;
import java.util.Set;

public class DraftMetaData implements BasicMetaDataProvider
{
	public DraftMetaData(final BasicMetaData p_BasicMetaData, final String p_DraftContentType)
	{
		mBasicMetaData = p_BasicMetaData;
		mDraftContentType = p_DraftContentType;
	}

	@Override
	public BasicMetaData getBasicMetaData()
	{
		return mBasicMetaData;
	}

	public String getDraftContentType()
	{
		return mDraftContentType;
	}



	public WorkflowItemId getLeadingItemId()
	{
		return mBasicMetaData.getLeadingItemId();
	}

	public Set getLinkedItemIds()
	{
		return mBasicMetaData.getLinkedItems();
	}

	@Override
	public String toString()
	{
		return "DraftMetaData [MetaData=" + mBasicMetaData + ", ContentType=" + mDraftContentType + "]";
	}

	public static void convertToProperties(final Properties p_Properties,
		final DraftMetaData p_DraftMetaData)
	{
		MetaDataStoreUtils.insertBasicMetaData(p_Properties, p_DraftMetaData.getBasicMetaData());
		// Properties rejects null values, so a draft whose content type is null throws
		// NullPointerException here.
		p_Properties.setProperty(KEY_DRAFT_CONTENT_TYPE, p_DraftMetaData.getDraftContentType());
	}

	public static DraftMetaData convert(final Properties p_Properties) throws ParseException
	{
		final BasicMetaData basicMetaData = MetaDataStoreUtils.createBasicMetaData(p_Properties);
		// A missing content type key reads back as null instead of raising ParseException; only
		// parsing the basic metadata can throw.
		return new DraftMetaData(basicMetaData, p_Properties.getProperty(KEY_DRAFT_CONTENT_TYPE));
	}


	private final String mDraftContentType;

	private static final String KEY_DRAFT_CONTENT_TYPE = "DraftContentType";

	private final BasicMetaData mBasicMetaData;
}
