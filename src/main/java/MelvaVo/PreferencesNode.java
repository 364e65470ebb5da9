/*
 * Wraps one java.util.prefs.Preferences node and passes typed writes and string reads straight to
 * it. It also resolves child paths while remembering the node it came from as the root. node("")
 * returns this node. A leading "/" resolves the rest of the name from the root. Any other name
 * goes to Preferences.node relative to this node.
 */
package MelvaVo;

import java.util.prefs.Preferences;

public class PreferencesNode
{
    private Preferences preferences;
    private PreferencesNode root;

    public PreferencesNode(Preferences preferences)
    {
        this.preferences = preferences;
        root = this;
    }

    /**
     * Each child keeps its parent's root, so absolute names resolve from the same starting node at
     * any depth.
     */
    private PreferencesNode(Preferences preferences, PreferencesNode root)
    {
        this.preferences = preferences;
        this.root = root;
    }

    public PreferencesNode node(String name)
    {
        if (name.equals(""))
            return this;
        else if (name.startsWith("/"))
            return root.node(name.substring(1));
        else
            return new PreferencesNode(preferences.node(name), root);
    }

    public String getString(String path, String defaultValue) 
	{
		return preferences.get( path, defaultValue);
	}

	public void setString(String path, String value) 
	{
		preferences.put( path, value);		
	}

	public void setBoolean(String path, boolean value) 
	{
		preferences.putBoolean( path, value);
	}

	public void setDouble(String path, double value) 
	{
		preferences.putDouble( path, value);		
	}

	public void setFloat(String path, float value) {
		preferences.putFloat( path, value);
	}

	public void setInt(String path, int value)
	{
		preferences.putInt( path, value);		
	}

	public void setLong(String path, long value)
	{
		preferences.putLong( path, value);		
	}
}
