/*
 * Stand-in for the Kakadu JPEG 2000 codec bindings kdu_jni (a vendor SDK with no public package):
 * the coordinate and region types hold their values; the codec itself is not present, so its
 * operations throw KduException.
 */
package kdu_jni;

public class Kdu_codestream
{
	public void Create(Kdu_cache cache) throws KduException { throw new KduException("The Kakadu JPEG 2000 codec is not installed"); }
	public boolean Exists() throws KduException { return false; }
	public void Destroy() throws KduException { }
	public void Set_persistent() throws KduException { throw new KduException("The Kakadu JPEG 2000 codec is not installed"); }
	public void Apply_input_restrictions(int firstComponent, int maxComponents, int discardLevels, int maxLayers, Kdu_dims region) throws KduException { throw new KduException("The Kakadu JPEG 2000 codec is not installed"); }
	public int Get_num_components() throws KduException { throw new KduException("The Kakadu JPEG 2000 codec is not installed"); }
	public int Get_bit_depth(int component) throws KduException { throw new KduException("The Kakadu JPEG 2000 codec is not installed"); }
	public void Get_dims(int component, Kdu_dims dims) throws KduException { throw new KduException("The Kakadu JPEG 2000 codec is not installed"); }
	public Kdu_tile Open_tile(Kdu_coords index) throws KduException { throw new KduException("The Kakadu JPEG 2000 codec is not installed"); }
}
