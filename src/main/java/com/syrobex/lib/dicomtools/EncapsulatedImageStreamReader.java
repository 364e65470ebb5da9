package com.syrobex.lib.dicomtools;

import com.garberex.dicom.DDict;
import com.garberex.dicom.DicomException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the frames of encapsulated pixel data from a data reader
 */
public class EncapsulatedImageStreamReader {

    /**
     * Stream position and frame counter live in fields, so calls on one instance depend on the
     * order in which they are made.
     */
    private final int mNumberOfFrames;
    private final ByteBuffer mDataHeaderReadBuffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
    private final EncapsulatedImageDataReader mDataReader;

    private int[] mFrameOffsetBuffer = null;

    private int mCurrentFrame = 0;

    // keep track of number of bytes we have read
    private int mTotalNumberOfBytesReadOrSkipped = 0;

    public EncapsulatedImageStreamReader(EncapsulatedImageDataReader iStream, int nrOfFrames) throws IOException {
        mDataReader = iStream;
        mNumberOfFrames = nrOfFrames;
    }

    /**
     * Gets the number of bytes read or skipped so far
     * 
     * @return the number of bytes already read
     */
    public int getTotalReadBytes() {
        return mTotalNumberOfBytesReadOrSkipped;
    }

    /**
     * Tries to position the InputStream to the beginning of the given frame. If the
     * offset table is not loaded yet it is read first. If it contains no offset values,
     * frames are skipped one by one from the current position; otherwise the stream is
     * advanced by the offset of the given frame.
     * 
     * @param frame the given frame number
     * @return <b>false</b> if the basic offset table could not be read, <b>true</b> otherwise
     * @throws IOException
     * @throws DicomException
     */
    public boolean setPositionOnFrame(int frame) throws IOException, DicomException {
        // Runs frame times, skipping one frame per pass. If an offset table with entries is
        // present, it stops at once and the direct skip below is used instead.
        for (int i = 0; i++ < frame;) {
            if (!isBasicOffsetTableRead()) {
                if (!readBasicOffsetTable(new ByteArrayOutputStream())) {
                    return false;
                }
            }

            if (hasFrameOffsetValues()) {
                break;
            }

            final boolean lastFrame = isLastFrame();

            // skipping through other frames
            skipNextFrame(mDataReader, getFrameDataLength(mCurrentFrame++), lastFrame);
        }

        // if BasicOffsetTable was found the InputStream is now at the beginning
        // of the first frame it contains to the set position on the first
        // frame to be read.
        if (hasFrameOffsetValues()) {
            // offsets are measured from the first fragment, so subtract what was already consumed after it
            int firstFragmentPosition = 8 + mFrameOffsetBuffer.length * 4;
            // Offsets count from the first fragment's item header, which follows the table's
            // 8-byte header and 4 bytes per entry. With 3 entries that is 8 + 12 = 20, so if
            // exactly 20 bytes were consumed the skip equals the frame's offset. frame must be
            // below the number of table entries.
            int skips = mFrameOffsetBuffer[frame] - (mTotalNumberOfBytesReadOrSkipped - firstFragmentPosition);
            // set the position
            mDataReader.skipBytes(skips);
            mTotalNumberOfBytesReadOrSkipped += skips;
            mCurrentFrame = frame;
        }

        return true;
    }

    /**
     * Reads the next frame of the stream. The data is a result of all fragments of the next
     * frame. If no more frames to read available <b>null</b> is returned.
     * 
     * @return the frame data, an empty frame data if it could not be read, or <b>null</b> if
     *         there are no more frames
     * @throws IOException
     * @throws DicomException
     */
    public EncapsulatedFrameData readNextFrame() throws IOException, DicomException {
        if (mCurrentFrame < mNumberOfFrames) {
            int basicOffsetTableLength = 0;
            final ByteArrayOutputStream basicOffsetTableBaOs = new ByteArrayOutputStream();
            if (!isBasicOffsetTableRead()) {
                // Only on the first call are the table's header and data written into the frame
                // buffer first. Their size becomes the position where getCompressedData starts;
                // later calls start at 0.
                if (readBasicOffsetTable(basicOffsetTableBaOs)) {
                    basicOffsetTableLength = basicOffsetTableBaOs.size();
                } else {
                    return EncapsulatedFrameData.EMPTY_ENCAPSULATED_FRAME_DATA;
                }
            }

            final boolean lastFrame = isLastFrame();

            // The counter advances before the frame is read, so a frame that comes back empty is
            // not retried.
            return getNextFrame(mDataReader, getFrameDataLength(mCurrentFrame++), basicOffsetTableLength, lastFrame,
                    basicOffsetTableBaOs);
        }

        return null;
    }

