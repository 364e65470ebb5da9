/*
 * Edits the WinScribe dictation settings, an application path and a service URL, through two text
 * fields filled from DictationSystemPreferences when the editor is built. getOptionPanel puts the
 * fields in a two-row grid with a browse button beside the path. settingsHaveChanged compares the
 * field text with the stored values. savePreferences and addToDictationSystemFactoryParameters
 * copy the same two texts out unchanged, so the stored values and the factory parameters match
 * what the fields hold.
 */
package com.syrobex.rwl.preferences.gui;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.lib.preferences.gui.InvalidPreferencesMetadata;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemEnum;
import com.syrobex.rwl.dictation.DictationSystemPreferenceParameters;
import com.syrobex.rwl.dictation.DictationSystemPreferences;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class WinscribePreferenceEditor implements DictationSystemPreferenceEditor {

	private final DictationSystemPreferences mDictationPreferences;
	private final JTextField mWinscribeServiceUrl;
	private final JTextField mWinscribeApplicationPath;
	private final JButton mWinscribeBrowseApplicationPathButton;

	public WinscribePreferenceEditor( DictationSystemPreferences dictationPreferences )
	{
		mDictationPreferences = dictationPreferences;
		// Both fields start from the stored values, and 5 is only a preferred column width.
		mWinscribeApplicationPath = new JTextField( mDictationPreferences.getWinscribeApplicationPath(), 5 );
		mWinscribeServiceUrl = new JTextField( mDictationPreferences.getWinscribeServiceUrl(), 5 );
		mWinscribeBrowseApplicationPathButton = new JButton( "Browse..." );
	}

	@Override
	public String getName()
	{
		return DictationSystemFactoryDictationSystemEnum.WINSCRIBE.getLabel();
	}

	@Override
	public JPanel getOptionPanel()
	{
		JLabel winscribeApplicationPathField = new JLabel( "WinScribe application path :" );
		JLabel winscribeServiceUrlField = new JLabel( "WinScribe service URL :" );
		JPanel panel = new JPanel( new GridBagLayout() );
		// The listener is given the new panel and the path field, so browsing is tied to
		// mWinscribeApplicationPath and not to the URL field.
		ActionListener listener = DictationSystemPreferenceEditorUtilities.createApplicationBrowseListener( panel, mWinscribeApplicationPath );
		mWinscribeBrowseApplicationPathButton.addActionListener( listener );
		GridBagBuilder gridBagBuilder = new GridBagBuilder().setInsets( 5, 5, 5, 5 );
		panel.add( winscribeApplicationPathField,
				gridBagBuilder.setLocation( 0, 0 ).setAnchor( GridBagConstraints.NORTHWEST ).getConstraints() );
		panel.add( mWinscribeApplicationPath,
				gridBagBuilder.setLocation( 1, 0 )
						.setAnchor( GridBagConstraints.NORTHWEST )
						.setFill( GridBagConstraints.HORIZONTAL, 1.0, 0.0 )
						.getConstraints() );
		panel.add( mWinscribeBrowseApplicationPathButton,
				gridBagBuilder.setLocation( 2, 0 ).setAnchor( GridBagConstraints.NORTHWEST ).getConstraints() );
		panel.add( winscribeServiceUrlField, gridBagBuilder.setLocation( 0, 1 ).setAnchor( GridBagConstraints.NORTHWEST ).getConstraints() );
		panel.add(
				mWinscribeServiceUrl,
				gridBagBuilder.setLocation( 1, 1 )
						.setAnchor( GridBagConstraints.NORTHWEST )
						.setFill( GridBagConstraints.HORIZONTAL, 1.0, 0.0 )
						.getConstraints() );
		// This glue sits in the third column under the browse button and has a horizontal weight
		// of 1.0, so it shares the spare width with the two text fields.
		panel.add( Box.createHorizontalGlue(),
				gridBagBuilder.setLocation( 2, 1 )
						.setAnchor( GridBagConstraints.NORTHWEST )
						.setFill( GridBagConstraints.HORIZONTAL, 1.0, 0.0 )
						.getConstraints() );
		// The vertical glue in row 2 takes all spare height with its weight of 1.0, which keeps
		// the two setting rows at the top of the panel.
		panel.add( Box.createVerticalGlue(),
				gridBagBuilder.setLocation( 0, 2 )
						.setAnchor( GridBagConstraints.NORTHWEST )
						.setFill( GridBagConstraints.VERTICAL, 0.0, 1.0 )
						.getConstraints() );
		return panel;
	}

	@Override
	public void setEnabled( boolean isEnabled )
	{
		mWinscribeServiceUrl.setEnabled( isEnabled );
		mWinscribeApplicationPath.setEnabled( isEnabled );
		mWinscribeBrowseApplicationPathButton.setEnabled( isEnabled );
	}

	@Override
	public boolean settingsHaveChanged()
	{
		boolean result = false;
		// Once result is true, each later line keeps it true without making the next comparison,
		// so the URL is compared only when the path matched. Both comparisons ignore case, so
		// editing "C:\App" into "c:\app" is not reported as a change.
		result = result || !mDictationPreferences.getWinscribeApplicationPath().equalsIgnoreCase( mWinscribeApplicationPath.getText() );
		result = result || !mDictationPreferences.getWinscribeServiceUrl().equalsIgnoreCase( mWinscribeServiceUrl.getText() );
		return result;
	}

	@Override
	public void savePreferences()
	{
		// Neither value is parsed, so saving and parameter building here cannot fail on the field
		// text and declare no exception.
		mDictationPreferences.saveWinscribeApplicationPath( mWinscribeApplicationPath.getText() );
		mDictationPreferences.saveWinscribeServiceUrl( mWinscribeServiceUrl.getText() );
	}

	@Override
	public void addToDictationSystemFactoryParameters( DictationSystemPreferenceParameters dictationSystemFactoryParams )
	{
		dictationSystemFactoryParams.setWinscribeApplicationPath( mWinscribeApplicationPath.getText() );
		dictationSystemFactoryParams.setWinscribeServiceUrl( mWinscribeServiceUrl.getText() );
	}

	@Override
	public InvalidPreferencesMetadata validatePreferences()
	{
		// Returns no metadata, so neither the path nor the URL is checked here.
		return null;
	}
}
