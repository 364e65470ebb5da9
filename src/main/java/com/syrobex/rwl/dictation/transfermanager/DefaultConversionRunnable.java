/*
 * Reports a conversion for one unique identifier to a ConversionListener. It signals the start
 * with all workflow item ids, asks the listener to ensure dictation state exists for them using
 * the addendum and linked flags, then signals completion with the full metadata.
 */
package com.syrobex.rwl.dictation.transfermanager;

public class DefaultConversionRunnable implements Runnable
{

	public DefaultConversionRunnable(final String p_UniqueId, final TransferMetaData p_TransferMetaData,
		final ConversionListener p_ConversionListener)
	{
		mUniqueId = p_UniqueId;
		mConversionListener = p_ConversionListener;
		mMetaData = p_TransferMetaData;
	}

	@Override
	public void run()
	{
		doRun();
	}

	public void doRun()
	{
		mConversionListener.conversionStarted(mUniqueId, mMetaData.getBasicMetaData()
				.getAllWorkflowItemIds());
		mConversionListener.ensureDictationStateExists(mMetaData.getBasicMetaData().getAllWorkflowItemIds(),
				mMetaData.getBasicMetaData().isAddendum(), mMetaData.getBasicMetaData().isLinked());
		mConversionListener.conversionCompleted(mUniqueId, mMetaData);
	}

	private final String mUniqueId;
	private final ConversionListener mConversionListener;
	private final TransferMetaData mMetaData;
}
