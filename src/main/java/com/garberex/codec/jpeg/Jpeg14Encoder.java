package com.garberex.codec.jpeg;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The encoder for lossless jpegs.
 */
public class Jpeg14Encoder
{
    /**
     * Code counts for lengths 1 to 16: none of length 1, three of length 2, one each of 3 to 16,
     * for 17 codes in total, one per HUFFVAL entry.
     */
    private static final byte[] BITS =
    {
        0x00, 0x03, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01, 0x01,
    };

    /**
     * bmask[n] keeps the low n bits; emitBits uses sizes up to 16.
     */
    private static int[] bmask = {  
        0x0000, 0x0001, 0x0003, 0x0007, 
        0x000f, 0x001f, 0x003f, 0x007f, 
        0x00ff, 0x01ff, 0x03ff, 0x07ff, 
        0x0fff, 0x1fff, 0x3fff, 0x7fff, 
        0xffff, 0x0001ffff, 0x0003ffff,
        0x0007ffff, 0x000fffff, 0x001fffff, 
        0x003fffff, 0x007fffff, 0x00ffffff,
        0x01ffffff, 0x03ffffff, 0x07ffffff, 
        0x0fffffff, 0x1fffffff, 0x3fffffff,
        0x7fffffff, 0xffffffff
    };

    private static final int DHT = 196;
    
    /** Four tables, each 257 elements, are used in the encoding phase:
     *  - huffcode (code values), 
     *  - huffsize (code lengths), 
     *  - ehufco (encoding table: code per symbol),
     *  - ehufsi (encoding table: code length per symbol).
     */
    private static int[] ehufco = new int[257];

    /**
     * These static tables are filled once in the static initializer and only read afterwards;
     * indexes are difference categories 0 to 16.
     */
    private static byte[] ehufsi = new byte[257];

    private static final int EOI = 217;
    
    /** The following two fields are built in the static initializer: */
    private static int[] huffcode = new int[257];

    private static byte[] huffsize = new byte[257];

    /**
     * Symbols are difference categories. Categories 0, 2 and 3 get codes 00, 01, 10, category 1
     * gets 110, and category k from 4 to 16 gets k-1 ones and a zero, up to 0xFFFE for 16.
     */
    private static final byte[] HUFFVAL =
    {
        0x00, 0x02, 0x03, 0x01, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F,
        0x10,
    };

    private static int[] numBitsTable = new int[256];

    private static final int SOF3 = 195;

    private static final int SOI = 216;

    private static final int SOS = 218;

    /**
     * numBitsTable[k] is the bit length of k, e.g. 5 gives 3; entry 0 holds 1, but zero is handled
     * separately.
     */
    static
    {
        // make a table used to calculate number of bits in a number
        for (int k = 0; k < 256; k++)
        {
            int length;
            int number;

            length = 1;
            number = k;

            while ((number >>= 1) != 0)
            {
                length++;
            }
            numBitsTable[k] = length;
        }

        // build huffman code sizes and codes
        int p = 0;
        int code = 0, si = 1;

        for (int l = 0; l < 16; l++)
        {
            for (int i = 1; i <= (int) BITS[l]; i++)
            {

                huffsize[p++] = (byte) si;
            }
            si++;
        }
        // A zero size ends the list; lastp is the code count, 17.
        huffsize[p] = (byte) 0;
        int lastp = p; 

        code = 0;
        si = huffsize[0];
        p = 0;

        // Canonical assignment: consecutive codes within one length, doubled when the length
        // grows.
        while (huffsize[p] != 0)
        {
            while (huffsize[p] == si)
            {
                huffcode[p++] = code;
                code++;
            }
            code <<= 1;
            si++;
        }

        // build encoding table
        p = 0;
        do
        {
            ehufco[(int) HUFFVAL[p]] = huffcode[p];
            ehufsi[(int) HUFFVAL[p]] = huffsize[p];
            p++;

        }
        while (p < lastp);
    }

    private int huffPutBits = 0;

