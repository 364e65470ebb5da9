/*
 * Builds series header XML by hand and checks that XmlSeriesHeader reads it in four cases: after a
 * SeriesHeaderMessage round trip, from raw deflated bytes in the declared charset, from an
 * ultrasound image with an incomplete region, and from text that is not well formed. HEADER
 * describes one series of two frames. The frames share one instance UID but differ in frame number
 * and Z position, so the assertions can tell per-frame values apart from shared and common ones.
 */
package com.syrobex.lib.j2cprotocol;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syrobex.lib.dicomtools.DicomValueAccessor;
import com.syrobex.lib.imaging.ImageId;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;

import org.junit.jupiter.api.Test;

class XmlSeriesHeaderTest {

    /**
     * Template for one frame: %d fills FRAMENUMBER and %s fills the Z of the frame's plane
     * position. The slice thickness of 2.5 sits in the frame's own functional groups.
     */
    private static final String FRAME = "<IMAGE><INSTANCEUID>1.2.3.4.5</INSTANCEUID><FRAMENUMBER>%d</FRAMENUMBER>"
        + "<NUMBEROFFRAMES>2</NUMBEROFFRAMES><WINDOWLEVEL><CENTRE>40</CENTRE><WIDTH>400</WIDTH></WINDOWLEVEL>"
        + "<PERFRAMEFUNCTIONALGROUPS><PLANEPOSITION><POSITION><X>0</X><Y>0</Y><Z>%s</Z></POSITION></PLANEPOSITION>"
        + "<PIXELMEASURES><SLICETHICKNESS>2.5</SLICETHICKNESS></PIXELMEASURES></PERFRAMEFUNCTIONALGROUPS></IMAGE>";

    /**
     * No IMAGE carries ROWS, so a row count can only come from COMMONIMAGE (512). The orientation
     * appears only in the shared groups of SOPINSTANCE, and frames 0 and 1 get Z values of -10 and
     * -12.5.
     */
    private static final String HEADER = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><SERIESHEADER>"
        + "<PATIENT><NAME>Doe^Jane</NAME><ID>P1</ID></PATIENT>"
        + "<STUDY><INSTANCEUID>1.2.3</INSTANCEUID><DATE>20200102</DATE><REQUESTEDPROCEDUREID>RP7</REQUESTEDPROCEDUREID></STUDY>"
        + "<SERIES><INSTANCEUID>1.2.3.4</INSTANCEUID><NUMBER>5</NUMBER><MODALITY>CT</MODALITY></SERIES>"
        + "<COMMONIMAGE><ROWS>512</ROWS><COLUMNS>256</COLUMNS></COMMONIMAGE>"
        + "<SOPINSTANCE><INSTANCEUID>1.2.3.4.5</INSTANCEUID><SHAREDFUNCTIONALGROUPS><PLANEORIENTATION><ORIENTATION>"
        + "<ROWVECTOR><X>1</X><Y>0</Y><Z>0</Z></ROWVECTOR><COLUMNVECTOR><X>0</X><Y>1</Y><Z>0</Z></COLUMNVECTOR>"
        + "</ORIENTATION></PLANEORIENTATION></SHAREDFUNCTIONALGROUPS></SOPINSTANCE>"
        + String.format(FRAME, 0, "-10") + String.format(FRAME, 1, "-12.5") + "</SERIESHEADER>";

    /** The header arrives deflated in a series header message, as the server sends it. */
    @Test
    void readsTheHeaderOfAMultiFrameSeriesFromItsMessage() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Writing the message and reading it back over a byte array puts the header through the
        // message's own encoding before it is parsed.
        new SeriesHeaderMessage(HEADER).write(new DataOutputStream(bytes));
        SeriesHeaderMessage received = new SeriesHeaderMessage();
        received.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        XmlSeriesHeader header = new XmlSeriesHeader(received.getSeriesHeader());

        assertEquals("Doe^Jane", header.getPatientName());
        assertEquals("20200102", header.getStudyDate());
        assertEquals("5", header.getSeriesNumber());
        assertEquals("CT", header.getSeriesModality());
        assertEquals("RP7", header.getRequestedProcedureId());
        // Two IMAGE elements give two images, even though both name the same instance UID.
        assertEquals(2, header.getNumberOfImages());
        // Looking up by that shared UID therefore yields the ids of both frames.
        assertEquals(2, header.findImageIds("1.2.3.4.5").size());
        assertEquals(1, header.getImageFrameNumber(1));
        // values the frame lacks come from the common image section
        assertEquals(512, header.getImageRows(1));
        // The centre of 40 comes from the first frame's own WINDOWLEVEL and is returned as a
        // one-element array.
        assertArrayEquals(new double[] { 40 }, header.getImageWindowLevelCentres(0));

