package com.syrobex.tools.lib.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;

/**
 * Reads the entries of a zip stream one after the other from their local headers, and tells the
 * offset in the stream where each entry starts, so that a later stream over the same data can skip
 * straight to it. While positioned on an entry, the read methods give the entry's uncompressed
 * data. Stored and deflated entries are supported.
 */
public class CustomZipInputStream extends InputStream {

	/**
	 * A zip entry with the offset of its local header in the stream.
	 */
	public static class CustomZipEntry extends ZipEntry {
		private final long mOffset;

		public CustomZipEntry(String name, long offset) {
			super(name);
			mOffset = offset;
		}

		public long getOffset() {
			return mOffset;
		}
	}

	/**
	 * These are compared to values read by getInt, so in little-endian order.
	 */
	private static final int LOCAL_HEADER_SIGNATURE = 0x04034b50;
	private static final int DATA_DESCRIPTOR_SIGNATURE = 0x08074b50;
	/**
	 * The fixed part of a local header. The name and the extra field follow it.
	 */
	private static final int LOCAL_HEADER_SIZE = 30;
	/**
	 * General-purpose flag bits: one means the sizes follow the data in a descriptor, the other
	 * means the name is UTF-8.
	 */
	private static final int FLAG_DATA_DESCRIPTOR = 8;
	private static final int FLAG_UTF8 = 0x800;

	private final PushbackInputStream mIn;
	private final long mLength;
	private long mPosition = 0;

	private CustomZipEntry mEntry;
	private boolean mDataDescriptor;
	/** For a stored entry, the stored bytes left to read. */
	private long mRemaining;
	/** For a deflated entry, the inflater; null for a stored entry. */
	private Inflater mInflater;
	/** The compressed bytes last given to the inflater, mLastFill of them. */
	private final byte[] mBuffer = new byte[8192];
	private int mLastFill = 0;

	/**
	 * @param length the length of the stream, up to which local headers are looked for; a negative
	 *        length looks for them up to the end of the stream
	 */
	public CustomZipInputStream(InputStream in, long length) {
		// The pushback room matches mBuffer's size, so every byte the inflater did not use can be
		// pushed back.
		mIn = new PushbackInputStream(in, 8192);
		mLength = length;
	}

	/**
	 * Skips forward to the given offset, which must not lie before the current position.
	 */
	public void skipToOffset(int offset) throws IOException {
		// Closing first puts mPosition past the current entry and its descriptor.
		closeEntry();
		// The offset is an int, so offsets beyond 2147483647 cannot be given.
		if (offset < mPosition) {
			throw new IOException("Cannot skip back to offset " + offset + " from " + mPosition);
		}
		skipFully(offset - mPosition);
	}

	/**
	 * The next entry, or null when there is none: the end of the stream or the central directory.
	 */
	public CustomZipEntry getNextEntry() throws IOException {
		closeEntry();
		long offset = mPosition;
		// Fewer than 30 bytes left cannot hold a local header.
		if (mLength >= 0 && mLength - offset < LOCAL_HEADER_SIZE) {
			return null;
		}
		byte[] header = new byte[LOCAL_HEADER_SIZE];
		if (mLength >= 0) {
			readFully(header, 0, LOCAL_HEADER_SIZE);
		} else {
			// Up to the end of the stream: a stream that ends here holds no more entries.
			int count = mIn.readNBytes(header, 0, LOCAL_HEADER_SIZE);
			// mPosition counts even a short read, so it stays the true position in the stream.
			mPosition += count;
			if (count < LOCAL_HEADER_SIZE) {
				return null;
			}
		}
		// Any other signature, such as the central directory's, ends the entries.
		if (getInt(header, 0) != LOCAL_HEADER_SIGNATURE) {
			return null;
		}
		int flags = getShort(header, 6);
		int method = getShort(header, 8);
		// The 32-bit fields are masked to read them unsigned: 0xFFFFFFFF gives 4294967295, not -1.
		long compressedSize = getInt(header, 18) & 0xffffffffL;
		long size = getInt(header, 22) & 0xffffffffL;
		byte[] name = new byte[getShort(header, 26)];
		readFully(name, 0, name.length);
		// The extra field is skipped. Its length is at offset 28.
		skipFully(getShort(header, 28));

		mDataDescriptor = (flags & FLAG_DATA_DESCRIPTOR) != 0;
		// Without the UTF-8 flag the name is read as ISO-8859-1, one char per byte.
		mEntry = new CustomZipEntry(new String(name, (flags & FLAG_UTF8) != 0 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1), offset);
		mEntry.setMethod(method);
		if (method == ZipEntry.STORED) {
			// A stored entry with a descriptor has no size in its header, and without a size the
			// end of its data cannot be found.
			if (mDataDescriptor) {
				throw new IOException("Stored entry without sizes: " + mEntry.getName());
			}
			mEntry.setSize(size);
			mRemaining = size;
			mInflater = null;
		} else if (method == ZipEntry.DEFLATED) {
			// The nowrap flag is set because zip entries hold raw deflate data with no zlib
			// header.
			mInflater = new Inflater(true);
		} else {
			throw new IOException("Unsupported compression method " + method + " of " + mEntry.getName());
		}
		// With a descriptor this may be zero. Reading does not rely on it.
		mEntry.setCompressedSize(compressedSize);
		return mEntry;
	}

