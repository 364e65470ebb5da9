/*
 * Stand-in for the Kakadu JPEG 2000 codec bindings kdu_jni (a vendor SDK with no public package):
 * the coordinate and region types hold their values; the codec itself is not present, so its
 * operations throw KduException.
 */
package kdu_jni;

public class Kdu_cache
{
	public void Open(int tiles) throws KduException { throw new KduException("The Kakadu JPEG 2000 codec is not installed"); }
	public boolean Transfer_headers(byte[] data, int length) throws KduException { throw new KduException("The Kakadu JPEG 2000 codec is not installed"); }
	public boolean Transfer_increments(byte[] data, int length) throws KduException { throw new KduException("The Kakadu JPEG 2000 codec is not installed"); }
	public boolean Finish_header_phase() throws KduException { throw new KduException("The Kakadu JPEG 2000 codec is not installed"); }
	public boolean Is_open() throws KduException { return false; }
	public void Close() throws KduException { }
}
