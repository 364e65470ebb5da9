package MelvaVo;

/**
 * Hexadecimal text form of the license signing keys.
 */
public final class KeyCodec
{
    /**
     * Static methods only; no instances.
     */
    private KeyCodec( ) {
    }
    /**
     * Both directions go through BinaryTextCodec, so the text form is whatever that codec
     * produces.
     */
    public static String    encode( byte[] key ) {
		return BinaryTextCodec.encode( key );
    }
    public static byte[]    decode( String hex ) {
		return BinaryTextCodec.decode( hex );
    }
}
