/*
 * Decodes a lossless JPEG (SOF3) byte stream into raw interleaved samples: one byte per sample for
 * precisions up to 8, otherwise two little-endian bytes. decode first runs processMarkers, which
 * walks the header segments up to SOS and fills the DecoderState with frame size, components,
 * Huffman tables, predictor and restart interval. It then sizes the output and calls processBytes
 * to decode the entropy-coded data row by row. Each sample is a Huffman-coded difference category
 * plus extra bits, added to a prediction taken from neighbours already written to the output
 * buffer. All work goes through instance fields (read position, bit buffer, output position and
 * Huffman scratch values), so an instance decodes one buffer at a time.
 */
package com.garberex.codec.jpeg;

import com.garberex.dicom.DicomReader;
import com.garberex.dicom.Jdt;
import com.garberex.log.JdtLogger;

import java.io.IOException;

public class Jpeg14Decoder
{

    /**
     * Log messages are filed under the DicomReader class rather than this one.
     */
    protected JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(DicomReader.class);
    
    /**
     * Marker constants hold only the byte that follows 0xFF in a JPEG marker; processMarkers and
     * processRestart compare against that low byte.
     */
    private static final int APP0 = 224;

    /**
     * bmask[n] keeps the low n bits, for n from 0 to 16; get_bits uses it to cut the requested
     * bits out of the bit buffer.
     */
    private static final int[] bmask = { 
        0x0000, 0x0001, 0x0003, 0x0007, 
        0x000f, 0x001f, 0x003f, 0x007f, 
        0x00ff, 0x01ff, 0x03ff, 0x07ff, 
        0x0fff, 0x1fff, 0x3fff, 0x7fff, 
        0xffff
    };

    private static final int DHT = 196;

    private static final int DRI = 221;

    private static final int EIGHT = 8;
    
    private static final int EOI = 217;

    private static final String ERROR_MESSAGE_BAD_HUFFMAN_CODE = "bad Huffman code";

    /**
     * extendOffset[n] is 1 - 2^n, and extend adds it to an n-bit value below extendTest[n]
     * (2^(n-1)) to make it negative. For n = 3, raw value 2 becomes 2 - 7 = -5 while 5 stays 5.
     */
    private static final int[] extendOffset =
    {
        0, -1, -3, -7, -15, -31, -63, -127, -255, -511, -1023, -2047, -4095, -8191, -16383, -32767
    };

    /**
     * Only entries 0 to 15 exist, so the decoding methods handle category 16 before extend is ever
     * called.
     */
    private static final int[] extendTest =
    { 
        0, 0x0001, 0x0002, 0x0004, 0x0008, 
        0x0010, 0x0020, 0x0040, 0x0080, 0x0100, 
        0x0200, 0x0400, 0x0800, 0x1000, 0x2000, 0x4000 
    };

    /**
     * Refill stops at 57 buffered bits, so the buffer holds at most 56 bits before a byte is
     * shifted in and never more than 64 after.
     */
    private static final int FIVE_SEVEN = 57;

    private static final int ONE = 1;
    
    private static final int OXFF = 0xff;

    private static final int OXFF2 = 0xff;
    
    /**
     * Byte form of 0xff, so a signed byte read from the input can be compared directly.
     */
    private static final byte OXFF2Byte = (byte) 0xff;
    
    private static final int OXFFFF = 0xffff;

    private static final int RST0 = 208;
      
    private static final int SOF3 = 195;
    
    private static final int SOI = 216;

    private static final int SOS = 218;
    
    private static final int ZERO = 0;
    
    /**
     * Bit reservoir: the low bitsleft bits are unread, most significant first; bits above them are
     * stale and ignored.
     */
    private long bitbuffer;

    private int bitsleft = 0;

    /**
     * Read position in inbuffer, shared by header parsing and entropy decoding; after
     * processMarkers it points at the first byte of scan data.
     */
    private int bytecounter = 0;

    private byte currentByte;

    private byte nextByte;
    
    /**
     * code, codeLength, valueIndex, bit and value are scratch fields that carry one Huffman decode
     * between huffDecode and its helper methods.
     */
    int code;

    /**
     * Holds tables, components, predictor and restart counters parsed from the header and updated
     * while decoding.
     */
    private DecoderState state = new DecoderState();
    
    int codeLength;

    private byte[] inbuffer;

    int valueIndex;

    private int componentCount;