	/**
	 * Skips the rest of the current entry, if any.
	 */
	public void closeEntry() throws IOException {
		if (mEntry == null) {
			return;
		}
		byte[] skipBuffer = new byte[8192];
		// Reading to the end puts the stream after the entry's data. For a deflated entry this
		// also pushes back the bytes read past its end.
		while (read(skipBuffer, 0, skipBuffer.length) >= 0) {
			// reads the entry to its end
		}
		if (mInflater != null) {
			mInflater.end();
			mInflater = null;
		}
		if (mDataDescriptor) {
			byte[] descriptor = new byte[12];
			// The descriptor's signature is optional. With it the descriptor is 16 bytes; without
			// it, 12: the CRC and the two sizes.
			readFully(descriptor, 0, 4);
			if (getInt(descriptor, 0) == DATA_DESCRIPTOR_SIGNATURE) {
				readFully(descriptor, 0, 12);
			} else {
				readFully(descriptor, 4, 8);
			}
		}
		mEntry = null;
	}

	/**
	 * Visits every remaining entry; each is skipped to its end after the visit.
	 */
	public void forEach(CustomZipEntryVisitor visitor) throws IOException {
		CustomZipEntry entry;
		while ((entry = getNextEntry()) != null) {
			// The visitor may read the entry's data. Whatever it leaves is skipped by closeEntry.
			visitor.visit(entry);
			closeEntry();
		}
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		// The mask makes a byte 0xFF give 255, not -1, which would mean the end.
		return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// With no current entry the result is -1. A zero-length read gives 0 without touching the
		// stream.
		if (mEntry == null || len == 0) {
			return mEntry == null ? -1 : 0;
		}
		if (mInflater == null) {
			if (mRemaining == 0) {
				return -1;
			}
			// It never asks for more than the entry holds, so the next header stays in the stream.
			int count = mIn.read(b, off, (int) Math.min(len, mRemaining));
			if (count < 0) {
				throw new EOFException("Unexpected end of entry " + mEntry.getName());
			}
			mPosition += count;
			mRemaining -= count;
			return count;
		}
		try {
			while (true) {
				int count = mInflater.inflate(b, off, len);
				// inflate gives 0 when it needs more input, when it has finished, or when it needs
				// a dictionary. These are told apart below.
				if (count > 0) {
					return count;
				}
				if (mInflater.finished()) {
					// Bytes given to the inflater beyond the entry's end go back to the stream, once:
					// the inflater still counts them on a later read.
					int extra = mInflater.getRemaining();
					if (extra > 0 && mLastFill > 0) {
						mIn.unread(mBuffer, mLastFill - extra, extra);
						mPosition -= extra;
						mLastFill = 0;
					}
					return -1;
				}
				if (mInflater.needsDictionary()) {
					throw new IOException("Deflated entry needs a dictionary: " + mEntry.getName());
				}
				// mPosition counts every byte read here and goes back by those pushed back at the
				// end.
				mLastFill = mIn.read(mBuffer, 0, mBuffer.length);
				if (mLastFill < 0) {
					throw new EOFException("Unexpected end of entry " + mEntry.getName());
				}
				mPosition += mLastFill;
				mInflater.setInput(mBuffer, 0, mLastFill);
			}
		} catch (DataFormatException e) {
			throw new IOException("Corrupt entry " + mEntry.getName(), e);
		}
	}

	@Override
	public void close() throws IOException {
		if (mInflater != null) {
			mInflater.end();
		}
		mIn.close();
	}

	private void readFully(byte[] b, int off, int len) throws IOException {
		while (len > 0) {
			int count = mIn.read(b, off, len);
			if (count < 0) {
				throw new EOFException();
			}
			mPosition += count;
			off += count;
			len -= count;
		}
	}

	private void skipFully(long count) throws IOException {
		while (count > 0) {
			// skip() may give 0 before the end. Reading one byte tells the end of the stream apart
			// from a stall.
			long skipped = mIn.skip(count);
			if (skipped <= 0) {
				if (mIn.read() < 0) {
					throw new EOFException();
				}
				skipped = 1;
			}
			mPosition += skipped;
			count -= skipped;
		}
	}

	private static int getShort(byte[] b, int off) {
		// Little-endian, as zip fields are: bytes 0x34 0x12 give 0x1234.
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
	}

	private static int getInt(byte[] b, int off) {
		// The high half is shifted by 16, so a value with the top bit set comes out negative. That
		// is why getNextEntry masks the sizes.
		return getShort(b, off) | getShort(b, off + 2) << 16;
	}
}
