/*
 * Makes readers and writers for uncompressed pixel data held in a file, each positioned at one
 * frame. The base class opens the file and then seeks to frameOffset plus imageSize times
 * frameIndex. The reader opens read-only and rejects frames that extend past the end of the file.
 * The writer opens read-write and accepts any position. Both record I/O timing and byte counts in
 * PixelFileMetrics.
 */
package com.syrobex.lib.dicomtools;

import com.syrobex.lib.dicomtools.metrics.PixelFileMetrics;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class UncompressedPixelDataIOFactory implements PixelDataIO.PixelDataIOFactory {

	@Override
	public PixelDataIO.PixelDataReader getPixelDataReader(java.io.File filename, PixelDataParameters pixelDataParameters, int frameIndex,
			long frameOffset)
			throws IOException {
		return new _UncompressedPixelDataReader(filename, pixelDataParameters, frameIndex, frameOffset);
	}

	@Override
	public PixelDataIO.PixelDataWriter getPixelDataWriter(File filename, PixelDataParameters pixelDataParameters, int frameIndex,
			long frameOffset)
			throws IOException {
		return new _UncompressedPixelDataWriter(filename, pixelDataParameters, frameIndex, frameOffset);
	}

	/**
	 * Inner, non-static class, so instances are tied to the factory that creates them.
	 */
	public class _UncompressedPixelDataReader extends UncompressedPixelDataIO implements PixelDataIO.PixelDataReader {

		public _UncompressedPixelDataReader(File filename, PixelDataParameters pixelDataParameters, int frameIndex,
				long frameOffset) throws IOException {
			super(filename, pixelDataParameters, frameIndex, frameOffset);
		}

		public void initializeFile() throws IOException {
			mFile = new RandomAccessFile(mFilename, "r");
		}

		public void checkFrameOffset(long frameOffset, int frameIndex) throws IOException {
			// Example: imageSize 1000, frameIndex 2 and base offset 128 give position 2128, so the
			// file must be at least 3128 bytes long.
			if (frameOffset + mParameters.getImageSize() > mFile.length()) {
				throw new IOException(mFilename + ": Cannot read frame " + frameIndex + ": "
						+ "it has not been written yet");
			}
		}

		public void close() throws IOException {
			super.close();
		}

		/**
		 * readFully throws EOFException if fewer than size bytes remain. The finally block still
		 * calls readIOFinished, so the start and finish metrics calls stay paired.
		 */
		public void readBufferFromFile(byte[] buffer, int size, PixelFileMetrics fileMetrics) throws IOException {
			try {
				fileMetrics.readIOStarted();
				mFile.readFully(buffer, 0, size);
				fileMetrics.addDataRead(size);
			} finally {
				fileMetrics.readIOFinished();
			}
		}

		public byte[] readFramePixelDataFully(PixelFileMetrics fileMetrics) throws IOException {
			throw new UnsupportedOperationException("UncompressedPixelDataReader.readFrameFully() is not implemented.");
		}

		public File getFilename() {
			return mFilename;
		}
	}

	public class _UncompressedPixelDataWriter extends UncompressedPixelDataIO implements PixelDataIO.PixelDataWriter {

		public _UncompressedPixelDataWriter(File filename, PixelDataParameters pixelDataParameters, int frameIndex,
				long frameOffset) throws IOException {
			super(filename, pixelDataParameters, frameIndex, frameOffset);
		}

		/**
		 * With mode "rw", RandomAccessFile creates the file if it does not exist.
		 */
		public void initializeFile() throws IOException {
			mFile = new RandomAccessFile(mFilename, "rw");
		}

		/**
		 * Accepts every offset, because a seek past the end is allowed and a later write extends
		 * the file.
		 */
		public void checkFrameOffset(long frameOffset, int frameIndex) throws IOException {
		}

		public void close() throws IOException {
			super.close();
		}

		public void writeBufferToFile(byte[] buffer, int offset, int len, PixelFileMetrics fileMetrics)
				throws IOException {
			try {
				fileMetrics.writeIOStarted();
				mFile.write(buffer, offset, len);
				fileMetrics.addDataWritten(len);
			} finally {
				fileMetrics.writeIOFinished();
			}
		}

		@Override
		public void writeEncapsulatedImage(ByteBuffer dataBuffer, EncapsulatedFrameOffsetInfo frameOffsetInfo,
				PixelFileMetrics fileMetrics) throws IOException {
			throw new UnsupportedOperationException("UncompressedPixelDataWriter does not support encapsulated data.");
		}
	}

	public abstract class UncompressedPixelDataIO {

		public PixelDataParameters mParameters;

		public File mFilename;

		public RandomAccessFile mFile;

		/**
		 * Order matters: initializeFile must open mFile first, and mParameters must be set before
		 * setPositionFrame uses getImageSize(). Subclass initializeFile runs during this
		 * constructor, before the subclass constructor body runs.
		 */
		public UncompressedPixelDataIO(File filename, PixelDataParameters pixelDataParameters, int frameIndex,
				long frameOffset)
			throws IOException {

			mParameters = null;
			mFilename = null;
			mFile = null;

			mFilename = filename;
			initializeFile();
			mParameters = pixelDataParameters;
			setPositionFrame(frameIndex, frameOffset);
		}

		public void setPositionFrame(int frameIndex, long frameOffset) throws IOException {
			// Frames are packed back to back, each getImageSize() bytes long, starting at the
			// given base offset.
			frameOffset += mParameters.getImageSize() * frameIndex;
			checkFrameOffset(frameOffset, frameIndex);
			mFile.seek(frameOffset);
		}

		public abstract void checkFrameOffset(long frameOffset, int frameIndex) throws IOException;

		public abstract void initializeFile() throws IOException;

		public void close() throws IOException {
			if (mFile != null) {
				mFile.close();
			}
		}
	}
}
