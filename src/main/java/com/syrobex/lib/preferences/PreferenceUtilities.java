package com.syrobex.lib.preferences;

import java.util.List;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class PreferenceUtilities {
	/**
	 * This has the same value as PreferenceNodeUtilities.LIST_SIZE and must stay equal to it for
	 * lists to round-trip.
	 */
	public static final String LIST_SIZE = "List Size";
	
	/**
	 * These wrappers use the trivial committer, and each call builds a fresh root manager around
	 * the given node.
	 */
	public static void setList(Preferences prefs, List l) throws BackingStoreException {
		PreferenceNodeUtilities.setList(new PreferenceNodeManager(prefs, AtomicCommitter.TRIVIAL_COMMITER), l);
	}
	
	public static void setMap(Preferences pnode, Map map) throws BackingStoreException {
		PreferenceNodeUtilities.setMap(new PreferenceNodeManager(pnode, AtomicCommitter.TRIVIAL_COMMITER), map);
	}
	
	public static List getList(Preferences pnode) throws BackingStoreException {
		return PreferenceNodeUtilities.getList(new PreferenceNodeManager(pnode, AtomicCommitter.TRIVIAL_COMMITER));
	}
	
	public static Map getMap(Preferences pnode) throws BackingStoreException {
		return PreferenceNodeUtilities.getMap(new PreferenceNodeManager(pnode, AtomicCommitter.TRIVIAL_COMMITER));
	}

	/**
	 * A missing key reads as -1, so it passes only when versionNumber is -1 or lower. Any stored
	 * value at or above versionNumber passes.
	 */
	public static boolean isVersionKeyCompatible(final Preferences preferences, final int versionNumber, final String versionKey)
	{
		int storedVersionNumber = preferences.getInt(versionKey, -1);
		return storedVersionNumber >= versionNumber;
	}
	
	/**
	 * This method recursively traverses a Preferences object and returns a 
	 * string representing all of the keys and values in that Preferences object
	 * @param prefs - Preferences object
	 * @param title - Title for the Header of the returned string
	 * @return - String representing all the keys and values in the Preferences object.
	 */ 
	public static String dumpPreferences(final Preferences prefs, final String title)
	{
		return	"\r\n" + "* " + title + "\r\n" +
				PreferenceUtilities.recursivePrint(prefs, "");
		
	}

	/**
	 * Helper method for dumpPreferences method to do recursive traverse of Preferences object
	 * @param prefs - Preferences object being traversed
	 * @param tags - used to indent position
	 * @return - String representing all the keys and values in the Preferences object.
	 */ 
	public static String recursivePrint(final Preferences prefs, final String tags)
	{
		// Each level indents by three more spaces. Keys get a further three spaces so they sit
		// deeper than their own node's header.
		StringBuilder returnString = new StringBuilder();
        String tabs = tags;
    
        tabs += "   ";
            
        try {
            // Print the keys in this node.
            String[] keys = prefs.keys();
            for(String key : keys) {
            	returnString.append(tabs).append("   ").append(key).append(" = ");
            	// "?" is shown for a key that disappears between keys() and get().
            	returnString.append(prefs.get(key, "?")).append("\r\n");
            	
            }
            String[] nodes = prefs.childrenNames();
            for(String nodeName : nodes)
            {
                // Recursively print the contents of the child nodes.
                returnString.append(tabs + " * " + nodeName + "\r\n");
                returnString.append(PreferenceUtilities.recursivePrint(prefs.node(nodeName),tabs));
            }
                
            return returnString.toString();
            
        } catch(Exception e) {
            return "Unexpected exception occured: " + e.getMessage() + "\r\n";
        }
    }

}
