/*
 * Pairs the DisplayParameters built by DicomPresentationStateParser with the constraints that go
 * with them; the two flags are wrapped into a DisplayParametersConstraints at construction,
 * without the builder.
 */
package com.syrobex.lib.rendering.dicompr;

import com.syrobex.lib.rendering.DisplayParameters;

public class DisplayParametersParsingResult {
	private final DisplayParameters mDisplayParameters;
	private final DisplayParametersConstraints mConstraints;

	public DisplayParametersParsingResult(DisplayParameters displayParameters, boolean isModalityLutIgnored,
			boolean isForcedScaleToFit) {
		this.mDisplayParameters = displayParameters;
		this.mConstraints = new DisplayParametersConstraints(isModalityLutIgnored, isForcedScaleToFit);
	}

	public DisplayParameters getDisplayParameters() {
		return mDisplayParameters;
	}

	public DisplayParametersConstraints getDisplayParametersConstraints() {
		return mConstraints;
	}
}
