/*
 * Stores a window level as a preset name plus its width and centre.
 */
package com.syrobex.viewer.layout.protocol.serialization;

import com.syrobex.viewer.layout.protocol.ViewWindowLevel;

public class ViewWindowLevelTransferObject1 {

	private String mPresetName;
	private double mWidth;
	private double mCentre;

	public ViewWindowLevelTransferObject1() {
	}

	public ViewWindowLevelTransferObject1(ViewWindowLevel viewWindowLevel) {
		mPresetName = viewWindowLevel.getLabel();
		mWidth = viewWindowLevel.getWindowLevel().getWidth();
		mCentre = viewWindowLevel.getWindowLevel().getCentre();
	}

	public ViewWindowLevel readResolve() {
		// A preset name that resolves wins and the stored numbers are ignored. Only when lookup
		// returns null is a level rebuilt from the numbers, for example width 400 and centre 40
		// for an unlisted preset.
		ViewWindowLevel viewWindowLevel = ViewWindowLevel.lookup(mPresetName);
		if (viewWindowLevel != null) {
			return viewWindowLevel;
		}
		return ViewWindowLevel.createFromWidthCentre(mWidth, mCentre);
	}
}
