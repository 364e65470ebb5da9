package MelvaVo;

import java.util.Map;

/**
 * Base class for a viewer tool.
 */
public abstract class ToolPlugin {

    /**
     * Returns the name which the tool is displayed to the user
     */
    abstract public String getDisplayName();
    
    /**
     * Returns a description of the tool, or null by default
     */
    public String getDescription()
    {
    	return null;
    }

    /**
     * Returns the name which the tool is displayed to the user.
     */
    @Override
    public String toString()
    {
        // Returns the display name, so any text taken from toString matches getDisplayName.
        return getDisplayName();
    }

    /**
     * Returns true if the tool is enabled
     */
    abstract public boolean isEnabled();
    
    /**
     * Prepares the tool for the given help source; does nothing by default.
     */
    public void prepare(HelpSource helpSource)
    {
        // Optional
    }

    /**
     * Creates a new help view of this type.
     */
    abstract public HelpView createView(HelpSource helpSource);
    
    /**
     * Creates a new command of this type; returns null by default.
     */
    public HelpController createCommand(ProtocolRepository repository) throws ProtocolRepositoryException
    {
    	// Tools that return null here offer no command for the repository.
    	return null;
    }

    /**
     * Applies the given preferences and parameters; does nothing by default.
     */
    public void configure(PreferencesNode preferences, Map parameters)
    {
    	// no configuration settings by default
    }
}
