package com.syrobex.lib.j2cprotocol;

/**
 * ID of a BOZ file to send as an overlay.
 */
public class BozFileId
{
	private final String mSopInstanceUid;
	private final int mOverlayNumber;

	/**
	 * Creates a new BozFileId with the given SOP instance UID and overlay number.
	 * 
	 * @param sopInstanceUid SOP instance UID for the BOZ file.
	 * @param overlayNumber Overlay number for the BOZ file.
	 */
	public BozFileId(String sopInstanceUid, int overlayNumber)
	{
		mSopInstanceUid = sopInstanceUid;
		mOverlayNumber = overlayNumber;
	}

	/**
	 * @return BOZ file's SOP instance UID.
	 */
	public String getSopInstanceUid()
	{
		return mSopInstanceUid;
	}

	/**
	 * @return BOZ file's overlay number.
	 */
	public int getOverlayNumber()
	{
		return mOverlayNumber;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + mOverlayNumber;
		// A null UID hashes as 0, matching equals, which treats two null UIDs as equal.
		result = prime * result + ((mSopInstanceUid == null) ? 0 : mSopInstanceUid.hashCode());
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
		// Exact class comparison, so a subclass instance is never equal to a BozFileId.
		if (getClass() != obj.getClass())
		{
			return false;
		}
		BozFileId other = (BozFileId) obj;
		if (mOverlayNumber != other.mOverlayNumber)
		{
			return false;
		}
		if (mSopInstanceUid == null)
		{
			if (other.mSopInstanceUid != null)
			{
				return false;
			}
		}
		else if (!mSopInstanceUid.equals(other.mSopInstanceUid))
		{
			return false;
		}
		return true;
	}
}
