/*
 * Carries a count of codestreams followed by one tile count per codestream, as message code 2. The
 * wire form is a 4-byte count followed by that many 4-byte integers, which is what getLength
 * computes. validateMessage checks the current state against ESTABLISHING_REQUEST.
 */
package com.syrobex.lib.j2cprotocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class SeriesReplyMessage extends Message {
	private int mNumberOfCodestreams = 0;
	private int[] mNumberOfTiles = null;
	private static final int INITIAL_TILE_CAPACITY = 1024;

	public SeriesReplyMessage() { }

	public SeriesReplyMessage(int numberOfCodestreams, int[] numberOfTiles) {
		setNumberOfCodestreams(numberOfCodestreams);
		setNumberOfTiles(numberOfTiles);
	}

	public int getNumberOfCodestreams() { return mNumberOfCodestreams; }

	public void setNumberOfCodestreams(int numberOfCodestreams) { mNumberOfCodestreams = numberOfCodestreams; }

	public int[] getNumberOfTiles() { return mNumberOfTiles; }

	public void setNumberOfTiles(int[] numberOfTiles) { mNumberOfTiles = numberOfTiles; }

	@Override
	public void read(DataInputStream in) throws IOException, J2cProtocolException {
		// A negative count is rejected before anything is allocated.
		int numberOfCodestreams = in.readInt();
		if (numberOfCodestreams < 0)
			throw new J2cProtocolException("Invalid number of codestreams: " + numberOfCodestreams);
		setNumberOfCodestreams(numberOfCodestreams);
		// Allocation starts at no more than 1024 entries and grows only as integers actually
		// arrive, so a large count on the wire does not allocate its full array up front.
		int[] numberOfTiles = new int[Math.min(numberOfCodestreams, INITIAL_TILE_CAPACITY)];
		for (int index = 0; index < numberOfCodestreams; ++index) {
			// Doubling is capped at the declared count, for example 3000 grows 1024, 2048, 3000;
			// the long arithmetic keeps the doubling from overflowing int.
			if (index == numberOfTiles.length)
				numberOfTiles = Arrays.copyOf(numberOfTiles,
						(int) Math.min((long) numberOfCodestreams, 2L * numberOfTiles.length));
			numberOfTiles[index] = in.readInt();
		}
		setNumberOfTiles(numberOfTiles);
	}

	@Override
	public void write(DataOutputStream out) throws IOException, J2cProtocolException {
		int numberOfCodestreams = getNumberOfCodestreams();
		out.writeInt(numberOfCodestreams);
		// The array must hold at least the codestream count of entries; a shorter or null array
		// throws during the loop after the count is already written.
		int[] numberOfTiles = getNumberOfTiles();
		for (int index = 0; index < numberOfCodestreams; ++index)
			out.writeInt(numberOfTiles[index]);
	}

	@Override
	public int getLength() {
		// For example 2 codestreams give 4 * 3 = 12 bytes.
		return 4 * (1 + getNumberOfCodestreams());
	}

	@Override
	public int getCode() {
		return 2;
	}

	@Override
	public void validateMessage(final State currentState) throws J2cProtocolException {
		validateMessage(currentState, State.ESTABLISHING_REQUEST);
	}
}
