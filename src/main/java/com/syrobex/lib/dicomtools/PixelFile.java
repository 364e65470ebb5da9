/*
 * Reads and writes the frames of one pixel-data file at a given byte offset, using the supplied
 * factory for readers and writers and the serializer for byte conversion. setPixelDataOffset must
 * be called before any read or write, since the offset starts unset at -1. Writes go one frame at
 * a time; a failed write deletes the whole file, and writing the last frame pads an odd total
 * length to even. extendFile and close can grow the file to its full expected length when frames
 * are left unwritten.
 */
package com.syrobex.lib.dicomtools;

import com.syrobex.lib.dicomtools.PixelDataIO.PixelDataIOFactory;
import com.syrobex.lib.dicomtools.PixelDataIO.PixelDataReader;
import com.syrobex.lib.dicomtools.PixelDataIO.PixelDataWriter;
import com.syrobex.lib.dicomtools.metrics.PixelFileMetrics;
import com.syrobex.lib.imaging.SampleSink;
import com.syrobex.lib.imaging.SampleSource;
import com.syrobex.lib.logging.DebugManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class PixelFile {
	public static String mId = "$Id$";

	private static final int IO_WRITE_BUFFER_SIZE = 0x180000;
	private static final int IO_READ_BUFFER_SIZE = 0x2000;
	
	private final File mFilename;
	/**
	 * -1 marks the offset as unset, and checkPixelDataOffset rejects any read or write until it is
	 * set.
	 */
	private long mPixelDataOffset = -1;
	/**
	 * Byte size of each serialized write chunk; the short buffer gets half as many entries, so
	 * 2-byte samples fill it exactly.
	 */
	private int mWriteBufferSize = IO_WRITE_BUFFER_SIZE;
	private int mReadBufferSize = IO_READ_BUFFER_SIZE;
	/**
	 * Set through setExtendOnClose and cleared by close, by writing the last frame with
	 * writeImage, and by any successful writeEncapsulatedImage call.
	 */
	private boolean mMustExtendFile = false;
	private final PixelDataParameters mPixelDataParameters;
	private final PixelDataIOFactory mPixelDataIOFactory;
	private final PixelDataSerializer mPixelDataSerializer;
	
	public PixelFile(File aFilename, PixelDataParameters aPixelDataParameters, PixelDataSerializer aPixelDataSerializer, PixelDataIOFactory aPixelDataIOFactory) {
		mFilename = aFilename;
		mPixelDataParameters = aPixelDataParameters;
		mPixelDataIOFactory = aPixelDataIOFactory;
		// Only 1 or 2 bytes per sample are accepted, matching what the serializer can decode.
		if (mPixelDataParameters.getBytesPerSample() != 1 && mPixelDataParameters.getBytesPerSample() != 2) {
			throw new IllegalArgumentException("Bytes-per-sample must be 1 or 2, not: " + mPixelDataParameters.getBytesPerSample());
		}
		
		mPixelDataSerializer = aPixelDataSerializer;
	}
		
	@Override
	public String toString() {
		return mFilename + " " +
			(mPixelDataParameters.isSigned() ?
				"signed" :
				"unsigned") + " " +
			mPixelDataParameters.getBitsStored() +  "-bit, " +
			mPixelDataParameters.getBytesPerSample() +  " bytes/sample, " +
			mPixelDataParameters.getImageSize() + " bytes/frame, " +
			mPixelDataParameters.getNumberOfFrames() + " frames";
	}
	
	public void setReadBufferSize(int aReadBufferSize) {
		mReadBufferSize = aReadBufferSize;
	}

	public void setWriteBufferSize(int aWriteBufferSize) {
		mWriteBufferSize = aWriteBufferSize;
	}

	public void setPixelDataOffset(long aPixelDataOffset) {
		if (aPixelDataOffset < 0) {
			throw new IllegalArgumentException("pixel data offset must be >= 0");
		}
		mPixelDataOffset = aPixelDataOffset;
	}
	
	public long getPixelDataOffset() {
		return mPixelDataOffset;
	}
	
	public long getImageSize() {
		return mPixelDataParameters.getImageSize();
	}
	
	public int getSamplesPerPixel() {
		return mPixelDataParameters.getSamplesPerPixel();
	}
	
	/**
	 * Samples in one frame, e.g. 262144 pixels x 3 samples = 786432.
	 */
	public long getNumberOfSamples() {
		return mPixelDataParameters.getNumberOfPixels() * mPixelDataParameters.getSamplesPerPixel();
	}
	
	/**
	 * Total bytes of all frames rounded up to even, e.g. three 5 x 5 8-bit greyscale frames give
	 * 75 bytes and so 76.
	 */
	public static long getPixelDataLength(PixelDataParameters pdParameters) {
		long pixelDataLength = pdParameters.getImageSize() * pdParameters.getNumberOfFrames();
		if (pixelDataLength % 2 == 1) {
			pixelDataLength += 1;
		}
		return pixelDataLength;
	}
	
	public boolean isLittleEndian() {
		return mPixelDataParameters.isLittleEndian();
	}
	
	public int getNumberOfFrames() {
		return mPixelDataParameters.getNumberOfFrames();
	}
	
	public boolean isSigned() {
		return mPixelDataParameters.isSigned();
	}
	
	public int getBytesPerSample() {
		return mPixelDataParameters.getBytesPerSample();
	}
	
	public void setExtendOnClose(boolean aMustExtendFile) {
		mMustExtendFile = aMustExtendFile;
	}
	
	public void close() throws IOException {
		if (mMustExtendFile) {
			extendFile();
			mMustExtendFile = false;
		}
	}
	
	/**
	 * Returns true only when the file was shorter than offset plus pixel-data length; it then
	 * grows the file by seeking to the last expected byte and writing a single zero there. Mode
	 * "rwd" writes the content synchronously.
	 */
	public boolean extendFile() throws IOException {
		long pixelDataSize = getPixelDataLength(mPixelDataParameters);
		
    	long expectedFileSize = getPixelDataOffset() + pixelDataSize;
    	
    	if (mFilename.length() >= expectedFileSize) {
    		return false;
    	}
    	else {
			RandomAccessFile raFilename = new RandomAccessFile(mFilename, "rwd");
			try {
				raFilename.seek(expectedFileSize - 1);
				raFilename.write('\0');
			}
			finally {
				raFilename.close();
			}
			return true;
		}
	}
	
	public void writeImage(int frame, SampleSource pixelSource, int paddingValue) throws IOException {
		writeImage(frame, pixelSource, paddingValue, PixelFileMetrics.NULL_METRICS);
	}
	
	public void writeImage(int frame, SampleSource pixelSource, int paddingValue, PixelFileMetrics stats) throws IOException {
		PixelDataWriter pdWriter = null;
		boolean success = false;
		try {
			stats.writeImageStarted();
			checkPixelDataOffset();
			// The source must supply exactly one frame: samples x bytes per sample must equal the
			// frame size, e.g. 786432 samples at 1 byte for a 512 x 512 RGB frame.
			checkImageSize(pixelSource.numSamples());
			checkFrameIndex(frame);

			if (!mPixelDataParameters.isColourByPixel()) {
				// TODO: Implement writing in colour-by-plane format
				throw new IllegalStateException("Writing in colour-by-plane format not implemented yet");
			}
			if (mPixelDataSerializer.isSwapPixels()) {
				throw new IllegalStateException("sorry, I don't swap pixels on output (big-endian, 8-bit, OW pixel data)");
			}

			pdWriter = mPixelDataIOFactory.getPixelDataWriter(mFilename, mPixelDataParameters, frame, mPixelDataOffset);
			short buf[] = new short[mWriteBufferSize / 2];
			byte outBuf[] = new byte[mWriteBufferSize];

			// Works in chunks of at most buf.length samples starting at sample i, and each chunk
			// is serialized into outBuf and written before the next is fetched.
			for (int i = 0; i < pixelSource.numSamples(); i += buf.length) {
				int samplesRead = Math.min(pixelSource.numSamples() - i, buf.length);
				pixelSource.getSamples(buf, i, samplesRead);
				int bytes = mPixelDataSerializer.serializePixels(buf, outBuf, samplesRead, paddingValue);
				pdWriter.writeBufferToFile(outBuf, 0, bytes, stats);
			}
			
			// Only the last frame adds the pad byte for an odd total, which matches
			// getPixelDataLength, and it clears the extend flag because the file is then full
			// length.
			if (frame == (mPixelDataParameters.getNumberOfFrames() - 1)) {
				// Make sure that pixel data length is even
				if ((mPixelDataParameters.getImageSize() * mPixelDataParameters.getNumberOfFrames()) % 2 == 1) {
					pdWriter.writeBufferToFile(new byte[] {'\0'}, 0, 1, PixelFileMetrics.NULL_METRICS);
				}
				mMustExtendFile = false;
			}

			success = true;
		}
		finally {
			// The writer is closed before the file is deleted on failure. success is set only
			// after every step, so any exception removes the whole file, including frames written
			// earlier.
			stats.writeImageFinished();
			if (pdWriter != null) {
				pdWriter.close();
			}
			if (!success) {
				DebugManager.getDefault().printWarning("Caught exception while writing file " + mFilename + ". Deleting file.");
				mFilename.delete();
			}
		}
	}

	public void readImage(int frame, SampleSink pixelOutputBuffer, int paddingValue) throws IOException {
		readImage(frame, pixelOutputBuffer, paddingValue, PixelFileMetrics.NULL_METRICS);
	}

	public void readImage(int frame, SampleSink pixelOutputBuffer, int paddingValue, PixelFileMetrics pixelFileMetrics) throws IOException {
		readImage(frame, createDefaultReadHandler(pixelOutputBuffer), paddingValue, pixelFileMetrics);
	}
	
	/**
	 * The handler does the decoding, and the reader is closed in its own finally before the
	 * metrics are told the read finished.
	 */
	public void readImage(int frame, PixelDataReadHandler pdReadHandler, int pixelPaddingValue, PixelFileMetrics pixelFileMetrics) throws IOException {
		PixelDataReader pdReader = null;
		try {
			pixelFileMetrics.readImageStarted();
			checkPixelDataOffset();
			checkFrameIndex(frame);

			try {
				pdReader = mPixelDataIOFactory.getPixelDataReader(mFilename, mPixelDataParameters, frame, mPixelDataOffset);
				pdReadHandler.readImage(pdReader, pixelPaddingValue, pixelFileMetrics);
			}
			finally {
				if (pdReader != null) {
					pdReader.close();
				}
			}
		} finally {
			pixelFileMetrics.readImageFinished();
		}
	}

	private PixelDataReadHandler createDefaultReadHandler(SampleSink pixelOutputBuffer) {
		// Encapsulated syntaxes get a handler that receives neither the serializer nor the read
		// buffer size, so swapping, masking and mReadBufferSize apply only to the other path.
		if (JdtUtil.isEncapsulatedTransferSyntax(mPixelDataParameters.getTransferSyntax())) {
			return new UncompressedEncapsulatedPixelDataReadHandler(mPixelDataParameters, pixelOutputBuffer);
		}
		else {
			return new UncompressedPixelDataReadHandler(mPixelDataParameters, pixelOutputBuffer, mPixelDataSerializer, mReadBufferSize);
		}
	}
	
	public void checkPixelDataOffset() {
		if (getPixelDataOffset() < 0) {
			throw new IllegalStateException("Pixel data offset has not been set");
		}
	}
	
	/**
	 * Compares bytes, not samples, against the frame size, which already counts samples per pixel.
	 */
	private void checkImageSize(long numSamples) {
		if (numSamples * mPixelDataParameters.getBytesPerSample() != mPixelDataParameters.getImageSize()) {
			throw new IllegalStateException(
					"Image size in file " + mFilename + " (" + mPixelDataParameters.getImageSize() + " bytes) " +
					"does not match size of SampleSource" +
					" (" + numSamples + " samples x " + mPixelDataParameters.getBytesPerSample() + " bytes)");
		}
	}
	
	private void checkFrameIndex(int frame) {
		// Valid frames are 0 to the number of frames minus 1.
		if (frame < 0 || frame >= mPixelDataParameters.getNumberOfFrames()) {
			throw new IllegalArgumentException(mFilename + ": Bad frame index: " + frame + " (maximum: " + (mPixelDataParameters.getNumberOfFrames() - 1) + ")");
		}
	}
	
	public boolean isPixelMaskingEnabled() {
		return mPixelDataSerializer.isPixelMaskingEnabled();
	}

	public void writeEncapsulatedImage(ByteBuffer pixelData, int frame, EncapsulatedFrameOffsetInfo encapsulatedFrameOffsetInfo, PixelFileMetrics stats) throws IOException {
		PixelDataWriter pdWriter = null;
		boolean success = false;
		try {
			stats.writeImageStarted();
			checkPixelDataOffset();
			checkFrameIndex(frame);

			// The even-size check uses the buffer's capacity, not its remaining bytes.
			if (pixelData.capacity() % 2 == 1) {
				throw new IOException("Encapsulated image data size has to to even");
			}
			if (!mPixelDataParameters.isColourByPixel()) {
				throw new IllegalStateException("Writing in colour-by-plane format not supported for encapsulated transfer syntaxes.");
			}
			if (mPixelDataSerializer.isSwapPixels()) {
				throw new IllegalStateException("Swap pixels on output is not supported for encapsulated transfer syntaxes.");
			}

			pdWriter = mPixelDataIOFactory.getPixelDataWriter(mFilename, mPixelDataParameters, frame, mPixelDataOffset);
			pdWriter.writeEncapsulatedImage(pixelData, encapsulatedFrameOffsetInfo, stats);

			// Unlike writeImage, any successful encapsulated frame clears the extend flag, not
			// only the last one.
			mMustExtendFile = false;
			success = true;
		}
		finally {
			stats.writeImageFinished();
			if (pdWriter != null) {
				pdWriter.close();
			}
			if (!success) {
				DebugManager.getDefault().printWarning("Caught exception while writing file " + mFilename + ". Deleting file.");
				mFilename.delete();
			}
		}
	}
}
