/*
 * Stand-in for the Kakadu JPEG 2000 codec bindings kdu_jni (a vendor SDK with no public package):
 * the coordinate and region types hold their values; the codec itself is not present, so its
 * operations throw KduException.
 */
package kdu_jni;

public class Kdu_global
{
	public static void Kdu_customize_errors(Kdu_message handler) throws KduException { }
	public static void Kdu_customize_warnings(Kdu_message handler) throws KduException { }
	public static void Kdu_convert_ycc_to_rgb(Kdu_line_buf c1, Kdu_line_buf c2, Kdu_line_buf c3, int width) throws KduException { throw new KduException("The Kakadu JPEG 2000 codec is not installed"); }
}
