/*
 * Derives overlay fonts from a fixed 12-point Arial base, scaled in proportion to the viewport's
 * smaller side and a configured overlay size.
 */
package com.syrobex.lib.rendering;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.geom.AffineTransform;

public class ViewPortFontScaler {

	private final Dimension mViewPortDimension;
	private final Font mOriginalFont;
	private final int mTextOverlayFontSize;

	public ViewPortFontScaler(Dimension viewPort, Integer fontStyleConstant, Integer textOverlayFontSize) {
		mViewPortDimension = viewPort;
		mOriginalFont = new Font("Arial", fontStyleConstant, 12);
		mTextOverlayFontSize = textOverlayFontSize;
	}

	public Font getScaledFont(double scale) {
		// The scale is applied as a transform on the base font rather than as a new point size.
		return mOriginalFont.deriveFont(AffineTransform.getScaleInstance(scale, scale));
	}

	public double getFontScale(boolean useMinimum) {
		// Example: a 1000x800 viewport with size 10 gives 800 / 2000 * 10 = 4.0. With useMinimum,
		// any result below 0.7 is raised to 0.7.
		double fontScale = (Math.min(mViewPortDimension.getWidth(), mViewPortDimension.getHeight()) / 2000) * mTextOverlayFontSize;
		if (useMinimum) {
			return Math.max(0.7, fontScale);
		}
		return fontScale;
	}

	public Font getOriginalFont() {
		return mOriginalFont;
	}

	public static Font getScaledFont(Dimension viewPort, int textOverlayFontSize, int fontStyleConstant, boolean useMinimum) {
		ViewPortFontScaler fontManager = new ViewPortFontScaler(viewPort, fontStyleConstant, textOverlayFontSize);
		return fontManager.getScaledFont(fontManager.getFontScale(useMinimum));
	}
}
