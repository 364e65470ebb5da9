package com.syrobex.lib.rendering;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.syrobex.lib.imaging.WindowLevel;

/**
 * Models a mapping function and window level pair used to convert pixel values into display values.  This is more then
 * a VOI LUT Transform element because it always represents one mapping function and a window level cut of that mapping
 * function.
 * <p/>
 */
public class VoiLutTransform {

	private final PixelDisplayValueMappingFunction mMappingFunction;
	private final WindowLevel mWindowLevel;
	private final Optional mExplanation;

	/**
	 * All three arguments are required; an absent explanation must be passed as Optional.absent(),
	 * not null.
	 */
	public VoiLutTransform(PixelDisplayValueMappingFunction mappingFunction, WindowLevel windowLevel, Optional explanation) {
		mMappingFunction = Preconditions.checkNotNull(mappingFunction);
		mWindowLevel = Preconditions.checkNotNull(windowLevel);
		mExplanation = Preconditions.checkNotNull(explanation);
	}

	public PixelDisplayValueMappingFunction getMappingFunction() {
		return mMappingFunction;
	}

	public WindowLevel getWindowLevel() {
		return mWindowLevel;
	}

	public Optional getExplanation() {
		return mExplanation;
	}
}
