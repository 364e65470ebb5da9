/*
 * Holds the mapping function to apply by default together with the immutable list of VOI LUT
 * transforms offered for an image. Both are checked non-null at construction, so neither can be
 * null later.
 */
package com.syrobex.lib.rendering;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

public class VoiLutTransformResult {

	private final PixelDisplayValueMappingFunction mDefaultMappingFunction;
	private final ImmutableList mVoiLutTransforms;

	public VoiLutTransformResult(PixelDisplayValueMappingFunction defaultMappingFunction, ImmutableList voiLutTransforms) {
		mDefaultMappingFunction = Preconditions.checkNotNull(defaultMappingFunction);
		mVoiLutTransforms = Preconditions.checkNotNull(voiLutTransforms);
	}

	public PixelDisplayValueMappingFunction getDefaultMappingFunction() {
		return mDefaultMappingFunction;
	}

	public ImmutableList getVoiLutTransforms() {
		return mVoiLutTransforms;
	}
}
