package com.syrobex.lib.rendering;

import com.syrobex.lib.imaging.transform.Transform1D;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.media.jai.LookupTableJAI;

import org.apache.commons.lang.math.Range;

/**
 * Shares colour map lookup tables between the images on screen: images with the same colour map,
 * pixel value transform and padding range use one table. The tables least recently asked for are
 * dropped past a limit.
 */
public class ColourmapLutRegistry {
	private static final int MAXIMUM_TABLES = 16;

	private static final ColourmapLutRegistry INSTANCE = new ColourmapLutRegistry();

	/**
	 * Access order: every get moves its entry to the end, so the entry dropped once a seventeenth
	 * is added is the one least recently asked for.
	 */
	private final Map mPairs = new LinkedHashMap(MAXIMUM_TABLES, 0.75f, true) {
		protected boolean removeEldestEntry(Map.Entry eldest) {
			return size() > MAXIMUM_TABLES;
		}
	};

	public static ColourmapLutRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * Synchronized even for hits, because a get on an access-ordered map reorders it.
	 */
	public synchronized ColourmapLookupTablePair getLookupTablePair(ColourmapParameters parameters,
			Transform1D pixelValueTransform, Range pixelPaddingValueRange) {
		// the key holds a copy, so later changes to the caller's parameters make another key
		List key = Arrays.asList(new ColourmapParameters(parameters), pixelValueTransform, pixelPaddingValueRange);
		// Keys match by List equality, so all three parts need consistent equals and hashCode to
		// share a table.
		ColourmapLookupTablePair pair = (ColourmapLookupTablePair) mPairs.get(key);
		if (pair == null) {
			ColourmapLut colourmapLut = new ColourmapLut();
			pair = new ColourmapLookupTablePair(colourmapLut, new LookupTableJAI(colourmapLut.getLookupTable(parameters,
				pixelValueTransform, pixelPaddingValueRange)));
			mPairs.put(key, pair);
		}
		return pair;
	}
}
