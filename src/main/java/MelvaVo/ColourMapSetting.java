/*
 * Pairs a colour map mode with a window-level policy; both are set once in the constructor and
 * only read afterwards through the getters.
 */
package MelvaVo;

import XmlSchema.ViewerLayoutProtocol.ColourMapMode;

public class ColourMapSetting
{
	private final ColourMapMode colourMapMode;
	private final WindowLevelPolicy mapping;

	public ColourMapSetting(ColourMapMode colourMapMode, WindowLevelPolicy mapping)
	{
		this.colourMapMode = colourMapMode;
		this.mapping = mapping;
	}

	public ColourMapMode getColourMapMode()
	{
		return colourMapMode;
	}

	public WindowLevelPolicy getMapping()
	{
		return mapping;
	}
}
