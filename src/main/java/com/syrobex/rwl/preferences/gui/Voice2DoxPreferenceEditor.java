/*
 * Edits the Voice2Dox dictation settings, an exchange folder path and a host port, through two
 * text fields filled from DictationSystemPreferences when the editor is built. The fields belong
 * to the editor, so text the user types stays there across calls to getOptionPanel,
 * settingsHaveChanged and setEnabled. savePreferences and addToDictationSystemFactoryParameters
 * copy the field text out, and the port passes through getHostPort on the way.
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

public class Voice2DoxPreferenceEditor implements DictationSystemPreferenceEditor {

	private final DictationSystemPreferences mDictationPreferences;
	private final JTextField mExchangeFolder;
	private final JButton mBrowseExchangeFolderButton;
	private final JTextField mHostPort;

	public Voice2DoxPreferenceEditor( DictationSystemPreferences dictationPreferences )
	{
		mDictationPreferences = dictationPreferences;
		// The 5 is only a preferred column width; the horizontal fill in getOptionPanel lets the
		// field grow wider.
		mExchangeFolder = new JTextField( mDictationPreferences.getVoice2DoxExchangePath(), 5 );
		mHostPort = new JTextField( String.valueOf( mDictationPreferences.getVoice2DoxHostPort() ) );
		mBrowseExchangeFolderButton = new JButton( "Browse..." );
	}

	@Override
	public String getName()
	{
		return DictationSystemFactoryDictationSystemEnum.VOICE2DOX.getLabel();
	}

	@Override
	public JPanel getOptionPanel()
	{
		JLabel exchangeFolderText = new JLabel( "Exchange folder :" );
		JPanel panel = new JPanel( new GridBagLayout() );
		mBrowseExchangeFolderButton
				.addActionListener( DictationSystemPreferenceEditorUtilities.createExchangeFolderListener( panel, mExchangeFolder ) );
		GridBagBuilder gridBagBuilder = new GridBagBuilder().setInsets( 5, 5, 5, 5 );
		panel.add( exchangeFolderText, gridBagBuilder.setLocation( 0, 1 ).setAnchor( GridBagConstraints.NORTHWEST ).getConstraints() );
		panel.add( mExchangeFolder,
				gridBagBuilder.setLocation( 1, 1 )
						.setAnchor( GridBagConstraints.NORTHWEST )
						.setFill( GridBagConstraints.HORIZONTAL, 1.0, 0.0 )
						.getConstraints() );
		panel.add( mBrowseExchangeFolderButton, gridBagBuilder.setLocation( 2, 1 ).setAnchor( GridBagConstraints.NORTHWEST ).getConstraints() );
		panel.add( new JLabel( "Port number: " ), gridBagBuilder.setLocation( 0, 2 ).setAnchor( GridBagConstraints.NORTHWEST ).getConstraints() );
		panel.add(
				mHostPort,
				gridBagBuilder.setLocation( 1, 2 )
						.setAnchor( GridBagConstraints.NORTHWEST )
						.setFill( GridBagConstraints.HORIZONTAL, 1.0, 0.0 )
						.getConstraints() );
		panel.add( Box.createVerticalGlue(),
				gridBagBuilder.setLocation( 0, 2 )
						.setAnchor( GridBagConstraints.NORTHWEST )
						.setFill( GridBagConstraints.VERTICAL, 0.0, 1.0 )
						.getConstraints() );
		return panel;
	}

	@Override
	public boolean settingsHaveChanged()
	{
		// The folder is compared ignoring case, but the port is compared as exact text. A stored
		// 8080 against a field holding "8080" is unchanged, while "08080" or " 8080" counts as a
		// change.
		return !mDictationPreferences.getVoice2DoxExchangePath().equalsIgnoreCase( mExchangeFolder.getText() )
				|| !String.valueOf( mDictationPreferences.getVoice2DoxHostPort() ).equals( mHostPort.getText() );
	}

	@Override
	public void setEnabled( boolean isEnabled )
	{
		mBrowseExchangeFolderButton.setEnabled( isEnabled );
		mExchangeFolder.setEnabled( isEnabled );
		mHostPort.setEnabled( isEnabled );
	}

	@Override
	public void savePreferences() throws DictationSystemPreferencesException
	{
		// The folder is written before the port text is parsed, so if getHostPort throws, the new
		// folder is already saved and the port keeps its old value.
		mDictationPreferences.saveVoice2DoxExchangePath( mExchangeFolder.getText() );
		mDictationPreferences.saveVoice2DoxHostPort( getHostPort() );
	}

	@Override
	public void addToDictationSystemFactoryParameters( DictationSystemPreferenceParameters dictationSystemFactoryParams )
			throws DictationSystemPreferencesException
	{
		dictationSystemFactoryParams.setVoice2DoxExchangeFolder( mExchangeFolder.getText() );
		dictationSystemFactoryParams.setVoice2DoxHostPort( getHostPort() );
	}

	@Override
	public InvalidPreferencesMetadata validatePreferences()
	{
		// Returns no metadata, so the port text is only checked when getHostPort runs during
		// saving or parameter building.
		return null;
	}

	/**
	 * Turns the port field text into an int through getNumericPort and passes "host port" as the
	 * name for this value. Any DictationSystemPreferencesException from that call reaches the
	 * caller.
	 */
	private int getHostPort() throws DictationSystemPreferencesException
	{
		return DictationSystemPreferenceEditorUtilities.getNumericPort( mHostPort.getText(), "host port" );
	}
}
