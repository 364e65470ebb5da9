/*
 * Encodes a Vector of values for one VR code and writes them, returning the byte count. writeValue
 * sends fixed-size types to writeValueByVr one element at a time. For every other code it picks a
 * writer: raw bytes, ByteBuffers, floats, or strings joined by the separator byte. It then pads an
 * odd total to an even length.
 */
package com.garberex.dicom;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Vector;

class ValueWriter extends DicomValueWriter {
	Vector values;
	private static final int separator = 0x5c;

	ValueWriter(OutputStream os) {
		super(os);
	}

	ValueWriter(OutputStream os, int bufSize) {
		super(os, bufSize);
	}

	/**
	 * The padding byte for odd-length values is 0 for codes 2, 8, 22 and 24, and 32 for every
	 * other code.
	 */
	private int paddingByte(int vrt) {
		switch (vrt) {
		case 2:
		case 8:
		case 22:
		case 24:
			return 0;
		default:
			return 32;
		}
	}

	private int writeAll(Vector values, int vrt) throws IOException {
		int bytes = 0;
		for (int i = 0; i < values.size(); i++) {
			bytes += writeValueByVr(values.elementAt(i), vrt);
		}
		return bytes;
	}

	private String valueToString(Object o, int vrt) {
		String s;

		if (o == null) {
			s = "";
		} else {
			switch (vrt) {
			case 0:
				// Code 0 returns here, decoding the bytes with the platform default charset.
				return new String((byte[]) o);
			case 2:
			case 4:
			case 6:
			case 7:
			case 9:
			case 12:
			case 13:
			case 18:
			case 27:
			case 28:
				s = (String) o;
				break;
			case 14:
				Person p = (Person) o;
				s = p.toDICOMString('^');
				break;
			case 11:
				// Code 11 accepts a DDate and falls back to DDateRange when that cast fails.
				try {
					s = ((DDate) o).toDICOMString();
				} catch (ClassCastException cce) {
					s = ((DDateRange) o).toDICOMString();
				}
				break;

			case 15:
				s = ((Integer) o).toString();
				break;
			case 16:
				s = o.toString();
				break;
			default:
				s = null;
				break;
			}
		}
		return s;
	}

	private int writeFirstBuffer(Vector values, int vrt) throws IOException {
		// Only the first buffer is written, taking limit bytes starting at its arrayOffset.
		ByteBuffer bb = (ByteBuffer) values.firstElement();
		write(Arrays.copyOfRange(bb.array(), bb.arrayOffset(), bb.arrayOffset() + bb.limit()));
		return bb.limit();
	}

	private int writeBufferValues(Vector values, int vrt) throws IOException {
		int bytes = 0;
		for (int i = 0; i < values.size(); i++) {
			if (i > 0) {
				write(separator);
				bytes += 1;
			}
			ByteBuffer bb = (ByteBuffer) values.elementAt(i);
			write(Arrays.copyOfRange(bb.array(), bb.arrayOffset(), bb.arrayOffset() + bb.limit()));
			bytes += bb.limit();
		}
		return bytes;
	}

	private int writeStringValues(Vector values, int vrt) throws IOException {
		int bytes = 0;
		for (int i = 0; i < values.size(); i++) {
			bytes += writeString(valueToString(values.elementAt(i), vrt));
			if (i != values.size() - 1) {
				write(separator);
				bytes++;
			}
		}
		return bytes;
	}

	private int writeByteValues(Vector values, int vrt) throws IOException {
		byte[] b = (byte[]) values.elementAt(0);
		// word data is byte-swapped for big endian output
		if (vrt == 24 && getTransferSyntax() == 8195) {
			// The pair swap is applied to a copy rather than to b itself.
			byte[] rb = new byte[b.length];
			System.arraycopy(b, 0, rb, 0, rb.length);
			ArrayUtils.swapBytePairs(rb);
			write(rb);
			return rb.length;
		} else {
			write(b);
			return b.length;
		}
	}

	int writeFloats(Vector values) throws IOException {
		float[] f = (float[]) values.elementAt(0);
		for (int i = 0; i < f.length; i++) {
			// Each float is written as its raw IEEE 754 bits through writeInt, 4 bytes per value.
			writeInt(java.lang.Float.floatToIntBits(f[i]));
		}
		return (f.length * 4);
	}

	/**
	 * Writes a Vector as a sequence of values.
	 * 
	 * @return the number of bytes written.
	 */
	int writeValue(Vector v, int vrt) throws IOException {
		int n, bytes = 0;

		if ((n = DDict.getTypeFixed(vrt)) != 0) {
			// Fixed-size types return here, so they skip the even-length padding below.
			return writeAll(v, vrt);
		}
		switch (vrt) {
		case 0:
		case 8:
		case 22:
		case 24:
			bytes += writeByteValues(v, vrt);
			break;
		case 7:
		case 6:
		case 14:
			bytes += writeBufferValues(v, vrt);
			break;
		case 29:
			bytes += writeFloats(v);
			break;
		case 18:
		case 27:
		case 13:
			bytes += writeFirstBuffer(v, vrt);
			break;
		default:
			bytes += writeStringValues(v, vrt);
			break;
		}
		// Example: two buffers with limits 2 and 1 give 2+1+1 = 4 bytes and no pad, while one
		// buffer with limit 3 gets one padding byte, making 4.
		if ((bytes % 2) == 1) {
			write(paddingByte(vrt));
			bytes += 1;
		}
		return bytes;
	}

}