    private byte[] outbuffer;

    /**
     * Next byte index in outbuffer; advances by 1 per sample, or by 2 when precision exceeds 8.
     */
    private int pixelcounter = 0;

    int bit;

    int value;

    private int width;

    private int height;

    private int precision;
    
    /** Constructor */
    public Jpeg14Decoder()
    {
    }

    /**
     * Decode the given JPEG byte buffer.
     * 
     * @param inbuffer The JPEG byte buffer to decode.
     *
     * @return The decoded byte buffer.
     * 
     * @throws IOException When the buffer provided does not contain a valid
     * JPEG encoded byte array.
     */
    public byte[] decode(byte[] inbuffer) throws IOException
    {
        // Resetting here keeps a second call from starting with the previous buffer's bits or
        // restart interval; without a DRI segment the interval stays 0 and no restarts occur.
        bitsleft = 0;
        bitbuffer = 0;
        bytecounter = 0;
        state.restartInterval = 0;
        
        this.inbuffer = inbuffer;

        processMarkers();

        if (width <= 0 || height <= 0 || componentCount <= 0 || precision < 2 || precision > 16)
        {
            throw new IOException("Invalid lossless JPEG frame or scan header");
        }

        // Samples above 8 bits take two bytes each. Example: 512 x 512, one component, precision
        // 12 gives 524288 bytes; the long product keeps the size check from int overflow.
        long outlength;
        if (precision > 8)
        {
            outlength = (long) width * height * componentCount * 2;
        }
        else
        {
            outlength = (long) width * height * componentCount;
        }
        if (outlength > Integer.MAX_VALUE)
        {
            throw new IOException("Lossless JPEG image too large: " + outlength + " bytes");
        }
        outbuffer = new byte[(int) outlength];

        processBytes();

        return outbuffer;
    }

    /**
     * Decode the first row of the image.
     *
     * @throws IOException If the JPEG stream is malformed.
     */
    private void decodeFirstRow() throws IOException
    {
        // Used for row 0 and for the first row after each restart: the first pixel gets
        // 2^(precision-1) as its prediction and every later pixel uses its left neighbour of the
        // same component, since no row above may be used.
        int incrementor;
        int decodeBuffer = 0, diff = 0, sample = 0;

        // decode first pixel
        for (incrementor = 0; incrementor < componentCount; incrementor++)
        {
            // huffDecode returns the difference category t: 0 means a zero difference, 16 means
            // 32768 with no extra bits, and otherwise t extra bits follow and are sign-extended.
            int t = huffDecode(state.scanComponents[incrementor].dcTable);
            if (t == 16)
                diff = 32768; 

            else
            if (t != 0)
            {
                decodeBuffer = get_bits(t);
                diff = extend(decodeBuffer, t);
            }
            else
                diff = 0;

            // Example at precision 8: the prediction is 128, so diff -5 stores 123.
            if (precision > 8)
                performanceTestLargePrecision(diff);
            else
                performanceTestSmallPrecision(diff);
                
        }

        // decode second through last pixel
        for (int k = 1; k < width; k++)
        {
            for (incrementor = 0; incrementor < componentCount; incrementor++)
            {
                int t = huffDecode(state.scanComponents[incrementor].dcTable);
                if (t == 16)
                    diff = 32768; 

                else
                if (t != 0)
                {
                    decodeBuffer = get_bits(t);
                    diff = extend(decodeBuffer, t);
                }
                else
                    diff = 0;

                if (precision > 8)
                    performanceTestLargePrecisionTwo(diff);
                else
                    performanceTestSmallPrecisionTwo(diff);
                    
            }
        }
        // Each call counts its row against the current restart interval, so processBytes finds one
        // row already used.
        if (state.restartRowLength != 0)
            state.restartCountdown--;
    }

    private final int extend(int bits, int extendLength)
    {
        // Values whose top bit is clear stand for negative differences.
        if (bits < extendTest[extendLength])
        {
            bits += extendOffset[extendLength];
        }
        return bits;
    }

