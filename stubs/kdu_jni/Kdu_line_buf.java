/*
 * Stand-in for the Kakadu JPEG 2000 codec bindings kdu_jni (a vendor SDK with no public package):
 * the coordinate and region types hold their values; the codec itself is not present, so its
 * operations throw KduException.
 */
package kdu_jni;

public class Kdu_line_buf
{
	public void Pre_create(Kdu_sample_allocator allocator, int width, boolean reversible, boolean useShorts) throws KduException { throw new KduException("The Kakadu JPEG 2000 codec is not installed"); }
	public void Create() throws KduException { throw new KduException("The Kakadu JPEG 2000 codec is not installed"); }
	public int Get_width() throws KduException { throw new KduException("The Kakadu JPEG 2000 codec is not installed"); }
	public void Get_ints(int[] buffer, int first, int count) throws KduException { throw new KduException("The Kakadu JPEG 2000 codec is not installed"); }
}