    /**
     * Reads the basic offset table from the InputStream and stores the values.
     * 
     * @param os an OutputStream which stores the read data
     * @return <b>true</b>, if the table was read, <b>false</b> otherwise
     * @throws IOException
     * @throws DicomException
     */
    public boolean readBasicOffsetTable(final ByteArrayOutputStream os) throws IOException, DicomException {

        final DataHeader dataHeader = readDataHeader(mDataReader, os);
        if (dataHeader == null){
            return false;
        }

        if (isFragmentItem(dataHeader)) {
            if (dataHeader.mLength != 0) {
                final int l = getFragmentLength(dataHeader);
                final ByteBuffer rawData = ByteBuffer.allocate(l);
                if (mDataReader.readNextBytes(rawData) <= 0){
                    return false;
                }
                os.write(rawData.array());
                mTotalNumberOfBytesReadOrSkipped += l;

                rawData.rewind();
                rawData.order(ByteOrder.LITTLE_ENDIAN);
                mFrameOffsetBuffer = new int[l / 4];
                int index = 0;
                while (rawData.hasRemaining()) {
                    // Entries are read as little-endian unsigned 32-bit values and stored as int.
                    mFrameOffsetBuffer[index++] = (int) (rawData.getInt() & 0xffffffffL);
                }
            } else {
                // A zero-length table still counts as read but has no values, so frames must then
                // be walked one by one.
                mFrameOffsetBuffer = new int[0];
            }
        } else {
            throw new DicomException("Expected BasicTableOffset but got: " + dataHeader);
        }

        return true;
    }

    public int getFrameOffset(int i){
        return mFrameOffsetBuffer[i];
    }

    /**
     * Return the length of the data for the given frame. Normally this number is the difference between two offset
     * values. If the frame is last frame, 0 is returned.
     * 
     * @param frame the number of the frame to get the data length for
     * @return the length of the given frame in bytes
     */
    private int getFrameDataLength(int frame) {
        // 0 is returned both without a table and for the last table entry, and callers treat 0 as
        // an unknown length. With offsets [0, 1000, 2500], frame 0 gives 1000, frame 1 gives 1500
        // and frame 2 gives 0. The length includes item headers, matching the offset counted in
        // the read loops.
        if (mFrameOffsetBuffer == null || ((frame + 1) >= mFrameOffsetBuffer.length)){
            return 0;
        }
        else {
            final int offset = mFrameOffsetBuffer[frame];
            return mFrameOffsetBuffer[frame + 1] - offset;
        }
    }

    private int skipNextFrame(EncapsulatedImageDataReader in, int length, boolean isLastFrame)
            throws IOException, DicomException {
        int offset = 0;

        while (hasMoreToRead(length, offset)) {
            final DataHeader dataHeader = readDataHeader(in, null);
            if (dataHeader == null) {
                throw new DicomException("Unexpected null encapsulated fragment.");
            }

            if (isFragmentItem(dataHeader)) {
                final int l = getFragmentLength(dataHeader);
                int skipped = in.skipBytes(l);
                // A skip of 0 bytes stops at once and returns 0 without counting the fragment.
                if (skipped == 0) {
                    return 0;
                }
                mTotalNumberOfBytesReadOrSkipped += l;
                // fragment data plus its 8 byte header
                offset += l + 8;

                // Without a known length and with several frames, each frame is taken as one
                // fragment, and the last one must be followed by the sequence delimitation item. A
                // single frame instead collects fragments until the delimiter.
                if (length == 0 && mNumberOfFrames > 1) {
                    if (isLastFrame) {
                        // Step to the next item - hopefully no next frame
                        // starts here
                        DataHeader nextDataHeader = readDataHeader(in, null);

                        if (!isSequenceDelimitationItem(nextDataHeader)) {
                            throw new DicomException("Expected SequenceDelimitationItem but found: "
                                    + nextDataHeader);
                        }
                    }
                    break;
                }
            } else if (isSequenceDelimitationItem(dataHeader)) {
                break;
            } else {
                throw new DicomException("Unexpected encapsulated fragment header: " + dataHeader);
            }
        }

        return offset;
    }

