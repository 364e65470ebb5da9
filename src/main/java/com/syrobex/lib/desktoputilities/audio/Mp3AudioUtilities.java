/*
 * Decodes MP3 with JLayer's Bitstream and Decoder into 16-bit big-endian PCM bytes, and builds the
 * matching AudioFormat from the first frame header. Each method reads its own stream, so each
 * needs a separate stream positioned at the start.
 */
package com.syrobex.lib.desktoputilities.audio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.DecoderException;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

public class Mp3AudioUtilities {
	
	public static void decrompressMp3(InputStream input, OutputStream output) throws IOException, BitstreamException, DecoderException {
		final int two = 2;
		byte[] buffer = new byte[4096];
		Bitstream bitstream = new Bitstream(input);
		Decoder decoder = new Decoder();
		bitstream.readFrame();

		try {
			while (true) {
				Header header = bitstream.readFrame();
				if (header == null) {
					break;
				}
				SampleBuffer output1 = (SampleBuffer) decoder.decodeFrame(header, bitstream);

				short[] shortArray = output1.getBuffer();
				// getBufferLength counts shorts, so doubling gives bytes. The byte buffer only
				// grows, so it fits the largest frame seen so far.
				int count = output1.getBufferLength() * two;
				if (count > buffer.length) {
					buffer = new byte[count];
				}
				copyBytes(shortArray, 0, buffer, 0, count);
				output.write(buffer, 0, count);
				bitstream.closeFrame();
			}
		} finally {
			// The caller's output is closed here, even on success, and any errors while closing
			// are swallowed.
			try {
				output.close();
			} catch (Exception e) {
			    // ignore exception
			}
			try {
				bitstream.close();
			} catch (Exception e) {
			    // ignore exception
			}
		}
	}

	public static AudioFormat determineFormat(InputStream input) throws BitstreamException {
		Bitstream bitstream = new Bitstream(input);
		Header header = bitstream.readFrame();
		final int bitsPerSample = 16;
		int channelCount = 2;
		int mp3Mono = 3;
		// In the MP3 frame header, mode 3 means single channel; every other mode is treated as two
		// channels.
		if(header.mode() == mp3Mono) {
			channelCount = 1;
		}
		// Signed and big-endian, to match the byte order copyBytes writes.
		return new AudioFormat(header.frequency(), bitsPerSample, channelCount, true, true);
	}

	private static void copyBytes(short[] shortArray, int shortArrayOffset, byte[] audioBytes, int audioBytesOffset, int count) {
		final int two = 2;
		final int maxBitmask = 0xFF;
		final int bitsPerByte = 8;
		for (int i = 0; i < count / two; i++) {
			// High byte first, then low byte, which is big-endian; for example, 0x1234 becomes
			// 0x12, 0x34.
			audioBytes[audioBytesOffset + i * two] = (byte)(maxBitmask & (shortArray[shortArrayOffset + i] >> bitsPerByte));
			audioBytes[audioBytesOffset + i * two + 1] = (byte)(maxBitmask & shortArray[shortArrayOffset + i]);
		}
	}
}