    private int huffPutBuffer = 0;

    /** This is where the incremental encoding results are stored. */
    private ByteArrayOutputStream out;
    
    /**
     * Emits a number of bits to the output.
     *  
     * @param code the bits to be emitted
     * @param size the size of the bits
     */
    private void emitBits(short code, int size) 
        throws IOException
    {
        // Bits collect at the top of a 24-bit window, and whole bytes leave from bits 16 to 23. At
        // most 7 bits stay pending between calls, so a size of up to 16 always fits, and the
        // encoders' final seven 1-bits complete any partial last byte.
        int put_buffer = (int) code;
        int put_bits = huffPutBits;

        // Casting a negative short sign-extends; this mask keeps only the size bits.
        put_buffer &= bmask[size];
        put_bits += size;

        // shift the new bits into place after the pending bits
        put_buffer <<= 24 - put_bits;
        put_buffer |= huffPutBuffer;

        // a byte is full
        while (put_bits >= 8)
        {
            int c = (put_buffer >> 16) & 0xFF;
            emitByte(c);
            // if the byte was 255 we have to stuff
            if (c == 0xFF)
            {
                // A zero after 0xFF marks it as data, so decoders do not read a marker.
                emitByte(0);
            }

            put_buffer <<= 8;
            put_bits -= 8;
        }
        huffPutBuffer = put_buffer;
        huffPutBits = put_bits;
    }

    /** 
     * Emits a byte to the output.
     * 
     * @param b The value to be emitted.
     * @throws IOException
     */
    private void emitByte(int b) throws IOException
    {
        out.write(b);
    }

    /**
     * JPEG Lossless encoding of 16-bit grayscale data
     *  
     * @param data The array of 16-bit grayscale pixel-values to be encoded, 
     * data[2*(y*width+x)] (low byte) and data[2*(y*width+x)+1] (high byte) refer to pixel (x,y)
     */
    public byte[] encode16bitGrayscale(byte[] data, int width, int height) throws IOException
    {        
        // writeHeader also resets the output and bit state, so each call yields an independent
        // stream; one instance must not encode two images at once.
        writeHeader(width, height, 16, 1);                
                
        // write the pixel values
        // the first one is predicted by 32768
        short curr = (short) ((data[1] << 8) + (data[0] & 0xff));
        // (short) 32768 is -32768, so this adds 32768 with a 16-bit wrap, equal to subtracting it:
        // pixel 0 gives -32768, coded as category 16.
        curr -= (short) 32768;        
        
        encodeOneDiff(curr);
        
        // the first row is special in that the predictor is the previous pixel
        for (int j = 1; j < width; j++)
        {
            // Samples are little-endian byte pairs, read as signed shorts.
            int pixel = (short) ((data[2*j+1] << 8) + (data[2*j] & 0xff));
            short previous = (short) ((data[2*j-1] << 8) + (data[2*j-2] & 0xff));
            int diff = pixel - previous;
            // Narrowing wraps the difference modulo 65536, as the decoder's 16-bit store does:
            // unsigned 10 after 65000 gives 546.
            short diffshort = (short) (diff);
            encodeOneDiff(diffshort);
        }
        // the first column is special in that the predictor is the above pixel
        for (int j = 1; j < height; j++)
        {
            // Later rows start from the pixel above, as decoders do for the first column under any
            // predictor; the other pixels use the left one, matching predictor 1 in the header.
            int firstInRow = (short) ((data[2*(width*j)+1] << 8) + (data[2*(width*j)] & 0xff));
            int above = (short) ((data[2*(width*(j-1))+1] << 8) + (data[2*(width*(j-1))] & 0xff));
            int diff = firstInRow - above;
            short diffshort = (short) (diff);
            encodeOneDiff(diffshort);
            for (int i = 1; i < width; i++)
            {
                int pixel = (short) ((data[2*(width*j+i)+1] << 8) + (data[2*(width*j+i)] & 0xff));
                short left = (short) ((data[2*(width*j+i)-1] << 8) + (data[2*(width*j+i)-2] & 0xff));
                int leftDiff = pixel - left;
                short leftDiffShort =  (short) (leftDiff);
                encodeOneDiff(leftDiffShort);
            }
        }
        
        // write 7 1-bits so the decoder doesn't treat it as a MARKER
        emitBits((short)127, 7);

        // at the very end, write the End of Image (EOI) Marker
        writeMarker(EOI, out);
        
        // byte stream : encodage par bloc de deux octets
        // il faut avoir un nombre pair d'octets donc on rajoute un 0
        if (out.size() % 2 != 0)
        {
            out.write(0);
        }
        
        return out.toByteArray();

    }

