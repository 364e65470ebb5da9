/*
 * Holds the items returned by a worklist query together with a flag marking the result degraded;
 * equality and hash cover both.
 */
package com.syrobex.transcriptionistworklistservice.lib;

import com.google.common.collect.Lists;

import java.util.List;

public class TranscriptionistQueryResult
{
	private final List mWorklistItems;
	private final boolean mIsDegraded;

	public TranscriptionistQueryResult(List worklistItems, boolean degraded)
	{
		// Copies the caller's list so later changes to it do not reach this result; a null list
		// fails here.
		mWorklistItems = Lists.newArrayList(worklistItems);
		mIsDegraded = degraded;
	}

	public List getItems()
	{
		// Returns the internal copy itself, so changes made through it alter this object's
		// equality and hash.
		return mWorklistItems;
	}

	public boolean isDegraded()
	{
		return mIsDegraded;
	}

	@Override
	public String toString()
	{
		return "mIsDegraded: " + mIsDegraded + ", worklist items: " + mWorklistItems;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the constants Boolean.hashCode uses; a degraded result with an empty
		// list hashes to 31 * 1262 + 1 = 39123.
		result = prime * result + (mIsDegraded ? 1231 : 1237);
		result = prime * result + ((mWorklistItems == null) ? 0 : mWorklistItems.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		TranscriptionistQueryResult other = (TranscriptionistQueryResult) obj;
		if (mIsDegraded != other.mIsDegraded)
		{
			return false;
		}
		if (mWorklistItems == null)
		{
			if (other.mWorklistItems != null)
			{
				return false;
			}
		}
		else if (!mWorklistItems.equals(other.mWorklistItems))
		{
			return false;
		}
		return true;
	}
}
