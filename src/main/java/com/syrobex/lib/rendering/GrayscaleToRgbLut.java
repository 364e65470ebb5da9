/*
 * Maps a grey fraction between 0 and 1 to one of 4081 RGB triples. The constructor fills the table
 * from three sources: 32 fixed leading rows, 33 fixed trailing rows, and computed middle rows for
 * indices 32 to 4047. lookup clamps the input and rounds it to the nearest index.
 */
package com.syrobex.lib.rendering;

public class GrayscaleToRgbLut {
	/*
	 * Per-channel offsets added to i/16 for each position within a group of 16 middle entries.
	 */
	private static int[][] MIDDLE_ENTRIES_MATRIX = {
		{0,0,0},{-1,1,-2},{0,0,1},{-1,1,-1},
		{0,0,2},{1,0,0},  {-1,1,1},{1,0,1},
		{0,1,-1},{0,1,0}, {2,0,0}, {0,1,1},
		{1,1,-1},{0,1,2}, {1,1,0}, {0,1,3}
	};

	private static int[][] FIRST_ENTRIES = {
		{0,0,0},{0,0,1},{0,0,1},{0,0,2},{0,0,2},{1,0,0},
		{0,0,3},{1,0,1},{1,0,2},{0,1,0},{2,0,0},{0,1,1},
		{1,0,4},{0,1,2},{1,1,0},{0,1,3},{1,1,1},{0,1,4},
		{1,1,2},{0,2,0},{1,1,3},{2,1,1},{0,2,2},{2,1,2},
		{1,2,0},{1,2,1},{3,1,1},{1,2,2},{2,2,0},{1,2,3},
		{2,2,1},{1,2,4}
	};

	private static int[][] LAST_ENTRIES = {
		{253,253,253},{252,254,251},{253,253,254},{252,254,252},
		{253,253,255},{254,253,253},{252,254,254},{254,253,254},
		{253,254,252},{253,254,253},{255,253,253},{253,254,254},
		{254,254,252},{253,254,255},{254,254,253},{253,255,251},
		{254,254,254},{253,255,252},{254,254,255},{253,255,253},
		{254,255,251},{255,254,254},{253,255,255},{255,254,255},
		{254,255,253},{254,255,254},{255,255,252},{254,255,255},
		{255,255,253},{255,255,253},{255,255,254},{255,255,254},
		{255,255,255}
	};

	/**
	 * 4081 rows, each holding R, G and B.
	 */
	private final int[][] mTableEntries = new int[4081][3];

	public GrayscaleToRgbLut() {
		for (int i = 0; i < FIRST_ENTRIES.length; ++i) {
			mTableEntries[i][0] = FIRST_ENTRIES[i][0];
			mTableEntries[i][1] = FIRST_ENTRIES[i][1];
			mTableEntries[i][2] = FIRST_ENTRIES[i][2];
		}

		final int lastEntriesBaseIndex = mTableEntries.length - LAST_ENTRIES.length;
		// Middle rows use the shared value i/16 plus a per-channel offset chosen by i%16. For
		// example, i = 33 gives 2 + {-1,1,-2} = {1,3,0}.
		for (int i = FIRST_ENTRIES.length; i < lastEntriesBaseIndex; ++i) {
			mTableEntries[i][0] = i/16 + MIDDLE_ENTRIES_MATRIX[i%16][0];
			mTableEntries[i][1] = i/16 + MIDDLE_ENTRIES_MATRIX[i%16][1];
			mTableEntries[i][2] = i/16 + MIDDLE_ENTRIES_MATRIX[i%16][2];
		}

		for (int i = lastEntriesBaseIndex; i < mTableEntries.length; ++i) {
			mTableEntries[i][0] = LAST_ENTRIES[i - lastEntriesBaseIndex][0];
			mTableEntries[i][1] = LAST_ENTRIES[i - lastEntriesBaseIndex][1];
			mTableEntries[i][2] = LAST_ENTRIES[i - lastEntriesBaseIndex][2];
		}
	}

	/**
	 * Returns the stored row array itself, so callers must not modify it. An input of 0.5 gives
	 * 0.5 × 4080 = 2040, rounded to row 2040.
	 */
	public int[] lookup(double value) {
		if (value <= 0)
			return mTableEntries[0];

		if (value >= 1)
			return mTableEntries[mTableEntries.length - 1];

		final int intValue = fastRound(value * (mTableEntries.length - 1));
		return mTableEntries[intValue];
	}

	/**
	 * Adding 0.5 before truncating rounds correctly only for non-negative input, which lookup
	 * guarantees by handling values of 0 or less first.
	 */
	private static int fastRound(double value) {
		return (int) (value + 0.5);
	}
}
