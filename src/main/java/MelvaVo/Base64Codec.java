package MelvaVo;

import java.util.Base64;

/**
 * Base64 text form of the serialized values in license files.
 */
public final class Base64Codec {

    private Base64Codec() {
    }

    public static String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static byte[] decode(String text) {
        // Basic alphabet. Line breaks or other foreign characters throw IllegalArgumentException.
        return Base64.getDecoder().decode(text);
    }
}