    /**
     * JPEG Lossless encoding of 16-bit grayscale data
     *  
     * @param data The array of 16-bit grayscale pixel-values to be encoded, 
     * data[y*width+x] refers to pixel (x,y)
     */
    public byte[] encode16bitGrayscale(short[] data, int width, int height) throws IOException
    {        
        writeHeader(width, height, 16, 1);                
                
        // write the pixel values
        // the first one is predicted by 32768
        short curr = data[0];
        // Same wrap as the byte version: unsigned 32768, stored as -32768, gives 0.
        curr -= (short)32768;        
        
        encodeOneDiff(curr);
        
        // the first row is special in that the predictor is the previous pixel
        for (int j = 1; j < width; j++)
        {
            // Samples are signed shorts; differences wrap to 16 bits.
            short diffshort = (short) (data[j] - data[j - 1]);
            encodeOneDiff(diffshort);
        }
        // the first column is special in that the predictor is the above pixel
        for (int j = 1; j < height; j++)
        {
            short diffshort = (short) (data[width*j] - data[width*(j-1)]);                            
            encodeOneDiff(diffshort);
            for (int i = 1; i < width; i++)
            {
                short leftDiffShort =  (short) (data[width*j+i] - data[width*j+i-1]);                
                encodeOneDiff(leftDiffShort);
            }
        }
        
        // write 7 1-bits so the decoder doesn't treat it as a MARKER
        emitBits((short)127, 7);

        // at the very end, write the End of Image (EOI) Marker
        writeMarker(EOI, out);
        
        // byte stream : encodage par bloc de deux octets
        // il faut avoir un nombre pair d'octets donc on rajoute un 0
        if (out.size() % 2 != 0)
        {
            out.write(0);
        }
        
        return out.toByteArray();

    }
        
