package MelvaVo;

import java.util.Set;
import java.util.prefs.BackingStoreException;

/** This interface is used to access a preference store */
public interface PreferenceSyncCallbacks {

	/**
	 * Returns all known keys.
	 *
	 * @return a set containing all known keys
	 * @exception BackingStoreException if the backing store cannot be accessed
	 */
	public java.util.Set getKeys() throws java.util.prefs.BackingStoreException;

	/**
	 * Returns the last modification time of the settings.
	 * 
	 * @return the last time the settings were changed
	 */
	Long getLastModified();

	/**
	 * Retrieves the current setting for a given property.
	 *
	 * @return The current setting for the named property.
	 */
	public Long getLong(String propName);

	/**
	 * Retrieves the default setting for a given property.
	 *
	 * @return The default setting for the named property.
	 */
	public Long getDefaultLong(String propName);

	/**
	 * Retrieves the current setting for a given property.
	 *
	 * @return The current setting for the named property.
	 */
	String getString(String propName);

	/**
	 * Retrieves the default setting for a given property.
	 *
	 * @return The default setting for the named property.
	 */
	public String getDefaultString(String propName);

	/**
	 * Set a property value.
	 *
	 * @param key the key
	 * @param value the current value
	 * @param def the default value
	 */
	public void setLong(String key, Long value, String def);

	/**
	 * Set a property value.
	 *
	 * @param key  the key.
	 * @param def the default value
	 * @param value the current value

	 */
	void setDefaultLong(String key, Long value, String def);

	/**
	 * Gets the root node of the SettingsStore
	 */
	public SettingsStore getRootNode();

}
