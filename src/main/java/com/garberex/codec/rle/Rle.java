/*
 * Decodes and encodes PackBits-style run-length segments. A 64-byte header gives a segment count
 * and fifteen offsets, and each segment holds one byte plane of an image whose pixel count is set
 * by setDimension. The read overloads parse the header, then fetch segments in ascending order
 * through segment, which tracks the stream position in pos. They decode each segment into bytes,
 * into the high or low byte of shorts, or into one byte lane of ints, while encodeBytes turns a
 * byte stream into one segment body.
 */
package com.garberex.codec.rle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class Rle {
  int width  = 0;
  int height = 0;
  /**
   * Zero at construction; setDimension recomputes it, and each decode loop stops after len
   * samples, so setDimension must come before any read.
   */
  int len    = width * height;
  
  int nsegs;
  int [] offsets;
  long pos;
  byte [][] segments;

  static final int MAXLEN = 128;

  //decode an RLE segment into 8bit samples.
  private byte [] decodeBytes(InputStream is, byte [] pbPixels, 
  	int offset) throws IOException {
  	// A header byte of 0..127 copies the next lop+1 bytes; -1..-127 repeats the following byte
  	// 1-lop times, so 0xFD writes one byte four times; -128 is consumed and produces nothing.
  	// Samples past len are dropped.
  	int pixcount = 0, lop, c;
    int numSamples = 1;
    c = 0;
    while (pixcount < len) {
      lop = (byte) is.read();
      if (lop >= 0 && lop <= 127) {
        for (int i=0; i < lop+1; i++) {
          if (pixcount < len) {
            pbPixels[offset+pixcount*numSamples] = (byte) is.read();
            pixcount++;
          }
        }
      } else if (lop <= -1 && lop >= -127) {
        c = (byte) is.read();
        for (int i=0; i < -lop+1; i++) {
          if (pixcount < len) {
            pbPixels[offset+pixcount*numSamples] = (byte) c;
            pixcount++;
          }
        }
      }
    }
    return pbPixels;
  }
  
  private void decodeBytes(InputStream is, int [] pbPixels, 
  	int shift) throws IOException {
  	int pixcount = 0, lop, c;
    int numSamples = 1;
    c = 0;
    while (pixcount < len) {
      lop = (byte) is.read();
      if (lop >= 0 && lop <= 127) {
        for (int i=0; i < lop+1; i++) {
          if (pixcount < len) {
            // ORs into the existing value so several segments can fill different byte lanes of one
            // array; the shift picks the lane.
            pbPixels[pixcount++*numSamples] |= is.read() << shift;
          }
        }
      } else if (lop <= -1 && lop >= -127) {
        c = (byte) is.read();
        for (int i=0; i < -lop+1; i++) {
          if (pixcount < len) {
            pbPixels[pixcount++*numSamples] |= (c & 0xff) << shift;
          }
        }
      }
    }
  }

  private void decodeBytes(InputStream is, short [] pbPixels, 
  	int shift) throws IOException {
  	int pixcount = 0, lop;
  	short c = 0;
    int numSamples = 1;
    while (pixcount < len) {
      lop = (byte) is.read();
      if (lop >= 0 && lop <= 127) {
        for (int i=0; i < lop+1; i++) {
          if (pixcount < len) {
            pbPixels[pixcount++*numSamples] |= is.read() << shift;
          }
        }
      } else if (lop <= -1 && lop >= -127) {
        c = (short) is.read();
        for (int i=0; i < -lop+1; i++) {
          if (pixcount < len) {
            pbPixels[pixcount++*numSamples] |= (c & 0xff) << shift;
          }
        }
      }
    }
  }

  //generate RLE data to put in segment
  public byte [] encodeBytes(InputStream is) {
  	// lastc and count track a pending run of equal bytes, replic and replen a pending literal
  	// block. A run of three or more is written as 1-count then the byte, and write keeps the low
  	// eight bits, so the header lands as a negative byte. Input AAAAB writes FD 41 when B arrives,
  	// then 00 42 at end of input.
  	int lastc = 0, c, i, count = 0, replen = 0, lop;
  	byte [] replic = new byte[MAXLEN];
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    while (true) {
    	try {
    	  c = is.read();
    	} catch (Exception e) {
    	  return baos.toByteArray();
    	}
      if (c < 0) {
        if (replen > 0) { baos.write(replen - 1); baos.write(replic, 0, replen); }
        if (count > 0) { baos.write(1 - count); baos.write(lastc); }
        return baos.toByteArray();
      }
      if (replen == 0) {
        if (count == 0) {
          lastc = c;
          count++;
          continue;
        } else if (lastc == c) {
          if (++count == MAXLEN) {
            baos.write((1-count));
            baos.write(lastc);
            count = 0;
          }
          continue;
        } else if (count > 2) {
          lop = (1 - count);
          baos.write(lop);
          baos.write(lastc);
          count = 1;
          lastc = c;
          continue;
        } else {
          for (i = 0; i < count; i++) {
            replic[replen++] = (byte) lastc;
            if (replen == MAXLEN) {
              lop = (replen - 1);
              baos.write(lop);
              baos.write(replic, 0, replen);
              replen = 0;
            }
          }
          count = 0;
          replic[replen++] = (byte) c;
          if (replen == MAXLEN) {
            lop = (replen - 1);
            baos.write(lop);
            baos.write(replic, 0, replen);
            replen = 0;
          }
          continue;
        }
      } else {
        if (count != 0) {
          if (c == lastc) {
            if (++count == MAXLEN) {
              baos.write((replen - 1)); baos.write(replic, 0, replen);
              lop = (1 - count);
              baos.write(lop);
              baos.write(lastc);
              count = 0;
              replen = 0;
            }
            continue;
          } else {
            baos.write((replen - 1));
            baos.write(replic, 0, replen);
            lop = (1 - count);
            baos.write(lop);
            baos.write(lastc);
            replen = 0;
            count = 1;
            lastc = c;
            continue;
          }
        } else {
          // A byte equal to the last literal is pulled back out to start a two-byte run, so a
          // longer repeat can still become a run.
          if (replic[replen-1] == c) {
            lastc = c; count = 2; replen--;
            continue;
          }
          replic[replen++] = (byte) c;
          if (replen == MAXLEN) {
            baos.write((replen - 1));
            baos.write(replic, 0, replen);
            replen = 0;
          }
          continue;
        }
      }
    }
  }

  public void processHeader(InputStream is) throws IOException {
    nsegs = RleUtil.get4bytes(is);
    if (nsegs < 0 || nsegs > 15)
      throw new IOException("Bogus RLE segment count " + nsegs);
    offsets = new int[15];
    for(int i = 0; i < 15; i++)
      offsets[i] = RleUtil.get4bytes(is);
    // The four-byte count plus fifteen four-byte offsets make 64 header bytes, matching the stream
    // position after this method.
    pos = 64;
  }

  private InputStream segment(InputStream is, int i) throws IOException {
    // skip may return zero before the end, so one byte is read to tell progress from end of
    // stream; pos only moves forward, so segments must be requested in ascending index.
    while (pos < offsets[i]) {
      long n = is.skip(offsets[i] - pos);
      if (n <= 0) {
        if (is.read() < 0) throw new EOFException();
        n = 1;
      }
      pos += n;
    }
    // The last segment runs to the end of the stream; earlier ones are copied up to the next
    // offset so decoding cannot consume the following segment.
    if (i >= nsegs - 1) return is;
    byte [] buf = new byte[offsets[i+1] - offsets[i]];
    new DataInputStream(is).readFully(buf);
    pos += buf.length;
    return new ByteArrayInputStream(buf);
  }
  
  public byte [] read(InputStream is) throws IOException {
  	processHeader(is);
  	// Planes are stored one after another, segment i starting at i*width*height.
  	byte [] val = new byte[width*height*nsegs];
  	for(int i = 0; i < nsegs; i++)
  	  decodeBytes(segment(is, i), val, i*width*height);
  	return val;
  }

  public void read(InputStream is, byte [][] val) throws IOException {
  	processHeader(is);
  	for(int i = 0; i < nsegs; i++)
  		decodeBytes(segment(is, i), val[i], 0);
  }

  public void read(InputStream is, short [] val) throws IOException {
  	processHeader(is);
	decodeBytes(segment(is, 0), val, 8);
	decodeBytes(segment(is, 1), val, 0);
  }

  public void read(InputStream is, int [] val) throws IOException {
  	processHeader(is);
    // Presets the top byte to 0xFF because decoding only ORs in the lower three; segment 0 lands
    // in bits 16-23, segment 1 in 8-15, segment 2 in 0-7.
    for(int i = 0; i < val.length; i++)
      val[i] = (255 << 24);
  	for(int i = 0; i < 3; i++)
  		decodeBytes(segment(is, i), val, (2-i)*8);
  }
  
  public byte [] write(InputStream is) throws IOException {
  	return null;
  }
  
  public void setDimension(int w, int h) {
  	width = w; height = h; len = width * height;
  }
}