    /**
     * Appends whole bytes to the reservoir until 57 bits are held, the input ends or a marker is
     * met. 0xFF followed by 0x00 is a stuffed byte: the 0xFF is kept as data and the 0x00 is
     * skipped.
     */
    private final void fillBitBuffer(int nbits)
    {

        while (bitsleft < FIVE_SEVEN)
        { 
            // At the end of the input the loop stops without adding bits.
            if (bytecounter == inbuffer.length)
            {
                currentByte = 0;

                break;
            }

            currentByte = inbuffer[bytecounter++];

            if (currentByte == OXFF2Byte)
            {
                nextByte = inbuffer[bytecounter++];

                if (nextByte != 0)
                {

                    // A real marker: stepping back leaves bytecounter on the 0xFF so
                    // processRestart can find it.
                    bytecounter -= 2;

                    if (bitsleft >= nbits)
                        break;

                    // a marker was reached but more bits are needed: pad with zero bits
                    currentByte = 0;
                }
            }

            // The mask stops the byte's sign bit from spreading into the higher bits of the long.
            bitbuffer = (bitbuffer << 8) | (((int) currentByte) & OXFF2);

            bitsleft += 8;
        }
    }

    /**
     * Consumes n bits already peeked with show_bits8; callers must make sure n bits are buffered.
     */
    private final void flush_bits(int n)
    {
        bitsleft -= n;
    }

    private final int get_bit()
    {

        if (bitsleft == 0)
        {
            fillBitBuffer(ONE);
        }
        // The pre-decrement both consumes the bit and selects it: with bitsleft 5, bit 4 is
        // returned and 4 bits remain.
        return (int) (bitbuffer >> --bitsleft) & ONE;
    }

    private final int get_bits(int n)
    {

        if (bitsleft < n)
        { 
            fillBitBuffer(n);
        }
        // Example: with 20 bits held and n = 3, bits 19 to 17 are returned and bitsleft drops to
        // 17.
        return (int) (bitbuffer >> (bitsleft -= n)) & bmask[n];
    }

    /**
     * Reades a word (two bytes) from the byte array.
     *
     * @param buffer The byte buffer to read from.
     * 
     * @param offset The offset at which to read.
     *  
     * @return The next two bytes in the buffer.
     *
     */
    private int get2Bytes(byte[] buffer, int offset)
    {
        // Little-endian, matching how 16-bit samples are written: bytes 0x34, 0x12 give 0x1234.
        return (0x0000000ff & buffer[offset]) + 256 * (0x000000ff & buffer[offset + 1]);
    }

    private final int getMarker()
    {
        // Reads a big-endian 16-bit value and advances by two; the header parser uses it for
        // markers, lengths, height and width.
        return (((int) inbuffer[bytecounter++] & OXFF) << 8 | ((int) inbuffer[bytecounter++] & OXFF));
    }

    /**
     * Decodes one Huffman symbol from table dc and leaves the bit position just after the code.
     * Codes found in the lookup tables indexed by the next 8 bits resolve at once; longer codes
     * consume those 8 bits and then grow bit by bit.
     */
    private int huffDecode(int dc)
        throws IOException
    {

        // try quick lookup first  
        code = show_bits8();

        // A nonzero lookupLen means the 8 peeked bits start with a complete code of that length.
        if (state.huffmanTables[dc].lookupLen[code] != 0)
        { 
            performanceTestFlush(dc);
        }
        else
        {
            // have to decode it the hard way
            bitsleft -= EIGHT;

            // The 8 peeked bits become the first 8 bits of a longer code.
            codeLength = EIGHT;

            performanceTestWhile(dc);

            // A code that runs past 16 bits matches no table entry.
            if (codeLength > 16)
                throw new IOException(ERROR_MESSAGE_BAD_HUFFMAN_CODE);

            // code has been found, now find the value
            performaceTestHts(dc);
        }
        return value;
    }

    private void performaceTestHts(int dc)
    {
        // Codes of one length are consecutive, so the symbol sits at valPtr[len] plus the code's
        // distance from minCode[len]. Example: valPtr 5, minCode 0x1E and code 0x20 give
        // huffVal[7].
        valueIndex = state.huffmanTables[dc].valPtr[codeLength];

        valueIndex += code - state.huffmanTables[dc].minCode[codeLength];

        value = state.huffmanTables[dc].huffVal[valueIndex];
    }