    private EncapsulatedFrameData getNextFrame(EncapsulatedImageDataReader in, int length, int dataOffset,
        boolean isLastFrame, ByteArrayOutputStream os) throws IOException, DicomException {
        int offset = 0;
        int nrOfFragments = 0;

        while (hasMoreToRead(length, offset)) {
            DataHeader dataHeader = readDataHeader(in, os);
            if (dataHeader == null ){
                return EncapsulatedFrameData.EMPTY_ENCAPSULATED_FRAME_DATA;
            }

            if (isFragmentItem(dataHeader)) {
                ++nrOfFragments;
                final int l = getFragmentLength(dataHeader);
                final ByteBuffer rawData = ByteBuffer.allocate(l);
                if (in.readNextBytes(rawData) <= 0){
                    return EncapsulatedFrameData.EMPTY_ENCAPSULATED_FRAME_DATA;
                }
                rawData.rewind();
                os.write(rawData.array());
                mTotalNumberOfBytesReadOrSkipped += l;
                // fragment data plus its 8 byte header
                offset += l + 8;

                if (length == 0 && mNumberOfFrames > 1) {
                    if (isLastFrame) {
                        // Step to the next item - hopefully no next frame
                        // starts here
                        DataHeader nextDataHeader = readDataHeader(in, os);

                        if (!isSequenceDelimitationItem(nextDataHeader)) {
                            throw new DicomException("Expected SequenceDelimitationItem but found: "
                                    + nextDataHeader);
                        }
                    }
                    break;
                }
            } else if (isSequenceDelimitationItem(dataHeader)) {
                break;
            } else {
                return EncapsulatedFrameData.EMPTY_ENCAPSULATED_FRAME_DATA;
            }
        }
        final int numberOfFragments = nrOfFragments;
        
        // The buffer holds raw item headers and data, plus the offset table on the first frame and
        // a delimiter header if one was read. getAllBinaryData returns all of it.
        final ByteBuffer buffer = ByteBuffer.wrap(os.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        return new EncapsulatedFrameData() {

            private final ByteBuffer mDataStream = buffer;
            // skip basic offset table
            private final int mFirstFragmentPixelDataOffset = dataOffset;
            private final int mNumberOfFragments = numberOfFragments;

            @Override
            public int size() {
                return mDataStream.limit();
            }

            @Override
            public byte[] getCompressedData() throws IOException, DicomException {
                final ByteArrayOutputStream s = new ByteArrayOutputStream();
                // The position is reset on each call, so the data can be extracted more than once.
                // Only the counted fragments are read, so a trailing delimiter header is left out.
                mDataStream.position(mFirstFragmentPixelDataOffset);
                int totalReadBytes = 0;
                // collect the data of every fragment without its header
                for (int i = 0; i < mNumberOfFragments; i++) {

                    final DataHeader dataHeader = DataHeader.read(mDataStream);

                    // check if tag is a fragment item
                    if (isFragmentItem(dataHeader)) {
                        if (dataHeader.mLength > mDataStream.remaining()) {
                            throw new DicomException("Fragment length exceeds available data: " + dataHeader);
                        }
                        final byte[] frame = new byte[(int) dataHeader.mLength];
                        mDataStream.get(frame);
                        totalReadBytes += frame.length + 8;
                        s.write(frame);
                    } else {
                        throw new DicomException("Unexpected " + dataHeader);
                    }
                }
                return s.toByteArray();
            }

            @Override
            public byte[] getAllBinaryData() {
                return mDataStream.array();
            }
        };
    }

    private boolean isLastFrame() {
        return mCurrentFrame == mNumberOfFrames - 1;
    }

    private boolean isBasicOffsetTableRead() {
        return mFrameOffsetBuffer != null;
    }

    public boolean hasFrameOffsetValues() {
        return mFrameOffsetBuffer != null && mFrameOffsetBuffer.length > 0;
    }

    private static int getFragmentLength(DataHeader dataHeader) throws DicomException {
        // Lengths above Integer.MAX_VALUE, such as 0xFFFFFFFF, cannot size an int-indexed buffer
        // and are rejected.
        if (dataHeader.mLength > Integer.MAX_VALUE) {
            throw new DicomException("Invalid fragment length: " + dataHeader);
        }
        return (int) dataHeader.mLength;
    }

    private static boolean hasMoreToRead(final int length, final int offset) {
        // A length of 0 or less means no limit, so reading continues until a break or the
        // delimiter.
        return length <= 0 || length > offset;
    }

    /**
     * Read the next 8 bytes to get the header information for the next fragment/frame
     * 
     * @param bis The data reader to read from
     * @param os if not null, receives the raw header bytes
     * @return The information about the group, element, and length of the next fragment
     * @throws IOException
     */
    private DataHeader readDataHeader(EncapsulatedImageDataReader bis, ByteArrayOutputStream os) throws IOException {
        // The 8-byte buffer is reused for every header, and rewinding lets the next read fill it
        // from the start.
        mDataHeaderReadBuffer.rewind();
        DataHeader dataHeader = DataHeader.read(bis, mDataHeaderReadBuffer);
        mTotalNumberOfBytesReadOrSkipped += 8;
        if (os != null) {
            os.write(mDataHeaderReadBuffer.array());
        }
        return dataHeader;
    }

    // item tag
    private static boolean isFragmentItem(DataHeader dataHeader) {
        return dataHeader.mGroup == DDict.getGroup(1186)
                && dataHeader.mElement == DDict.getElement(1186);
    }

    // sequence delimitation item tag
    private static boolean isSequenceDelimitationItem(DataHeader s) {
        return s.mGroup == DDict.getGroup(1188)
                && s.mElement == DDict.getElement(1188);
    }

    public static class DataHeader {
        int mGroup;
        int mElement;
        long mLength;

        private DataHeader() {
        }

        static DataHeader read(EncapsulatedImageDataReader in, ByteBuffer headerBuffer) throws IOException {
            DataHeader dataHeader = new DataHeader();
            headerBuffer.order(ByteOrder.LITTLE_ENDIAN);

            // Returns null when the reader yields no bytes.
            if (in.readNextBytes(headerBuffer) <= 0){
                return null;
            }
            headerBuffer.rewind();
            dataHeader.init(headerBuffer);
            return dataHeader;
        }

        static DataHeader read(ByteBuffer in) {
            DataHeader dataHeader = new DataHeader();
            dataHeader.init(in);
            return dataHeader;
        }

        private void init(ByteBuffer in) {
            // Group, element and length are masked to unsigned values, so values with the top bit
            // set do not turn negative.
            mGroup = in.getShort() & 0xffff;
            mElement = in.getShort() & 0xffff;
            mLength = in.getInt() & 0xffffffffL;
        }

        @Override
        public String toString() {
            return "DataHeader - Group: " + mGroup + ", Element: " + mElement + ", length: " + mLength;
        }

    };
    
    public interface EncapsulatedImageDataReader {
        /**
         * reads the next bytes and places them in buffer. Position of the buffer is advanced.
         * @param buffer where to place data. Reads from buffer's current postion up to it's length.
         * @return number of bytes read.
         */
        int readNextBytes(ByteBuffer buffer) throws IOException;
        int skipBytes(int numberOfBytes) throws IOException;
    }
    
    public interface EncapsulatedFrameData {
        /**
         * Both arrays are null and the size is 0, so callers should check size before using the
         * data.
         */
        EncapsulatedFrameData EMPTY_ENCAPSULATED_FRAME_DATA = new EncapsulatedFrameData() {
            @Override
            public byte[] getCompressedData() throws IOException, DicomException {
                return null;
            }

            @Override
            public byte[] getAllBinaryData() {
                return null;
            }

            @Override 
            public int size(){
                return 0;
            }
        };
        
        byte[] getCompressedData() throws IOException, DicomException;
        byte[] getAllBinaryData();
        int size();
    }
}
