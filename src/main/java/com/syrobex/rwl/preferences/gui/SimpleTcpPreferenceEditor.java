/*
 * Edits a hostname and port for a dictation system reached over TCP, sharing one class across
 * systems by taking the system name and an editor-preferences object from its creator. The fields
 * start from the preferences object. The port is kept as text in the UI and parsed to a number
 * only when saving or building parameters, and that parsing can throw
 * DictationSystemPreferencesException back to the caller.
 */
package com.syrobex.rwl.preferences.gui;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.lib.preferences.gui.InvalidPreferencesMetadata;
import com.syrobex.rwl.dictation.DictationSystemPreferenceParameters;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SimpleTcpPreferenceEditor
   implements DictationSystemPreferenceEditor
{
   /**
    * Reads and writes the stored host settings and also decides which parameter fields receive
    * them, which is what lets one editor class serve different systems.
    */
   private final SimpleTcpPreferenceEditorEditorPreferencesImplementation mEditorPreferences;
   private final JTextField mHostname;
   private final JTextField mHostPort;
   
   private final String mDictationSystemName;
   
   public SimpleTcpPreferenceEditor(final SimpleTcpPreferenceEditorEditorPreferencesImplementation editorPreferences,
                                    final String dictationSystemName)
   {
      mEditorPreferences = editorPreferences;
      
      mHostname = new JTextField(mEditorPreferences.getHostName());
      // The stored int port is shown as text, so "8080" appears for 8080.
      mHostPort = new JTextField(String.valueOf(mEditorPreferences.getHostPort()));
      
      mDictationSystemName = dictationSystemName;
   }
   
   public JPanel getOptionPanel()
   {
      final JPanel panel = new JPanel(new GridBagLayout());
      final GridBagBuilder gridBagBuilder = new GridBagBuilder().setInsets(5, 5, 5, 5);
      
      panel.add(new JLabel("Hostname :"),
                gridBagBuilder.setLocation(0, 0).setAnchor(GridBagConstraints.NORTHWEST).getConstraints());
      panel.add(mHostname, gridBagBuilder.setLocation(1, 0)
                                         .setAnchor(GridBagConstraints.NORTHWEST)
                                         .setFill(GridBagConstraints.HORIZONTAL, 1, 0)
                                         .getConstraints());
      
      panel.add(new JLabel("Host port :"),
                gridBagBuilder.setLocation(0, 1).setAnchor(GridBagConstraints.NORTHWEST).getConstraints());
      panel.add(mHostPort, gridBagBuilder.setLocation(1, 1)
                                         .setAnchor(GridBagConstraints.NORTHWEST)
                                         .setFill(GridBagConstraints.HORIZONTAL, 1, 0)
                                         .getConstraints());
      
      // Meant to take the spare vertical space, pushing the rows to the top.
      panel.add(Box.createVerticalGlue(), gridBagBuilder.setLocation(0, 1)
                                                        .setAnchor(GridBagConstraints.NORTHWEST)
                                                        .setFill(GridBagConstraints.VERTICAL, 0, 1)
                                                        .getConstraints());
      
      return panel;
   }
   
   public void setEnabled(final boolean isEnabled)
   {
      mHostname.setEnabled(isEnabled);
      mHostPort.setEnabled(isEnabled);
   }
   
   /**
    * Compares the port as text, so typing "08080" where 8080 is stored counts as a change; the
    * hostname comparison is case-sensitive.
    */
   public boolean settingsHaveChanged()
   {
      return !mEditorPreferences.getHostName().equals(mHostname.getText())
             || !String.valueOf(mEditorPreferences.getHostPort()).equals(mHostPort.getText());
   }
   
   /**
    * The hostname is written before the port is parsed, so a port that fails to parse raises the
    * exception after the hostname save has already run.
    */
   public void savePreferences()
      throws DictationSystemPreferencesException
   {
      mEditorPreferences.saveHostName(mHostname.getText());
      mEditorPreferences.saveHostPort(getHostPort());
   }
   
   /**
    * Hands the parameters object to the preferences object, which sets the fields for its own
    * system.
    */
   public void addToDictationSystemFactoryParameters(final DictationSystemPreferenceParameters dictationSystemFactoryParameterProvider)
      throws DictationSystemPreferencesException
   {
      mEditorPreferences.setHostname(dictationSystemFactoryParameterProvider, mHostname.getText());
      mEditorPreferences.setHostPort(dictationSystemFactoryParameterProvider, getHostPort());
   }
   
   public String getName()
   {
      return mDictationSystemName;
   }
   
   public InvalidPreferencesMetadata validatePreferences()
   {
      return null;
   }
   
   /**
    * Parses the field's text through the shared utility, passing "host port" as the field label;
    * the exception comes from there when the text is not a usable port.
    */
   private int getHostPort()
      throws DictationSystemPreferencesException
   {
      return DictationSystemPreferenceEditorUtilities.getNumericPort(mHostPort.getText(), "host port");
   }
}