    /**
     * Decodes the first sample of component incrementor in a row after the first, predicting it
     * from the same sample one row up, width * componentCount samples back.
     */
    private void performanceTestFirstForProcessBytes(int incrementor)
        throws IOException
    {

        int t = huffDecode(state.scanComponents[incrementor].dcTable);
        int diff = 0, decodeBuffer = 0;

        if (t == 16)
        {
            diff = 32768; 
        }
        else
        if (t != 0)
        {
            decodeBuffer = get_bits(t);
            diff = extend(decodeBuffer, t);
        }

        if (precision > 8)
        {
            // The low byte is stored first, then the same sum is recomputed and shifted for the
            // high byte; the sample above is not touched by the write. Results keep only 16 bits,
            // so a diff of 32768 wraps around.
            byte tempbuffer = (byte) (get2Bytes(outbuffer, pixelcounter - 2 * componentCount * width) + diff);

            outbuffer[pixelcounter] = tempbuffer;

            tempbuffer = (byte) ((get2Bytes(outbuffer, pixelcounter - 2 * componentCount * width) + diff) >> 8);

            outbuffer[pixelcounter + 1] = tempbuffer;

            pixelcounter += 2;
        }
        else
        {
            // The sum is truncated to a byte, so results wrap modulo 256.
            byte tempbuffer = (byte) ((0x000000FF & outbuffer[pixelcounter - componentCount * width]) + diff);

            outbuffer[pixelcounter] = tempbuffer;

            pixelcounter += 1;
        }
    }

    private void performanceTestFlush(int dc)
    {
        // Drops only the code's own bits from the 8 peeked, leaving the rest for the extra bits.
        flush_bits(state.huffmanTables[dc].lookupLen[code]);

        value = state.huffmanTables[dc].lookupVal[code];
    }

    private void performanceTestLargePrecision(int diff)
    {
        // Example: precision 12 gives 2048 + diff, stored low byte then high byte.
        byte tempbuffer = (byte) ((1 << (precision - 1)) + diff);

        outbuffer[pixelcounter] = tempbuffer;

        tempbuffer = (byte) (((1 << (precision - 1)) + diff) >> 8);

        outbuffer[pixelcounter + 1] = tempbuffer;

        pixelcounter += 2;
    }

    private void performanceTestLargePrecisionFor(int diff)
    {

        // ra is the left neighbour, rb the sample above and rc the one above-left, with pixels 2 *
        // componentCount bytes apart.
        int tempbuffer = predict(
                get2Bytes(outbuffer, pixelcounter - 2 * componentCount), 
                get2Bytes(outbuffer, pixelcounter - width * 2 * componentCount),
                get2Bytes(outbuffer, pixelcounter - width * 2 * componentCount - 2 * componentCount)) + diff;

        outbuffer[pixelcounter] = (byte) tempbuffer;
       
        outbuffer[pixelcounter + 1] = (byte) (tempbuffer >> 8);

        pixelcounter += 2;
    }

    private void performanceTestLargePrecisionTwo(int diff)
    {
        // Left-neighbour prediction used along the first row of an interval.
        byte tempbuffer = (byte) (get2Bytes(outbuffer, pixelcounter - 2 * componentCount) + diff);

        outbuffer[pixelcounter] = tempbuffer;

        tempbuffer = (byte) ((get2Bytes(outbuffer, pixelcounter - 2 * componentCount) + diff) >> 8);

        outbuffer[pixelcounter + 1] = tempbuffer;

        pixelcounter += 2;
    }

    /**
     * Decodes a sample other than the first in a row that has a row above, using the scan's
     * predictor.
     */
    private void performanceTestSecondForProcessBytes(int incrementor)
        throws IOException
    {

        int t = huffDecode(state.scanComponents[incrementor].dcTable);
        int diff = 0, decodeBuffer;
        // A zero category leaves diff at 0.
        if (t == 16)
        {
            diff = 32768;
        }
        else
        if (t != 0)
        {
            decodeBuffer = get_bits(t);
            diff = extend(decodeBuffer, t);
        }

        if (precision > 8)
        {
            performanceTestLargePrecisionFor(diff);
        }
        else
        {
            performanceTestSmallPrecisionFor(diff);
        }
    }

    private void performanceTestSmallPrecision(int diff)
    {
        byte tempbuffer = (byte) ((1 << (precision - 1)) + diff);

        outbuffer[pixelcounter] = tempbuffer;

        pixelcounter += 1;
    }

    private void performanceTestSmallPrecisionFor(int diff)
    {
        // Uses the same neighbours as the 16-bit case but one byte per sample; the byte cast wraps
        // the sum modulo 256.
        byte tempbuffer =
            (byte) ( 
                predict(
                        (0x000000FF & outbuffer[pixelcounter - componentCount]), 
                        (0x000000FF & outbuffer[pixelcounter - width*componentCount]), 
                        (0x000000FF & outbuffer[pixelcounter - width*componentCount - componentCount]))
                + 
                diff);

        outbuffer[pixelcounter] = tempbuffer;

        pixelcounter ++;
    }

