package com.syrobex.lib.guiutilities.table.generic;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.EventQueue;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the legacy schema until the generic one exists, and writes both schemas on every save.
 */
public class GenericAndLegacyPreferenceSupport extends GenericPreferenceSupport
{
	private final LegacyPreferenceSupport mLegacyPreferencesSupport;
	private boolean mSaveRequested;

	public GenericAndLegacyPreferenceSupport(final GenericTable table, final PreferenceNodeInterface preferencesRoot, final String preferencesBaseKeyName)
	{
		super(table, preferencesRoot, preferencesBaseKeyName);
		mLegacyPreferencesSupport = new LegacyPreferenceSupport(table, preferencesRoot, preferencesBaseKeyName);
	}

	@Override
	public void loadPreferences(final LinkedHashMap columnPreferences, final LinkedHashMap sortPreferences) 
	{
		// The generic schema takes priority once its Columns node is present.
		if (!isGenericSchemaPresent())
		{
			loadLegacyPreferences(columnPreferences, sortPreferences);
		}
		else
		{
			super.loadPreferences(columnPreferences, sortPreferences);
		}
	}

	private void loadLegacyPreferences(final LinkedHashMap columnPreferences, final LinkedHashMap sortPreferences)
	{
		final LinkedHashMap visibleColumns = mLegacyPreferencesSupport.loadVisibleColumns();
		final List sortKeys = mLegacyPreferencesSupport.loadColumnSortOrder();
		final boolean horizontalScrollEnabled = mLegacyPreferencesSupport.loadHorizontalScrollbarEnabled();
		
		// An empty legacy result means nothing was saved, so the defaults fill in.
		if (visibleColumns.isEmpty())
		{
			// load from default
			visibleColumns.putAll(buildColumnPreferences(columnPreferences));
		}
		if (sortKeys.isEmpty())
		{
			// load from static settings
			sortKeys.addAll(buildSortKeys(sortPreferences));
		}
		
		applyPreferences(visibleColumns, sortKeys, horizontalScrollEnabled);
	}

	@Override
	public void savePreferences() 
	{
		// We throttle the saving of preferences so that if a bunch of events (each of which requires
		// saving) happen fast, we save only once.
		if (mSaveRequested)
		{
			return;
		}
		mSaveRequested = true;
		EventQueue.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// save to the legacy preference schema
						mLegacyPreferencesSupport.savePreferences();
						
						// still save to the generic one
						GenericAndLegacyPreferenceSupport.super.savePreferences();
					}
					finally
					{
						mSaveRequested = false;
					}
				}
			});
	}
}
