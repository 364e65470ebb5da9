package com.syrobex.lib.rendering;

import javax.media.jai.LookupTableJAI;

/**
 * A colour map lookup table and the JAI table over the same rows.
 */
public class ColourmapLookupTablePair {
	private final ColourmapLut mColourmapLut;
	private final LookupTableJAI mLookupTableJAI;

	/**
	 * Both are stored as given, without checks; the registry builds the JAI table from the colour
	 * map's lookup table.
	 */
	public ColourmapLookupTablePair(ColourmapLut colourmapLut, LookupTableJAI lookupTableJAI) {
		mColourmapLut = colourmapLut;
		mLookupTableJAI = lookupTableJAI;
	}

	public ColourmapLut getColourmapLut() {
		return mColourmapLut;
	}

	public LookupTableJAI getLookupTableJAI() {
		return mLookupTableJAI;
	}
}
