package com.garberex.dicom;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Provides the offset information for the position/element in the source stream.
 * Keeps track of the offset (bytes consumed) and keeps an internal log of the
 * current position by a counter. The counter can be reset by resetCounter().
 * The method getCounter() returns the current offset - reset counter.
 *
 */
public class OffsetInputStream extends PushbackInputStream {

  private byte skipBuffer[] = new byte[8096];
  private long offset = 0;

  private long temp;

  /**
   * The logged value of the current position/offset in the stream.
   */
  protected long counter = 0;

  /**
   * Reference to an underlying InputStream
   * @param in the underlying InputStream
   */
  public OffsetInputStream(InputStream in) {
    this(in, 0);
  }
  
  /**
   * Reference to an underlying InputStream and a start offset for mark the beginning of the dynamic positioning.
   * @param in the underlying InputSteam
   * @param startOffset position in stream
   */
  public OffsetInputStream(InputStream in, int startOffset) {
    // The pushback capacity is 4 bytes; pushing back more than that without reading throws
    // IOException.
    super(in, 4);
    // The offset counts from startOffset, so reported positions can refer to an enclosing stream
    // that began earlier.
    offset = startOffset;
  }

  /**
   * Reads one byte and advances the offset by one.
   * @return the byte read or -1
   * @throws java.io.IOException read failed
   */
  public int read() throws java.io.IOException {
    offset++;
    return super.read();
  }

  /**
   * Push one byte back onto the stream.
   * @param b byte to be unread
   * @throws java.io.IOException Push failed (stream full?)
   */
  public void unread(int b) throws java.io.IOException {
    offset--;
    super.unread(b);
  }

  /**
   * Reads into the whole buffer without changing the offset.
   * @param b the buffer
   * @return the number of bytes read or -1
   * @throws java.io.IOException read failed
   */
  public int read(byte[] b) throws java.io.IOException {
    return super.read(b, 0, b.length);

  }

  /**
   * Push bytes back onto the stream.
   * @param b the data to be unread
   * @throws java.io.IOException Push failed (stream full?)
   */
  public void unread(byte[] b) throws java.io.IOException {
    unread(b, 0, b.length);
  }

  /**
   * Reads bytes and advances the offset by the returned count.
   * @param b the buffer
   * @param off the start position in the buffer
   * @param len the maximum number of bytes to read
   * @return the number of bytes read or -1
   * @throws java.io.IOException read failed
   */
  public int read(byte[] b, int off, int len) throws java.io.IOException {

    temp = super.read(b, off, len);

    offset += temp;
    return (int) temp;
  }

  /**
   * Unread bytes from a buffer.
   * @param b the buffer
   * @param off the offset at which reading the buffer starts
   * @param len the number of bytes to unread
   * @throws java.io.IOException push failed (stream full?)
   */
  public void unread(byte[] b, int off, int len) throws java.io.IOException {
    super.unread(b, off, len);
    offset -= len;
  }

  /**
   * Skips bytes and advances the offset by the number skipped.
   * @param n the number of bytes to skip
   * @return the number of bytes skipped
   * @throws java.io.IOException skip failed
   */
  public long skip(long n) throws java.io.IOException {
    // Pushed-back bytes are skipped before the underlying stream, and the offset moves by the
    // count actually skipped.
    temp = super.skip(n);
    offset += temp;
    return temp;
  }

  /**
   * Mark and reset are not supported.
   * @return false
   */
  public boolean markSupported() {
    return false;
  }

  /**
   * Fills the whole buffer.
   * @param b the buffer
   * @throws java.io.IOException the end of the stream was reached before the buffer was filled
   */
  public void readFully(byte[] b) throws java.io.IOException {
    // The offset is advanced once, up front. The loop calls super.read so the counting overrides
    // in this class do not add the bytes again.
    offset += b.length;
    int bytesread;
    for (int n = 0; n < b.length; n += bytesread) {
      bytesread = super.read(b, n, b.length - n);
      if (bytesread == -1) {
        throw new EOFException();
      }
    }
  }

  /**
   * Skips exactly n bytes.
   * @param n the number of bytes to skip
   * @return the number of bytes skipped
   * @throws java.io.IOException the end of the stream was reached
   */
  public int skipBytes(int n) throws java.io.IOException {
    long t = 0;
    while (t < n) {
      long i = skip(n - t);
      // skip may return 0 before the end of the stream, so one byte is read to tell the cases
      // apart. The offset is raised by hand because super.read bypasses the counting read().
      if (i == 0) {
        int b = super.read();
        if (b == -1) {
          throw new EOFException();
        } else {
          t++;
          offset++;
        }
      } else {
        t += i;
      }
    }
    return (int) t;
  }

  /**
   * Returns the current offset
   * @return current offset of source stream
   */
  public long getOffset() {
    return offset;
  }

  /**
   * Resets the internal counter to the current offset
   */
  protected void resetCounter() {
    counter = offset;
  }

  /**
   * Returns the number of bytes since a reset of the counter
   * @return the nr of bytes since the reset of the counter
   */
  protected long getCounter() {
    // Returns 0, never a negative count, when the offset is at or behind the counter, as after
    // unreading past the reset point.
    if (offset > counter) {
      return offset - counter;
    } else {
      return 0;
    }
  }

}
