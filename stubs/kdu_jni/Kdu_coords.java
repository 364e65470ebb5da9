/*
 * Stand-in for the Kakadu JPEG 2000 codec bindings kdu_jni (a vendor SDK with no public package):
 * the coordinate and region types hold their values; the codec itself is not present, so its
 * operations throw KduException.
 */
package kdu_jni;

public class Kdu_coords
{
	private int mX;
	private int mY;

	public int Get_x() throws KduException { return mX; }
	public int Get_y() throws KduException { return mY; }
	public void Set_x(int x) throws KduException { mX = x; }
	public void Set_y(int y) throws KduException { mY = y; }
}
