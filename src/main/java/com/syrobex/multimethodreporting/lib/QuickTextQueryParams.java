/*
 * Immutable pair of an author id and a refresh flag, compared by value. equals and hashCode both
 * cover the two fields, so equal instances hash alike and can serve as map or cache keys.
 */
package com.syrobex.multimethodreporting.lib;

public class QuickTextQueryParams
{
    private final String mAuthorId;
    private final boolean mPerformRefresh;

    public QuickTextQueryParams(final String inAuthorId, final boolean inPerformRefresh)
    {
        mAuthorId = inAuthorId;
        mPerformRefresh = inPerformRefresh;
    }

    public String getAuthorId()
    {
        return mAuthorId;
    }

    public boolean isPerformRefresh()
    {
        return mPerformRefresh;
    }

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mAuthorId == null) ? 0 : mAuthorId.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode uses; for example, with a null author id
		// and refresh true the result is 31*1+0 = 31, then 31*31+1231 = 2192.
		result = prime * result + (mPerformRefresh ? 1231 : 1237);
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object inObj)
	{
		if (this == inObj)
		{
			return true;
		}
		if (inObj == null)
		{
			return false;
		}
		// Comparing exact classes, not instanceof, means an instance of a subclass is never equal
		// to an instance of this class.
		if (getClass() != inObj.getClass())
		{
			return false;
		}
		final QuickTextQueryParams other = (QuickTextQueryParams)inObj;
		// A null author id equals only another null author id; otherwise String.equals decides.
		if (mAuthorId == null)
		{
			if (other.mAuthorId != null)
			{
				return false;
			}
		}
		else if (!mAuthorId.equals(other.mAuthorId))
		{
			return false;
		}
		if (mPerformRefresh != other.mPerformRefresh)
		{
			return false;
		}
		return true;
	}
}