    private void performanceTestSmallPrecisionTwo(int diff)
    {
        byte tempbuffer = (byte) ((0x000000FF & outbuffer[pixelcounter - componentCount]) + diff);

        outbuffer[pixelcounter] = tempbuffer;

        pixelcounter += 1;
    }

    private void performanceTestWhile(int dc)
    {

        // Appends one bit at a time until the code is no greater than maxCode for its length; a
        // code of 0xffff ends the loop anyway, and huffDecode then checks the length.
        while (code > state.huffmanTables[dc].maxCode[codeLength])
        {
            bit = get_bit();

            code = (code << 1) | bit;

            codeLength++;

            if (code == OXFFFF)
                break;
        } 
    }

    /**
     * Selection values 1 to 7 come from the scan header; any other value predicts 0. Example with
     * ra 100, rb 110, rc 105: 4 gives 105, 5 gives 102, 6 gives 107, 7 gives 105.
     */
    private int predict(int ra, int rb, int rc)
    {
        switch (state.predictor)
        {
            case 1 :
                return ra;
    
            case 2 :
                return rb;
    
            case 3 :
                return rc;
    
            case 4 :
                return ra + rb - rc;
    
            case 5 :
                return ra + ((rb - rc) >> 1);
    
            case 6 :
                return rb + ((ra - rc) >> 1);
    
            case 7 :
                return (ra + rb) >> 1;
    
            default :
                return 0;
        }
    }

    private void processBytes()
        throws IOException
    {

        pixelcounter = 0;
        
        // The restart interval becomes whole rows by integer division. Example: 1024 with width
        // 512 gives 2 rows; an interval shorter than one row gives 0, which turns restart handling
        // off.
        state.restartRowLength = state.restartInterval / width;
        
        state.restartCountdown = state.restartRowLength;
        
        state.restartMarkerIndex = 0;

        // decodeFirstRow already uses up one row of the first interval.
        decodeFirstRow();

        for (int row = 1; row < height; row++)
        {

            // process restart marker
            if (row != 0 && state.restartRowLength != 0)
            {
                // With 2 rows per interval, row 0 leaves the countdown at 1 and row 1 at 0, so row
                // 2 reads its RSTm marker and is decoded as a first row.
                if (state.restartCountdown == 0)
                {
                    processRestart();
                    decodeFirstRow();

                    continue;
                }
                state.restartCountdown--;
            }

            // first pixel in the row
            for (int len = 0; len < componentCount; len++)
            {
                // Rows are laid out as width * componentCount interleaved samples, so the
                // components of one pixel are decoded in turn.
                performanceTestFirstForProcessBytes(len);
            } // end for

            // rest of the pixels in the row
            for (int k = 1; k < width; k++)
            {

                for (int len = 0; len < componentCount; len++)
                {
                    performanceTestSecondForProcessBytes(len);
                }
            }
        } // for row  
    }

