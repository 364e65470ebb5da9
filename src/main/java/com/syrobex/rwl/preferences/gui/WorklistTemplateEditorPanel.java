/*
 * Builds the worklist template preference pane. A combobox chooses the current dictation system,
 * and a CardLayout panel below it shows the options for the chosen system. All the widgets are
 * created in the constructor, and their selections are restored from the preference node before
 * the pane is shown. The PowerScribe synchronization combobox is shared with the PowerScribe card,
 * so save reads whatever the user picked on that card. save writes the chosen system, the
 * InteleDictation settings and the synchronization behavior back to the same node.
 */
package com.syrobex.rwl.preferences.gui;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.preferences.gui.InvalidPreferencesMetadata;
import com.syrobex.lib.preferences.gui.PreferencePane;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemEnum;
import com.syrobex.rwl.dictation.DictationSystemPreferences;
import com.syrobex.rwl.preferences.WorklistPreferenceUtils;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WorklistTemplateEditorPanel implements PreferencePane {

	private final JPanel mPreferencePanel;
	private final PreferenceNodeInterface mNodeInterface;
	private final InteleDictationPreferenceEditor mInteleDictationPreferenceEditor;

	/**
	 * This field is not final because createTemplateEditorPanel assigns it, not the constructor.
	 */
	private JComboBox mCurrentDictationSystemCombobox;
	private final JComboBox mPowerScribeSynchronizationCombobox;

	public WorklistTemplateEditorPanel( PreferenceNodeInterface nodeInterface )
	{
		mNodeInterface = nodeInterface;
		mPreferencePanel = new JPanel( new GridBagLayout() );
		mPowerScribeSynchronizationCombobox = PowerScribePreferenceEditor.createPowerScribeSynchronizationBehaviorList();
		mInteleDictationPreferenceEditor = new InteleDictationPreferenceEditor( mNodeInterface );

		// This call must come after the combobox and the InteleDictation editor are assigned,
		// because it reads both. Its return value is not needed, since it fills mPreferencePanel
		// directly.
		createTemplateEditorPanel();
	}

	private JPanel createTemplateEditorPanel()
	{
		// The stored behavior is preselected before the card that shows this combobox is built. If
		// the stored text is not one of the list items, a non-editable combobox keeps its current
		// selection.
		mPowerScribeSynchronizationCombobox.setSelectedItem( DictationSystemPreferences.getPowerScribeSynchronizationBehavior( mNodeInterface ) );
		mCurrentDictationSystemCombobox = new JComboBox( createDictationList() );

		GridBagBuilder gridBagBuilder = new GridBagBuilder().setInsets( 5, 5, 5, 5 );

		int row = 0;
		mPreferencePanel.add( new JLabel( "Current Dictation System :" ),
				gridBagBuilder.setLocation( 0, row ).setAnchor( GridBagConstraints.NORTHWEST ).getConstraints() );
		mPreferencePanel.add( mCurrentDictationSystemCombobox,
				gridBagBuilder.setLocation( 1, row )
						.setAnchor( GridBagConstraints.NORTHWEST )
						.setFill( GridBagConstraints.HORIZONTAL, 1.0, 0.0 )
						.getConstraints() );

		row++;

		JPanel dictationSystemPanels = createDictationSytemsCards();

		mPreferencePanel.add( dictationSystemPanels,
				gridBagBuilder.setLocation( 0, row )
						.setAnchor( GridBagConstraints.NORTHWEST )
						.setSize( 3, 1 )
						.setFill( GridBagConstraints.HORIZONTAL, 1.0, 0.0 )
						.getConstraints() );

		row++;
		// An empty panel with a weight of 1.0 in both directions absorbs all spare space and holds
		// the rows above it at the top.
		mPreferencePanel.add( new JPanel(),
				gridBagBuilder.setFill( GridBagConstraints.BOTH, 1.0, 1.0 ).setLocation( 0, row ).setSize( 3, 1 ).getConstraints() );

		// The listener is added before the stored system is restored, so restoring a different
		// item switches the card.
		mCurrentDictationSystemCombobox.addItemListener( PreferencesEditor.createComboBoxItemListener( dictationSystemPanels ) );
		mCurrentDictationSystemCombobox.setSelectedItem( DictationSystemPreferences.getCurrentDictationSystem( mNodeInterface ) );
		// setSelectedItem fires an item event only when the selection actually changes. If the
		// stored system is already the first item, no event fires, so the card is also selected
		// directly here.
		PreferencesEditor.selectDictationSystemPanel( dictationSystemPanels, DictationSystemPreferences.getCurrentDictationSystem( mNodeInterface ) );
		return mPreferencePanel;
	}

	@Override
	public Component getComponent()
	{
		return mPreferencePanel;
	}

	@Override
	public String getName()
	{
		return PreferencesEditor.getName();
	}

	@Override
	public void init()
	{
	}

	@Override
	public InvalidPreferencesMetadata validatePreferences()
	{
		return null;
	}

	@Override
	public void save()
	{
		// The combobox holds only String labels, so the cast holds. The third argument is the
		// stored current system, read before the put.
		mNodeInterface.put( WorklistPreferenceUtils.CURRENT_DICTATION_SYSTEM_KEY, (String)mCurrentDictationSystemCombobox.getSelectedItem(),
				DictationSystemPreferences.getCurrentDictationSystem( mNodeInterface ) );
		mInteleDictationPreferenceEditor.savePreferences();
		DictationSystemPreferences.setPowerScribeSynchronizationBehavior( mNodeInterface, (String)mPowerScribeSynchronizationCombobox.getSelectedItem() );
	}

	private Vector createDictationList()
	{
		Vector<String> mCurrentDictationSystems = new Vector<String>();
		mCurrentDictationSystems.add( DictationSystemFactoryDictationSystemEnum.INTELEDICTATION.getLabel() );
		mCurrentDictationSystems.add( DictationSystemFactoryDictationSystemEnum.POWERSCRIBE.getLabel() );
		return mCurrentDictationSystems;
	}

	private JPanel createDictationSytemsCards()
	{
		JPanel dictationSystemCards = new JPanel( new CardLayout() );
		// Each card is named with the same label as its combobox item, so the selected item can
		// name the card to show.
		dictationSystemCards.add( mInteleDictationPreferenceEditor.getOptionPanel(), DictationSystemFactoryDictationSystemEnum.INTELEDICTATION.getLabel() );
		dictationSystemCards.add( PowerScribePreferenceEditor.buildPowerScribeTemplatePanel( mPowerScribeSynchronizationCombobox ),
				DictationSystemFactoryDictationSystemEnum.POWERSCRIBE.getLabel() );

		return dictationSystemCards;
	}
}
