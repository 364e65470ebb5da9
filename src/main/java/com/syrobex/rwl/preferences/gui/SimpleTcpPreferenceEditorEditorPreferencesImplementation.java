/*
 * Gets and saves a host name and port, and separately sets each of them on a given
 * DictationSystemPreferenceParameters.
 */
package com.syrobex.rwl.preferences.gui;

import com.syrobex.rwl.dictation.DictationSystemPreferenceParameters;

public interface SimpleTcpPreferenceEditorEditorPreferencesImplementation
{
   String getHostName();
   int getHostPort();

   void saveHostName(final String hostName);
   void saveHostPort(final int portNumber);

   void setHostname(final DictationSystemPreferenceParameters parameters, final String hostName);
   void setHostPort(final DictationSystemPreferenceParameters parameters, final int portNumber);
}
