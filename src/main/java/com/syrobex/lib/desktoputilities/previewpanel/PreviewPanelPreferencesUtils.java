/*
 * Reads and writes two report preview colors in a preference node, storing each as the int from
 * Color.getRGB. Each getter falls back to a ColoredMetalTheme color when no value is stored, and
 * each setter reads the current value through its getter before writing.
 */
package com.syrobex.lib.desktoputilities.previewpanel;

import GuiUtilities.LookAndFeel.Theme.ColoredMetalTheme;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.Color;

public class PreviewPanelPreferencesUtils {

	public static final String REPORT_PREVIEW_FOREGROUND_COLOR_RGB = "ReportPreviewForegroundColorRgb"; //$NON-NLS-1$
	public static final String REPORT_PREVIEW_BACKGROUND_COLOR_RGB = "ReportPreviewBackgroundColorRgb"; //$NON-NLS-1$

	/**
	 * new Color(int) keeps only the low 24 bits, so the result is always opaque: a stored
	 * 0x80FF0000 reads back as opaque red.
	 */
	public static Color getReportPreviewBackgroundColor(PreferenceNodeInterface prefNode) {
		return new Color(prefNode.getInt(REPORT_PREVIEW_BACKGROUND_COLOR_RGB,
				ColoredMetalTheme.getPreviewPaneBackgroundColor().getRGB()));
	}

	/**
	 * Sets the value of the report preview background color preference.
	 */
	public static void setReportPreviewBackgroundColor(PreferenceNodeInterface prefNode, Color color) {
		// The current value, stored or theme default, is read first because putInt takes the
		// previous RGB as its third argument.
		Color oldColor = getReportPreviewBackgroundColor(prefNode);
		prefNode.putInt(REPORT_PREVIEW_BACKGROUND_COLOR_RGB, color.getRGB(), oldColor.getRGB());
	}

	public static Color getReportPreviewForegroundColor(PreferenceNodeInterface prefNode) {
		return new Color(prefNode.getInt(REPORT_PREVIEW_FOREGROUND_COLOR_RGB,
				ColoredMetalTheme.getPreviewPaneValueTextColor().getRGB()));
	}

	/**
	 * Sets the value of the report preview foreground color preference.
	 */
	public static void setReportPreviewForegroundColor(PreferenceNodeInterface prefNode, Color color) {
		Color oldColor = getReportPreviewForegroundColor(prefNode);
		prefNode.putInt(REPORT_PREVIEW_FOREGROUND_COLOR_RGB, color.getRGB(), oldColor.getRGB());
	}

}
