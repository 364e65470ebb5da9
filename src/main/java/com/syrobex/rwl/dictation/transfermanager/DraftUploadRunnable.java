/*
 * Uploads one stored draft to the workflow service and reports progress to an UploadListener. The
 * draft bytes come from the store manager's draft store, and the metadata decides whether they are
 * saved as addendum or dictation drafts. On success, both the draft file and its metadata file are
 * removed. Any I/O, parse or service error, or a missing service, goes through signalCancellation.
 * That method counts the failure, may move both files to their failure stores, and tells the
 * listener the upload was cancelled.
 */
package com.syrobex.rwl.dictation.transfermanager;

import Notification.Notifier;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.worklist.WorklistDraftData;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.worklistservice.lib.WorkflowServices5;

import java.io.IOException;
import java.text.ParseException;

public class DraftUploadRunnable implements Runnable
{
	public DraftUploadRunnable(final String p_UniqueId, final String p_UserName, final Notifier p_Notifier,
			final DraftMetaData p_MetaData, final UploadListener p_TransferListener,
			final WorkflowServices5 p_WorkflowServices5, final AbstractSoundStoreManager p_StoreManager)
	{
		mUniqueId = p_UniqueId;
		mUserName = p_UserName;
		mMetaData = p_MetaData;
		mListener = p_TransferListener;
		mWorkflowServices5 = p_WorkflowServices5;
		mStoreManager = p_StoreManager;
		mNotifier = p_Notifier;
	}

	@Override
	public void run()
	{
		try
		{
			final ImmutableList allWorkflowItemIds = mMetaData.getBasicMetaData().getAllWorkflowItemIds();
			// Without a service, uploadStarted is never sent, but the cancellation path still
			// reports uploadCancelled.
			if (mWorkflowServices5 != null)
			{
				mListener.uploadStarted(allWorkflowItemIds);
			}
			else
			{
				// This private exception is caught at the end of this same method, so a missing
				// service is handled like any other upload failure.
				throw new DraftUploadIllegalStateException("WorkflowServices5 is required to upload draft "
						+ mUniqueId + " for: " + allWorkflowItemIds);
			}
			final WorklistDraftData worklistDraftData =
				new WorklistDraftData(mMetaData.getDraftContentType(), (byte[]) mStoreManager.getDraftStore().load(
						mUniqueId));

			mListener.ensureDictationStateExists(allWorkflowItemIds, mMetaData.getBasicMetaData().isAddendum(),
					mMetaData.getBasicMetaData().isLinked(), true);

			// isAddendum chooses which service call is made; isLinked is passed through to either
			// one.
			if (mMetaData.getBasicMetaData().isAddendum())
			{
				mWorkflowServices5.saveAddendumDrafts(allWorkflowItemIds, worklistDraftData, mMetaData
						.getBasicMetaData().isLinked());
			}
			else
			{
				mWorkflowServices5.saveDictationDrafts(allWorkflowItemIds, worklistDraftData, mMetaData
						.getBasicMetaData().isLinked());
			}
			// Completion is reported before the local files are removed, so a removal failure is
			// only logged and does not cancel the upload.
			mListener.uploadCompleted(allWorkflowItemIds);

			try
			{
				mStoreManager.getDraftStore().remove(mUniqueId);
			}
			catch (final IOException e)
			{
				DebugUtilities.printException("Error occured while removing draft[" + mUniqueId + "] for "
						+ allWorkflowItemIds, e);
			}
			finally
			{
				// The metadata file is removed even when removing the draft failed, so a draft
				// file that could not be removed stays behind without its metadata.
				removeMetaData();
			}
		} catch (final IOException p_E)
		{
			signalCancellation(p_E, "Unable to read files");
		}
		catch (final ServiceException p_E)
		{
			signalCancellation(p_E, "Failed to save draft");
		}
		catch (final ParseException p_E)
		{
			signalCancellation(p_E, "Failed to parse draft file");
		} catch (final DraftUploadIllegalStateException p_E)
		{
			signalCancellation(p_E, "WorkflowServices5 is not available for draft upload");
		}
	}


