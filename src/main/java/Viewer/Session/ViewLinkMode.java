package Viewer.Session;

import MelvaVo.Messages;

import java.util.HashMap;
import java.util.Map;

/**
 * Each value of this enum represents a different way that the Viewer can
 * manage view linking.
 */
public enum ViewLinkMode
{
    MANUAL_LINKED_STACKING(
	    "LINKED-STACKING",
	    Messages.getString("ViewLinkMode.Manual.Label")
	),
    AUTO_LINKED_STACKING(
	    "AUTO-LINKED-STACKING", 
	    Messages.getString("ViewLinkMode.Auto.Label")
	);

    private final String actionCommand;
    private final String shortDescription;

    // Filled from the constructor, so it must not have an initializer
    private static Map registry;

    private ViewLinkMode(String actionCommand, String description)
    {
	this.actionCommand = actionCommand;
	this.shortDescription = description;
	register(actionCommand);
    }

    /**
     * Creates the map lazily because the first constant's constructor runs while registry is still
     * null.
     */
    private void register(String actionCommand)
    {
	if (registry == null)
	{
	    registry = new HashMap();
	}
	registry.put(actionCommand, this);
    }

    public String toString()
    {
	return actionCommand;
    }

    public String getShortDescription()
    {
	return shortDescription;
    }

    public String getActionCommand()
    {
	return actionCommand;
    }

    /**
     * Keyed by action command such as "LINKED-STACKING"; an unknown command gives null.
     */
    public static ViewLinkMode getInstance(String actionCommand)
    {
	return (ViewLinkMode) registry.get(actionCommand);
    }
}
