/*
 * Extends Properties so that keys() enumerates a sorted snapshot of the key set, ordered
 * case-insensitively, instead of hash order.
 */
package GuiUtilities.LookAndFeel.Theme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.commons.collections.iterators.IteratorEnumeration;

/**
 * Properties whose keys are enumerated in case-insensitive order.
 */
public class ThemeColorMapClosure extends Properties
{
	private final ThemeColorMap mColorMap;

	public ThemeColorMapClosure(ThemeColorMap colorMap)
	{
		mColorMap = colorMap;
	}

	@Override
	public synchronized Enumeration keys()
	{
		List keys = new ArrayList(super.keySet());
		// CASE_INSENSITIVE_ORDER casts each key to String, so a non-String key makes the sort
		// throw ClassCastException.
		Collections.sort(keys, String.CASE_INSENSITIVE_ORDER);
		return new IteratorEnumeration(keys.iterator());
	}
}
