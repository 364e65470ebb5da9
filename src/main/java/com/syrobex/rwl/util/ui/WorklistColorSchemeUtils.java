/*
 * Supplies color schemes for key/value labels and values: defaults for the current order, and
 * theme-derived colors for related orders.
 */
package com.syrobex.rwl.util.ui;

import GuiUtilities.LookAndFeel.Theme.ColoredMetalTheme;
import GuiUtilities.LookAndFeel.Theme.ThemeUtils;

import com.syrobex.lib.guiutilities.KeyValuePanelFactory;
import com.syrobex.lib.guiutilities.color.UiColorScheme;
import com.syrobex.lib.guiutilities.color.UiColorSchemeFactory;

import java.awt.Color;

public class WorklistColorSchemeUtils
{
	public static final UiColorScheme PRT_HEADER_BOX_SCHEME = UiColorSchemeFactory.createScheme(
		null, null, ColoredMetalTheme.getPreviewPaneBorderColor());

	public static UiColorScheme createLabelColorScheme(boolean isCurrent)
	{
		// Labels of non-current orders use a darker shade of the related-order color than their
		// values, so the labels stand apart.
		return isCurrent ? KeyValuePanelFactory.DEFAULT_METADATA_LABEL_SCHEME
			: UiColorSchemeFactory.createScheme(
					getRelatedOrderForegroundColor().darker(), null, null);
	}

	public static UiColorScheme createValueColorScheme(boolean isCurrent)
	{
		return isCurrent ? KeyValuePanelFactory.DEFAULT_METADATA_VALUE_SCHEME
			: UiColorSchemeFactory.createScheme(getRelatedOrderForegroundColor(), null, null);
	}

	public static Color getRelatedOrderForegroundColor()
	{
		// Black is passed as the fallback color for the theme lookup.
		return ThemeUtils.getThemeColor("Prior.Overlay.Font.Color", Color.BLACK);
	}
}