    /**
     * JPEG Lossless encoding of 24-bit color data
     *  
     * @param red The 8-bit red values, red[y*width+x] refers to pixel (x,y)
     * @param green The 8-bit green values, laid out like red
     * @param blue The 8-bit blue values, laid out like red
     */
    public byte[] encode24bitColor(byte[] red, byte[] green, byte[] blue, int width, int height) throws IOException
    { 
        
        // Three scan components; each pixel emits red, green and blue differences in that order,
        // matching component ids 0, 1, 2.
        writeHeader(width, height, 8, 3);                
            
        byte curr;
        int diff;
        
        // write the pixel values
        // the first one is predicted by 128
        curr = (byte) (red[0] - 128); 
        // red[0] is a signed byte: 200 is stored as -56, and -56 - 128 = -184 narrows to 72, which
        // is 200 - 128.
        encodeOneDiff(curr);
        
        curr = (byte) (green[0] - 128); 
        encodeOneDiff(curr);
        
        curr = (byte) (blue[0] - 128); 
        encodeOneDiff(curr);
        
        // the first row is special in that the predictor is the previous pixel
        for (int j = 1; j < width; j++)
        {
            // red
            diff = red[j] - red[j-1];
            // Narrowing wraps modulo 256: unsigned 200 after 10 gives -66, congruent to 190.
            curr = (byte) (diff);
            encodeOneDiff(curr);
            // green
            diff = green[j] - green[j-1];
            curr = (byte) (diff);
            encodeOneDiff(curr);
            // blue
            diff = blue[j] - blue[j-1];
            curr = (byte) (diff);
            encodeOneDiff(curr);
        }
        // the first column is special in that the predictor is the above pixel
        for (int j = 1; j < height; j++)
        {
            // red
            diff = red[width*j] - red[width*(j-1)];
            curr = (byte) (diff);
            encodeOneDiff(curr);
            // green
            diff = green[width*j] - green[width*(j-1)];
            curr = (byte) (diff);
            encodeOneDiff(curr);
            // blue
            diff = blue[width*j] - blue[width*(j-1)];
            curr = (byte) (diff);
            encodeOneDiff(curr);
            
            for (int i = 1; i < width; i++)
            {
                // red
                diff = red[width*j+i] - red[width*j+i-1];
                curr = (byte) (diff);
                encodeOneDiff(curr);
                // green
                diff = green[width*j+i] - green[width*j+i-1];
                curr = (byte) (diff);
                encodeOneDiff(curr);
                // blue
                diff = blue[width*j+i] - blue[width*j+i-1];
                curr = (byte) (diff);
                encodeOneDiff(curr);
            }
        }
        
        // write 7 1-bits so the decoder doesn't treat it as a MARKER
        emitBits((short)127, 7);

        // at the very end, write the End of Image (EOI) Marker
        writeMarker(EOI,out);
        
        // byte stream : encodage par bloc de deux octets
        // il faut avoir un nombre pair d'octets donc on rajoute un 0
        if (out.size() % 2 != 0)
        {
            out.write(0);
        }
        
        return out.toByteArray();
        
    }

    /**
     * JPEG Lossless encoding of 8-bit grayscale data
     *  
     * @param data The array of 8-bit grayscale pixel-values to be encoded, 
     * data[y*width+x] refers to pixel (x,y)
     */
    public byte[] encode8bitGrayscale(byte[] data, int width, int height) throws IOException
    {  
        writeHeader(width, height, 8, 1);                
                
        // write the pixel values
        // the first one is predicted by 128
        byte curr = data[0];
        // Compound assignment narrows back to byte, so the first difference wraps to -128..127
        // like the later ones.
        curr -= (short)128;        
        
        encodeOneDiff(curr);
        
        // the first row is special in that the predictor is the previous pixel
        for (int j = 1; j < width; j++)
        {
            byte diffbyte = (byte) (data[j] - data[j - 1]);
            encodeOneDiff(diffbyte);
        }
        // the first column is special in that the predictor is the above pixel
        for (int j = 1; j < height; j++)
        {
            byte diffbyte = (byte) (data[width*j] - data[width*(j-1)]);                            
            encodeOneDiff(diffbyte);
            for (int i = 1; i < width; i++)
            {
                byte leftDiffByte =  (byte) (data[width*j+i] - data[width*j+i-1]);                
                encodeOneDiff(leftDiffByte);
            }
        }
        
        // write 7 1-bits so the decoder doesn't treat it as a MARKER
        emitBits((short)127, 7);

        // at the very end, write the End of Image (EOI) Marker
        writeMarker(EOI, out);        
        
        return out.toByteArray();
        
    }

    /** Encodes the one difference to the output. */
    private void encodeOneDiff(int value) 
        throws IOException
    {
        // Emits a category code, then the extra bits. Values of plus or minus 32768 use category
        // 16 with no extra bits, the difference the decoder assumes for it.
        if (Math.abs(value) == 32768)
        {
            // 0xFFFE equals ehufco[16], the 16-bit code for category 16.
            emitBits((short)0xFFFE, ehufsi[16]);
        }
        else
        {
            int additionalBits = value;
            int magnitude = value;
            if (magnitude < 0)
            {

                magnitude = -magnitude;
                // Negative values send the low bits of value - 1: -5 has category 3 and sends 010,
                // which decoders extend back to -5.
                additionalBits--;
            }

            int bitCount = 0;
            if (magnitude != 0)
            {
                // Example: 1000 shifts once to 3, giving 8 + 2 = 10 bits.
                while (magnitude >= 256)
                {
                    bitCount += 8;
                    magnitude >>= 8;
                }
                bitCount += numBitsTable[magnitude & 0xFF];
            }

            int codeLength = ehufsi[bitCount];
            emitBits((short) ehufco[bitCount], codeLength);
            if (bitCount != 0)
            {
                emitBits((short) additionalBits, bitCount);
            }
        }
    }
    