    /**
     * Parses the JPEG stream and looks for the necessary information to decode the actual
     * image. All markers are ignored, except for the DHT, DRI, SOF3 and SOS markers.
     * 
     * @throws IOException Thrown when the stream is malformed.
     */
    private final void processMarkers()
        throws IOException
    {

        int Ls = 0, Ns = 0, Tqi = 0, ThTd = 0, marker;

        // process start of inbuffer
        if ((getMarker() & OXFF) != SOI)
        {
            throw new IOException("Not a valid lossless JPEG file");
        } 

        // Segments are handled until SOS, which leaves bytecounter at the scan data; only the low
        // byte of each marker is compared.
        do
        { 
            marker = getMarker();

            // process input data
            switch (marker & OXFF)
            {

                case SOF3 : // start of frame
                    int Lf, Nf, Hi, Ci;
                    Lf = getMarker();

                    precision = inbuffer[bytecounter++];

                    height = getMarker();

                    width = getMarker();

                    Nf = inbuffer[bytecounter++];
                    // Frame components are stored by their identifier Ci rather than by position,
                    // so the array has Nf + 1 slots.
                    state.frameComponents = new FrameComponent[Nf + 1];

                    for (int index = 0; index < Nf; index++)
                    {

                        // reading frame header
                        Ci = inbuffer[bytecounter++];

                        state.frameComponents[Ci] = new FrameComponent();

                        Hi = inbuffer[bytecounter++];
                                           
                        // The high nibble holds horizontal sampling and the low nibble vertical
                        // sampling.
                        state.frameComponents[Ci].horizontalSampling = (Hi & 0xF0) >> 4;

                        state.frameComponents[Ci].verticalSampling = Hi & 0x0F;

                        state.frameComponents[Ci].quantTable = inbuffer[bytecounter++];
                    } 

                    break;

                case SOS : // start of scan
                    Ls    = getMarker();
                    Ns    = inbuffer[bytecounter++];
                    // The scan's component count sets the samples per pixel used for both layout
                    // and decoding.
                    componentCount = Ns;
                    state.scanComponents = new ScanComponent[Ns];

                    for (int index = 0; index < Ns; index++)
                    {

                        // reading scan header
                        Ci = inbuffer[bytecounter++];

                        state.scanComponents[index] = new ScanComponent();

                        ThTd = inbuffer[bytecounter++];

                        // Each scan component selects its Huffman table from the high nibble; the
                        // low nibble is stored as acTable.
                        state.scanComponents[index].dcTable = (ThTd & 0xF0) >> 4;
                        state.scanComponents[index].acTable = ThTd & 0x0F;

                    } 

                    // The byte after the components is the selection value passed to predict.
                    state.predictor = inbuffer[bytecounter++];
                    // skip the remaining two bytes of the scan header
                    bytecounter += 2;

                    break;

                case DHT : // define huffman tables
                    // one segment may define several tables, each one built on its own
                    int dhtLength = getMarker() - 2;
                    while (dhtLength > 0)
                    {
                        HuffmanTable huffmantable = new HuffmanTable();

                        // parseDht returns the new read position, and the table's len is taken as
                        // the bytes still left in the segment, so the loop builds one table per
                        // pass until len is no longer positive.
                        bytecounter = huffmantable.parseDht(inbuffer, bytecounter, dhtLength);
                        dhtLength = huffmantable.len;

                        // A table with an id seen before replaces the earlier one.
                        state.huffmanTables[huffmantable.tableId] = huffmantable;
                    }

                    break;

                case DRI : // define restart interval
                    // Skips the segment length; the interval follows.
                    getMarker();
                    state.restartInterval = getMarker();
                    break;
                    
                default : // segment to skip
                    log.debug("Received unknown marker "+Integer.toHexString(marker)+", trying to jump over");
                    
                    // The segment length counts its own two bytes, hence the -2.
                    int length = getMarker();
                    bytecounter += (length - 2);
                    break;
            }
        } while ((marker & OXFF) != SOS);
    }

    /**
     * Process the restart of the decoder.
     * 
     * @throws IOException Thrown if the stream is malformed. There should be RST
     * markers between the encoded frames.
     */
    private void processRestart()
        throws IOException
    {

        int rst;

        // Buffered bits end before the marker, since fillBitBuffer stops there, and are dropped so
        // the new interval starts on a byte boundary.
        bitsleft /= EIGHT;
        bitsleft = 0;
        
        while (true)
        {
            // reading pending marker
            while ((inbuffer[bytecounter++] & OXFF) != OXFF2)
            {
            }
            // reading all ff's
            while (true)
            {
                // Any run of 0xFF fill bytes before the marker code is skipped.
                rst = (inbuffer[bytecounter++] & OXFF);
                if (rst != OXFF2)
                {
                    break;
                }
            }

            // a zero after 0xff is a stuffed byte, not a marker: keep searching
            if (rst != 0)
                break;
        }

        // RST markers must cycle from RST0 to RST7 in order; restartMarkerIndex wraps from 7 back
        // to 0.
        if (rst != RST0 + state.restartMarkerIndex)
        {
            throw new IOException("messed up restart markers");
        }
        state.restartCountdown = state.restartRowLength;
        state.restartMarkerIndex = (state.restartMarkerIndex + 1) & 7;
    }

    /**
     * Peeks at the next 8 bits without consuming them; huffDecode decides how many to flush.
     */
    private final int show_bits8()
    {
        if (bitsleft < EIGHT)
        { 
            fillBitBuffer(EIGHT);
        }
        return (int) ((bitbuffer >> (bitsleft - EIGHT)) & 255);
    }
}
