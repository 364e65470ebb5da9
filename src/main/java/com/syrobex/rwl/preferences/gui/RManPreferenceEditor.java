/*
 * Edits the rMan settings: an application path and an exchange folder, each a text field with a
 * Browse button. The fields start from the stored preferences; the parent editor enables or
 * disables them, compares them with stored values to detect changes, copies them into the
 * system-change parameters, and finally saves them through the preferences object.
 */
package com.syrobex.rwl.preferences.gui;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.lib.preferences.gui.InvalidPreferencesMetadata;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemEnum;
import com.syrobex.rwl.dictation.DictationSystemPreferenceParameters;
import com.syrobex.rwl.dictation.DictationSystemPreferences;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RManPreferenceEditor
   implements DictationSystemPreferenceEditor
{
   private final DictationSystemPreferences mDictationPreferences;
   /**
    * Holds the unsaved text; its initial value is read from preferences once, at construction.
    */
   private final JTextField mRManApplicationPath;
   private final JTextField mRManExchangeFolder;
   private final JButton mRManBrowseExchangeFolderButton;
   private final JButton mRManBrowseAppPathButton;
   
   public RManPreferenceEditor(final DictationSystemPreferences dictationPreferences)
   {
      mDictationPreferences = dictationPreferences;
      // Five columns only sets a small preferred width; the layout's horizontal fill stretches the
      // field.
      mRManApplicationPath = new JTextField(mDictationPreferences.getRManApplicationPath(), 5);
      mRManExchangeFolder = new JTextField(mDictationPreferences.getRManExchangePath(), 5);
      mRManBrowseExchangeFolderButton = new JButton("Browse...");
      mRManBrowseAppPathButton = new JButton("Browse...");
   }
   
   /**
    * Must equal the RMAN enum label, since the parent uses this name as both the map key and the
    * card name.
    */
   public String getName()
   {
      return DictationSystemFactoryDictationSystemEnum.RMAN.getLabel();
   }
   
   /**
    * Builds a new panel on every call, and adds a fresh listener to each Browse button each time;
    * the listeners write the chosen path back into the matching text field.
    */
   public JPanel getOptionPanel()
   {
      final JLabel rManApplicationPathLabel = new JLabel("rMan application path :");
      final JLabel rManExchangeFolderLabel = new JLabel("rMan exchange folder :");
      final JPanel rManPanel = new JPanel(new GridBagLayout());
      
      mRManBrowseAppPathButton.addActionListener(
         DictationSystemPreferenceEditorUtilities.createApplicationBrowseListener(rManPanel, mRManApplicationPath));
      mRManBrowseExchangeFolderButton.addActionListener(
         DictationSystemPreferenceEditorUtilities.createExchangeFolderListener(rManPanel, mRManExchangeFolder));
      
      final GridBagBuilder gridBagBuilder = new GridBagBuilder().setInsets(5, 5, 5, 5);
      
      rManPanel.add(rManApplicationPathLabel, gridBagBuilder.setLocation(0, 0).setAnchor(GridBagConstraints.NORTHWEST).getConstraints());
      rManPanel.add(mRManApplicationPath,
                     gridBagBuilder.setLocation(1, 0).setAnchor(GridBagConstraints.NORTHWEST).setFill(GridBagConstraints.HORIZONTAL, 1, 0).getConstraints());
      rManPanel.add(mRManBrowseAppPathButton, gridBagBuilder.setLocation(2, 0).setAnchor(GridBagConstraints.NORTHWEST).getConstraints());
      rManPanel.add(rManExchangeFolderLabel, gridBagBuilder.setLocation(0, 1).setAnchor(GridBagConstraints.NORTHWEST).getConstraints());
      rManPanel.add(mRManExchangeFolder,
                     gridBagBuilder.setLocation(1, 1).setAnchor(GridBagConstraints.NORTHWEST).setFill(GridBagConstraints.HORIZONTAL, 1, 0).getConstraints());
      rManPanel.add(mRManBrowseExchangeFolderButton, gridBagBuilder.setLocation(2, 1).setAnchor(GridBagConstraints.NORTHWEST).getConstraints());
      
      // Glue in row 2 takes the vertical weight so the two rows stay at the top of the card.
      rManPanel.add(Box.createVerticalGlue(),
                     gridBagBuilder.setLocation(0, 2)
                                   .setAnchor(GridBagConstraints.NORTHWEST)
                                   .setFill(GridBagConstraints.VERTICAL, 0, 1)
                                   .getConstraints());
      
      return rManPanel;
   }
   
   public void setEnabled(final boolean isEnabled)
   {
      mRManBrowseAppPathButton.setEnabled(isEnabled);
      mRManBrowseExchangeFolderButton.setEnabled(isEnabled);
      mRManApplicationPath.setEnabled(isEnabled);
      mRManExchangeFolder.setEnabled(isEnabled);
   }
   
   /**
    * Either path differing, ignoring case, counts as a change; the short-circuit skips the second
    * comparison once one differs.
    */
   public boolean settingsHaveChanged()
   {
      boolean settingsChanged = false;
      
      settingsChanged = settingsChanged
         || !mDictationPreferences.getRManApplicationPath().equalsIgnoreCase(mRManApplicationPath.getText());
      settingsChanged = settingsChanged || !mDictationPreferences.getRManExchangePath().equalsIgnoreCase(mRManExchangeFolder.getText());
      
      return settingsChanged;
   }
   
   public void savePreferences()
   {
      mDictationPreferences.saveRManApplicationPath(mRManApplicationPath.getText());
      mDictationPreferences.saveRManExchangePath(mRManExchangeFolder.getText());
   }
   
   /**
    * Copies the raw field text, with no trimming or checks, so the parent can start the new system
    * before anything is saved.
    */
   public void addToDictationSystemFactoryParameters(final DictationSystemPreferenceParameters dictationSystemFactoryParameterProvider)
   {
      dictationSystemFactoryParameterProvider.setRManApplicationPath(mRManApplicationPath.getText());
      dictationSystemFactoryParameterProvider.setRManExchangeFolder(mRManExchangeFolder.getText());
   }
   
   /**
    * No checks are made; null is returned for every input.
    */
   public InvalidPreferencesMetadata validatePreferences()
   {
      return null;
   }
}
