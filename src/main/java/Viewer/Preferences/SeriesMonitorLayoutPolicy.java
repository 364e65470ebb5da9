/*
 * Two layout policies read from a stored preference string, with a parse that logs and falls back
 * to the preference default on bad input.
 */
package Viewer.Preferences;

import MelvaVo.PreferencesAccess;

import com.syrobex.lib.logging.DebugUtilities;

public enum SeriesMonitorLayoutPolicy 
{
    REPEAT,
    SELECTED;
    
    public static SeriesMonitorLayoutPolicy safeValueOf(String layoutPolicyPreferenceValue) 
    {
	try
	{
	    return SeriesMonitorLayoutPolicy.valueOf(layoutPolicyPreferenceValue);
	}
	catch (Exception e) 
	{
	    DebugUtilities.printException("Could not parse the series monitor layout policy for preference value: " 
		    + layoutPolicyPreferenceValue + " using the default policy of: " 
		    + PreferencesAccess.defaultSeriesMonitorLayoutPolicy + " instead.", e);
	    return PreferencesAccess.defaultSeriesMonitorLayoutPolicy;
	}
    }

}