    /** Writes the following into the output:
     * - Start of Image (SOI)
     * - Start of Frame, Lossless, Huffman (SOF3)
     * - Static HT (DHT)
     * - Start of Scan (SOS)
     */
    private void writeHeader(int width, int height, int precision, int nrComponents) throws IOException
    {
        out = new ByteArrayOutputStream();
        huffPutBits = 0;
        huffPutBuffer = 0;
        
        // SOF3 length: 2 for the length, 1 precision, 2 height, 2 width, 1 count, plus 3 per
        // component; 17 for three components.
        int headerSize = 3 * nrComponents + 8; // size of header for SOF3 section
        // SOS length: 2 for the length, 1 count, 3 trailing bytes, plus 2 per component.
        int sosHeaderSize = 2 * nrComponents + 6; // size of header for SOS section
        // 2 for the length, 1 class and id byte, and 16 counts; adding the 17 symbols gives 36.
        int htLength = 19; // size of header for DHT section      
        
        // add section lengths
        for (int i = 0; i < BITS.length; i++)
        {
            htLength += BITS[i];
        }
        
        // Wraps the same stream, so writeShort's big-endian words stay in order with the direct
        // writes.
        DataOutputStream dos = new DataOutputStream(out);
        
        // write the Start Of Image (SOI) Marker
        writeMarker(SOI, out);
       
        // write SOF3
        writeMarker(SOF3, out);
        
        dos.writeShort(headerSize);
        
        // Specifies the precision, in bits, of the samples within the components of a frame
        out.write(precision);
        
        // Specifies the number of lines (rows) in the frame
        dos.writeShort(height);
        
        // Specifies the number of samples per line (columns)
        dos.writeShort(width);
        
        // Specifies the number of components in the given image
        out.write(nrComponents);   
                        
        for (int i = 0; i < nrComponents; i++)
        {
            // Assigns an identifier to the component
            out.write(i);
            
            // horizontal (bits 4-7) and vertical (bits 0-3) sampling factors
            out.write(0x11);
            
            // quantization table destination selector
            // always zero, as no quantization is involved in lossless
            out.write(0x00);
        }
        
        // write DHT
        writeMarker(DHT, out);     
        
        // write length of DHT header
        dos.writeShort(htLength);
            
        // Specifying the Table Class and the Identifier
        int classIdentifier = 0;
        // Class 0, id 0: the one table that every scan component selects.
        out.write(classIdentifier);
        
        // write the data from the BITS vector
        for (int i = 0; i < BITS.length; i++)
        {
            out.write(BITS[i]);
        }
        
        // write the data from the HUFFVAL vector
        for (int i = 0; i < HUFFVAL.length; i++)
        {
            out.write(HUFFVAL[i]);
        }
        
        // write SOS
        writeMarker(SOS, out);
                
        dos.writeShort(sosHeaderSize);
        
        // Specifies the number of components in the scan
        out.write(nrComponents);

        for (int i = 0; i < nrComponents; i++)
        {
        	// scan component selector
            out.write(i);
            // Huffman table selectors (dc in bits 4-7, ac in bits 0-3)
            out.write(0x0);
        }
        
        // predictor (1 = previous pixel in the row)
        out.write(0x01);
        
        // remaining scan header bytes
        out.write(0x00);
       
        out.write(0x00);        
        
    }
    
    private void writeMarker(int marker, OutputStream out) throws IOException
    {
        out.write(0xFF);
        out.write(marker);
    }
}
