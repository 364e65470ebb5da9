/*
 * Carries a text series header as message code 3, deflate-compressed inside a stream of
 * length-prefixed blocks. read inflates everything up to the block terminator and decodes the
 * bytes as ISO-8859-1. write encodes the header with the same charset, deflates it and ends the
 * block stream. Both record a size estimate that getLength reports in place of the bytes actually
 * sent. validateMessage checks the current state against SERIES_HEADER_TRANSFER through the base
 * class.
 */
package com.syrobex.lib.j2cprotocol;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class SeriesHeaderMessage extends Message
{
	private static final int BUFFER_SIZE = 4096;
	
	private String mSeriesHeader = "";
	/**
	 * Set only by read or write, so getLength returns 0 until one of them has run.
	 */
	private int mCompressedBytes = 0;

	public SeriesHeaderMessage() { }

	public SeriesHeaderMessage(String seriesHeader) { setSeriesHeader(seriesHeader); }

	public void setSeriesHeader(String seriesHeader) { mSeriesHeader = seriesHeader; }

	public String getSeriesHeader() { return mSeriesHeader; }

	@Override
	public void read(DataInputStream in) throws IOException, J2cProtocolException
	{
		final InputStream compressedStream = new VariableBlockInputStream(in);
		final InputStream uncompressedStream = new InflaterInputStream(compressedStream);

		final ByteArrayOutputStream uncompressedBytes = new ByteArrayOutputStream();
		final byte[] buffer = new byte[BUFFER_SIZE];
		int bytesRead;
		// The loop ends at the first read returning 0 or -1, which the inflater gives once the
		// compressed data is exhausted.
		do
		{
			bytesRead = uncompressedStream.read(buffer);
			if (bytesRead > 0)
				uncompressedBytes.write(buffer, 0, bytesRead);
		} while (bytesRead > 0);

		// Closing the inflater also closes the block stream, which drains any remaining blocks
		// through the zero-length terminator so the next message starts at the right position.
		uncompressedStream.close();
		// The header is XML declaring ISO-8859-1, so its bytes are read in that charset.
		setSeriesHeader(uncompressedBytes.toString("ISO-8859-1"));
		// Based on the uncompressed size, because the compressed byte count is never measured.
		mCompressedBytes = estimateCompressedBytes(uncompressedBytes.size());
	}

	@Override
	public void write(DataOutputStream out) throws IOException, J2cProtocolException
	{
		final OutputStream compressedStream = new VariableBlockOutputStream(out);
		final OutputStream uncompressedStream = new DeflaterOutputStream(compressedStream);

		final byte[] uncompressedBytes = getSeriesHeader().getBytes("ISO-8859-1");
		uncompressedStream.write(uncompressedBytes);
		// Closing finishes the deflate data and closes the block stream, which flushes its buffer
		// and writes the terminating zero-length block.
		uncompressedStream.close();
		mCompressedBytes = estimateCompressedBytes(uncompressedBytes.length);
	}

	private int estimateCompressedBytes(int uncompressedBytes) {
		final int estimatedRatio = 40;
		final int headerOverhead = 2000;
		// Integer division, for example 80000 bytes gives 80000 / 40 + 2000 = 4000, and an empty
		// header still gives 2000.
		final int compressedBytesEstimate = (uncompressedBytes / estimatedRatio) + headerOverhead;
		return compressedBytesEstimate;
	}

	@Override
	public int getLength()
	{
		return mCompressedBytes;
	}

	@Override
	public int getCode()
	{
		return 3;
	}

	@Override
	public void validateMessage(State currentState) throws J2cProtocolException
	{
		validateMessage(currentState, State.SERIES_HEADER_TRANSFER);
	}
}
