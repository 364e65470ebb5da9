/*
 * Stores a default compression fraction in a map message with code 1001, as the decimal string
 * from Double.toString.
 */
package com.syrobex.lib.j2cprotocol;

import com.syrobex.lib.imaging.series.SeriesHeaderMissingValueException;

public class SeriesSettingsMessage extends MapMessage {

	private static final String DEFAULT_COMPRESSION_FRACTION_KEY = "DefaultCompressionFraction";

	@Override
	public int getCode() {
		return 1001;
	}

	public void setDefaultCompressionFraction(final double fraction) {
		addEntry(DEFAULT_COMPRESSION_FRACTION_KEY, Double.toString(fraction));
	}

	public double getDefaultCompressionFraction() throws SeriesHeaderMissingValueException {
		if (!containsKey(DEFAULT_COMPRESSION_FRACTION_KEY)) {
			// An absent key gives -1.0, so callers can tell that no fraction was set.
			return -1.0;
		}

		try {
			return Double.parseDouble(getValue(DEFAULT_COMPRESSION_FRACTION_KEY));
		} catch (NumberFormatException e) {
			// A stored value that does not parse is reported with the parse error text.
			throw new SeriesHeaderMissingValueException(e.toString());
		}
	}
}