        // position and thickness from the frame's own functional groups, orientation from the shared ones
        ImageId second = header.getImageId(1);
        DicomValueAccessor frameGroups = ((DicomValueAccessor[]) header.getElementValue(second, 1900))[1];
        // Index 2 of the position values is Z: the second frame's 0, 0, -12.5 gives -12.5, read
        // back as a float.
        assertEquals(-12.5f, ((Object[]) ((DicomValueAccessor[]) frameGroups.getElementValue(1849))[0].getElementValue(440))[2]);
        assertEquals(2.5f, ((DicomValueAccessor[]) frameGroups.getElementValue(1872))[0].getElementValue(205));
        DicomValueAccessor sharedGroups = ((DicomValueAccessor[]) header.getElementValue(second, 1899))[0];
        // The orientation holds the row vector 1, 0, 0 and then the column vector 0, 1, 0, so
        // index 4 is the column vector's Y, which is 1.
        assertEquals(1f, ((Object[]) ((DicomValueAccessor[]) sharedGroups.getElementValue(1850))[0].getElementValue(441))[4]);
        // An element that no section supplies reads as null rather than throwing.
        assertNull(header.getElementValue(second, 1873));
    }

    /** The header's bytes are in the ISO-8859-1 its XML declaration names. */
    @Test
    void readsANonAsciiNameInTheDeclaredCharset() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Builds the message body by hand: deflated data inside a VariableBlockOutputStream. This
        // lets the test choose the exact bytes of the header text.
        OutputStream out = new DeflaterOutputStream(new VariableBlockOutputStream(new DataOutputStream(bytes)));
        // ISO-8859-1 gives each of ü and ö a single byte, matching HEADER's declaration. The
        // parser must honour the declared encoding for the name to come back unchanged.
        out.write(HEADER.replace("Doe^Jane", "M\u00fcller^J\u00f6rg").getBytes(StandardCharsets.ISO_8859_1));
        // Closing finishes the deflate stream and flushes it through to the byte array; without it
        // the read below would see truncated data.
        out.close();
        SeriesHeaderMessage received = new SeriesHeaderMessage();
        received.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));

        assertEquals("M\u00fcller^J\u00f6rg", new XmlSeriesHeader(received.getSeriesHeader()).getPatientName());
    }

    /** A region that lacks a value is left out; the other regions of the image are read. */
    @Test
    void skipsAnUltrasoundRegionWithoutItsPhysicalDelta() throws Exception {
        // Template for one ultrasound region, where %s is the slot for PHYSICALDELTAX, so the same
        // region can be built with and without it.
        String region = "<REGION><REGIONSPATIALFORMAT>1</REGIONSPATIALFORMAT><PHYSICALUNITSXDIRECTION>3</PHYSICALUNITSXDIRECTION>"
            + "<PHYSICALUNITSYDIRECTION>3</PHYSICALUNITSYDIRECTION>%s<PHYSICALDELTAY>0.02</PHYSICALDELTAY>"
            + "<REGIONLOCATIONMINX0>0</REGIONLOCATIONMINX0><REGIONLOCATIONMINY0>0</REGIONLOCATIONMINY0>"
            + "<REGIONLOCATIONMAXX1>99</REGIONLOCATIONMAXX1><REGIONLOCATIONMAXY1>79</REGIONLOCATIONMAXY1></REGION>";
        // The first region gets a delta X of 0.01 and the second gets none.
        XmlSeriesHeader header = new XmlSeriesHeader("<SERIESHEADER><SERIES><INSTANCEUID>1.2</INSTANCEUID>"
            + "<MODALITY>US</MODALITY></SERIES><IMAGE><INSTANCEUID>1.2.1</INSTANCEUID><FRAMENUMBER>0</FRAMENUMBER>"
            + "<SEQUENCEOFULTRASOUNDREGIONS>" + String.format(region, "<PHYSICALDELTAX>0.01</PHYSICALDELTAX>")
            + String.format(region, "") + "</SEQUENCEOFULTRASOUNDREGIONS></IMAGE></SERIESHEADER>");

        DicomValueAccessor[] regions = (DicomValueAccessor[]) header.getElementValue(header.getImageId(0), 385);
        // Only the first region remains: the one lacking PHYSICALDELTAX is dropped instead of
        // failing the whole image.
        assertEquals(1, regions.length);
        // The expected 0.01 boxes to a Double, so the stored region value must be a Double, not a
        // Float.
        assertEquals(0.01, regions[0].getElementValue(399));
    }

    @Test
    void rejectsATextThatIsNoSeriesHeader() {
        // SERIESHEADER and IMAGE are never closed, so the text is not well-formed XML.
        assertThrows(J2cInconsistentDataException.class, () -> new XmlSeriesHeader("<SERIESHEADER><IMAGE>"));
    }
}
