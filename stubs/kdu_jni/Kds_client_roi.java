/*
 * Stand-in for the Kakadu JPEG 2000 codec bindings kdu_jni (a vendor SDK with no public package):
 * the coordinate and region types hold their values; the codec itself is not present, so its
 * operations throw KduException.
 */
package kdu_jni;

public class Kds_client_roi
{
	private static final int SIZE = 28;

	private int mMinComponent;
	private int mNumComponents;
	private int mDiscardLevels;
	private final Kdu_dims mRegion = new Kdu_dims();

	public Kds_client_roi()
	{
	}

	public Kds_client_roi(int minComponent, int numComponents, int discardLevels, Kdu_dims region) throws KduException
	{
		mMinComponent = minComponent;
		mNumComponents = numComponents;
		mDiscardLevels = discardLevels;
		copy(region, mRegion);
	}

	private static void copy(Kdu_dims from, Kdu_dims to) throws KduException
	{
		to.Access_pos().Set_x(from.Access_pos().Get_x());
		to.Access_pos().Set_y(from.Access_pos().Get_y());
		to.Access_size().Set_x(from.Access_size().Get_x());
		to.Access_size().Set_y(from.Access_size().Get_y());
	}

	public int Get_min_component() throws KduException { return mMinComponent; }
	public int Get_num_components() throws KduException { return mNumComponents; }
	public int Get_discard_levels() throws KduException { return mDiscardLevels; }
	public void Get_region(Kdu_dims region) throws KduException { copy(mRegion, region); }

	/** True if the other region asks for no component, resolution or pixel outside this one. */
	public boolean Contains(Kds_client_roi other) throws KduException
	{
		int x = mRegion.Access_pos().Get_x(), y = mRegion.Access_pos().Get_y();
		int ox = other.mRegion.Access_pos().Get_x(), oy = other.mRegion.Access_pos().Get_y();
		return other.mMinComponent >= mMinComponent
			&& other.mMinComponent + other.mNumComponents <= mMinComponent + mNumComponents
			&& other.mDiscardLevels >= mDiscardLevels
			&& ox >= x && oy >= y
			&& ox + other.mRegion.Access_size().Get_x() <= x + mRegion.Access_size().Get_x()
			&& oy + other.mRegion.Access_size().Get_y() <= y + mRegion.Access_size().Get_y();
	}

	/** Writes the region as seven big-endian ints; returns the bytes written, or 0 if they do not fit. */
	public int Serialize(byte[] buffer, int available) throws KduException
	{
		if (available < SIZE)
		{
			return 0;
		}
		int[] values = { mMinComponent, mNumComponents, mDiscardLevels, mRegion.Access_pos().Get_x(),
			mRegion.Access_pos().Get_y(), mRegion.Access_size().Get_x(), mRegion.Access_size().Get_y() };
		for (int i = 0; i < values.length; i++)
		{
			for (int b = 0; b < 4; b++)
			{
				buffer[i * 4 + b] = (byte) (values[i] >>> (24 - 8 * b));
			}
		}
		return SIZE;
	}

	/** Reads what Serialize wrote; returns the bytes read. */
	public int Deserialize(byte[] buffer, int available) throws KduException
	{
		if (available < SIZE)
		{
			throw new KduException("Region of interest data is too short");
		}
		int[] values = new int[7];
		for (int i = 0; i < values.length; i++)
		{
			for (int b = 0; b < 4; b++)
			{
				values[i] = (values[i] << 8) | (buffer[i * 4 + b] & 0xff);
			}
		}
		mMinComponent = values[0];
		mNumComponents = values[1];
		mDiscardLevels = values[2];
		mRegion.Access_pos().Set_x(values[3]);
		mRegion.Access_pos().Set_y(values[4]);
		mRegion.Access_size().Set_x(values[5]);
		mRegion.Access_size().Set_y(values[6]);
		return SIZE;
	}
}
