package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class UniqueNameUtilsTest {

    @Test
    void aShortNameOfMultiByteCharactersTooLongInBytesGetsANumberedCopyName() {
        // 40 characters of two bytes each: 80 bytes, over the limit of 60, yet fewer than the 48
        // characters the copy name keeps of it
        final String name = "\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9"
            + "\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9"
            + "\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9"
            + "\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9";

        // Expected: the whole name after "Copy of ", then " (2)", even though only the original
        // name is in the list of names taken.
        assertEquals("Copy of " + name + " (2)", UniqueNameUtils.generateUniqueLabel(name, Arrays.asList(name)));
    }
}
