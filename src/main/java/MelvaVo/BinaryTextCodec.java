package MelvaVo;

import java.util.HexFormat;

/**
 * Text form of binary values (keys, signatures, flags) in license files: hexadecimal digits.
 */
public final class BinaryTextCodec {

    private BinaryTextCodec() {
    }

    public static String encode(byte[] bytes) {
        return HexFormat.of().formatHex(bytes);
    }

    public static byte[] decode(String text) {
        // Surrounding whitespace is ignored. An odd number of digits or a non-hex character throws
        // IllegalArgumentException.
        return HexFormat.of().parseHex(text.trim());
    }
}
