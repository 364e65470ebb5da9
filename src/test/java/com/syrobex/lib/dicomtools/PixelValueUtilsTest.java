package com.syrobex.lib.dicomtools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syrobex.lib.imaging.ImageId;
import com.syrobex.lib.j2cprotocol.XmlSeriesHeader;

import org.apache.commons.lang.math.IntRange;
import org.junit.jupiter.api.Test;

/**
 * The stored pixel value range of an image, as its smallest and largest pixel value elements give it.
 */
class PixelValueUtilsTest {

    /**
     * BITSSTORED 16 with PIXELREPRESENTATION 1 means signed pixels; PIXELMINIMUM 65535 is 0xFFFF,
     * which is -1 as a signed 16-bit value.
     */
    private static final String HEADER = "<SERIESHEADER><SERIES><INSTANCEUID>1.2</INSTANCEUID><MODALITY>CT</MODALITY></SERIES>"
        + "<IMAGE><INSTANCEUID>1.2.1</INSTANCEUID><FRAMENUMBER>0</FRAMENUMBER><ROWS>2</ROWS><COLUMNS>2</COLUMNS>"
        + "<BITSSTORED>16</BITSSTORED><PIXELREPRESENTATION>1</PIXELREPRESENTATION>"
        + "<PIXELMINIMUM>65535</PIXELMINIMUM><PIXELMAXIMUM>2047</PIXELMAXIMUM></IMAGE></SERIESHEADER>";

    /** A signed image whose smallest value is stored as raw 65535, meaning -1. */
    @Test
    void signedValueRangeMatchesTheNarrowedMinimumAndMaximum() throws Exception {
        XmlSeriesHeader header = new XmlSeriesHeader(HEADER);
        ImageId imageId = header.getImageId(0);
        ImageDicomValueAccessor accessor = header.getValueAccessor(imageId);

        // Narrowed to 16 signed bits, 65535 - 65536 = -1; 2047 is positive and stays as it is.
        assertEquals(-1, PixelValueUtils.getPixelMinimum(accessor));
        assertEquals(new IntRange(-1, 2047), PixelValueUtils.getPixelValueRange(accessor));
    }
}
