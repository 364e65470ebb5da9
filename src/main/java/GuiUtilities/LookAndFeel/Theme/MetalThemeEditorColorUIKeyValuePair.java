package GuiUtilities.LookAndFeel.Theme;

import java.awt.Color;

/**
 * One colour of the theme being edited: its name in the colour map and its colour.
 */
public class MetalThemeEditorColorUIKeyValuePair
{
	private final String mKey;
	/**
	 * Not final: setValue replaces the colour, while the key never changes.
	 */
	private Color mValue;

	public MetalThemeEditorColorUIKeyValuePair(String key, Color value)
	{
		mKey = key;
		mValue = value;
	}

	public String getKey()
	{
		return mKey;
	}

	public Color getValue()
	{
		return mValue;
	}

	public void setValue(Color value)
	{
		mValue = value;
	}

	/**
	 * Only the key, so a list of pairs shows their names.
	 */
	public String toString()
	{
		return mKey;
	}
}
