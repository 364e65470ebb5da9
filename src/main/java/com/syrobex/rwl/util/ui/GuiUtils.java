/*
 * Formats strings for display, mainly a one-line credential label built from a person's name, an
 * optional prefix and suffix, and an optional date.
 */
package com.syrobex.rwl.util.ui;

import StringUtilities.StringCheck;

import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.lib.desktoputilities.util.DateFormatter;

import java.util.Date;

import org.apache.commons.lang.WordUtils;

public final class GuiUtils
{
	public static String toTitleCase(String value)
	{
		return WordUtils.capitalizeFully(value);
	}

	public static String buildUserCredentialsString(String firstName, String lastName, String userName,
			String prefix, String suffix, Date date)
	{
		// Blank prefixes and suffixes become empty strings and the others are trimmed, so
		// whitespace alone never produces empty parentheses.
		String newPrefix = StringCheck.isStringBlank(prefix) ? "" : prefix.trim();
		String newSuffix = StringCheck.isStringBlank(suffix) ? "" : suffix.trim();

		StringBuilder builder = new StringBuilder();
		//@formatter:off
		String name = WordUtils.capitalize(
                          WorklistPersonName.formatFullName(
                          		lastName, "", firstName, false).toLowerCase());
		//@formatter:on
		builder.append(StringCheck.isStringBlank(name) ? userName : name);
		// Parentheses appear only when at least one part is present. Prefix Dr with suffix PhD
		// gives (Dr, PhD), and suffix MD alone gives (MD). When the formatted name is blank, the
		// user name is used instead.
		if ((newPrefix + newSuffix).length() > 0)
		{
			builder.append(" (");
			if (newPrefix.length() > 0)
			{
				builder.append(newPrefix);

				// if there's also a suffix
				if (newSuffix.length() > 0)
				{
					builder.append(", ");
				}
			}
			if (newSuffix.length() > 0)
			{
				builder.append(newSuffix);
			}
			builder.append(")");
		}
		if (date != null)
		{
			builder.append(" on ").append(DateFormatter.formatDateTime(date, false));
		}
		return builder.toString();
	}
}