	private void signalCancellation(final Throwable p_Cause, final String p_Message)
	{
		final String errorMessage = SAVE_LONG_TERM_DRAFT + p_Message;
		printCancellationException(errorMessage, p_Cause);

		// The count on the metadata file is raised before the too-many-failures check runs.
		incrementFailureTransferCount();

		String notifyMessage = SAVE_LONG_TERM_DRAFT_FAILED;
		boolean tooManyFailures = false;
		if (TransferRunnableUtils.checkTooManyFailures(mStoreManager.getDraftMetaDataStore(), mUniqueId, mUserName,
			SAVE_DRAFT_FAILED, p_Cause, mNotifier, mMetaData.toString()))
		{
			final String actionDescription = "save draft";
			// The metadata and the draft bytes both move to their stores' failure stores under the
			// same identifier.
			TransferRunnableUtils.moveToFailureStoreAndHandleException(mStoreManager.getDraftMetaDataStore(),
				mUniqueId, actionDescription);
			TransferRunnableUtils.moveToFailureStoreAndHandleException(mStoreManager.getDraftStore(), mUniqueId,
				actionDescription);
			notifyMessage += " Please see your PACS administrator.";
			tooManyFailures = true;
		}
		else
		{
			notifyMessage += " MelvaVo will try again in a few minutes.";
		}



		// The flag tells the listener whether the draft was moved to the failure stores (true) or
		// left in place (false), matching the message text.
		mListener.uploadCancelled(mUniqueId, mMetaData.getBasicMetaData().getAllWorkflowItemIds(), notifyMessage,
				tooManyFailures);
	}

	private void printCancellationException(final String p_Message, final Throwable p_Cause)
	{
		DebugManager.getDefault().printException(p_Message, p_Cause);
	}

	private void incrementFailureTransferCount()
	{
		try
		{
			// A missing metadata item raises FileNotFoundException, which is an IOException, so
			// the count is skipped and the problem is only logged.
			final DiskStoreItem item = mStoreManager.getDraftMetaDataStore().getItem(mUniqueId);
			MetaDataStoreUtils.incrementFailureCount(item, DraftMetaData.class.getClass());
		}
		catch (final IOException p_E)
		{
			DebugUtilities.printException("Item does not exist in draft metadata store: " + mUniqueId, p_E);
		}
	}

	private void removeMetaData()
	{
		try
		{
			mStoreManager.getDraftMetaDataStore().remove(mUniqueId);
		}
		catch (final IOException e)
		{
			DebugUtilities.printException("Unable to remove meta data file " + mUniqueId + "." + " " + "Will need some cleanup.", e);
		}
	}

	/**
	 * Reports start and completion for the given ids without uploading anything; completion is
	 * sent even if uploadStarted throws.
	 */
	public static Runnable createNoDraftUploadRunnable(final ImmutableList p_IDs,
		final UploadListener p_TransferListener)
	{
		return new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					p_TransferListener.uploadStarted(p_IDs);
				}
				finally
				{
					p_TransferListener.uploadCompleted(p_IDs);
				}
			}
		};
	}

	/**
	 * Thrown when the draft cannot be uploaded because no workflow service is available.
	 */
	private static class DraftUploadIllegalStateException extends Exception
	{
		DraftUploadIllegalStateException(final String p_Message)
		{
			super(p_Message);
		}
	}

	private final String mUniqueId;
	private final String mUserName;
	private final DraftMetaData mMetaData;
	private final UploadListener mListener;
	private final WorkflowServices5 mWorkflowServices5;
	private final AbstractSoundStoreManager mStoreManager;
	private final Notifier mNotifier;




	private static final String SAVE_LONG_TERM_DRAFT = "Save long term draft failed: ";
	private static final String SAVE_DRAFT_FAILED = "Save draft failed.";
	private static final String SAVE_LONG_TERM_DRAFT_FAILED = "Save draft long term file failed.";
}
