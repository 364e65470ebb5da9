/*
 * Stand-in for the Kakadu JPEG 2000 codec bindings kdu_jni (a vendor SDK with no public package):
 * the coordinate and region types hold their values; the codec itself is not present, so its
 * operations throw KduException.
 */
package kdu_jni;

public class Kdu_dims
{
	private final Kdu_coords mPos = new Kdu_coords();
	private final Kdu_coords mSize = new Kdu_coords();

	public Kdu_coords Access_pos() throws KduException { return mPos; }
	public Kdu_coords Access_size() throws KduException { return mSize; }

	public boolean Equals(Kdu_dims other) throws KduException
	{
		return mPos.Get_x() == other.mPos.Get_x() && mPos.Get_y() == other.mPos.Get_y()
			&& mSize.Get_x() == other.mSize.Get_x() && mSize.Get_y() == other.mSize.Get_y();
	}
}
