/*
 * A fixed set of two playback loop modes, each with an internal name and a display string, with
 * lookup by name and an ordered array of all modes; BOUNCE is the default.
 */
package MelvaVo;

import com.google.common.collect.Maps;
import com.syrobex.lib.guiutilities.localization.LocalizedObject;

import java.util.Map;

public final class LoopMode
		implements LocalizedObject
{
	public static final LoopMode LOOP = new LoopMode("Loop", "Loop");
	public static final LoopMode BOUNCE = new LoopMode("Bounce",
			"Bounce");
	public static final LoopMode DEFAULT_MODE = BOUNCE;
	/**
	 * Initialized before the static block below, which fills it in declaration order, so VALUES
	 * lists LOOP then BOUNCE.
	 */
	private static Map BY_NAME = Maps.newLinkedHashMap();
	public static final LoopMode VALUES[];
	private final String name;
	private final String displayName;

	static
	{
		BY_NAME.put(LOOP.getName(), LOOP);
		BY_NAME.put(BOUNCE.getName(), BOUNCE);
		VALUES = (LoopMode[]) BY_NAME.values().toArray(new LoopMode[0]);
	}

	public static LoopMode fromName(String name)
	{
		// Returns null for a name that matches no mode.
		return (LoopMode) BY_NAME.get(name);
	}

	private LoopMode(String name, String displayName)
	{
		super();
		this.name = name;
		this.displayName = displayName;
	}

	public String getName()
	{
		return this.name;
	}

	@Override
	public String toString()
	{
		return this.getName();
	}

	@Override
	public String getUiString()
	{
		return this.displayName;
	}
}
