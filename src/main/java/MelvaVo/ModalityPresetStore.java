/*
 * Keeps window-level presets for one modality in numbered preference slots 0 to 9, through
 * PresetPrefs and a PreferenceNodeManager. When the stored "Version" key is not compatible with
 * version 2, migrateLegacyPresets copies each named preset from the older per-slot child nodes
 * into the current slots. It then records version 2. savePresets replaces the whole slot range
 * from a layout protocol's list.
 */
package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.preferences.PreferenceNodeManager;
import com.syrobex.lib.preferences.PreferenceUtilities;

import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class ModalityPresetStore
	implements PresetMigration, PresetSource
{
	public static final int CURRENT_VERSION = 2;
	private String modality;
	private PreferenceNodeManager nodeManager;

	public ModalityPresetStore(PreferenceNodeManager manager, String modality)
	{
		this.nodeManager = manager;
		this.modality = modality;
	}

	@Override
	public void migrateLegacyPresets()
		throws BackingStoreException
	{
		// A compatible version means migration already ran, so the slots are left alone.
		if (PreferenceUtilities.isVersionKeyCompatible(nodeManager.getUserNode(),
			CURRENT_VERSION, "Version"))
		{
			return;
		}

		Log.trace("Converting old Window Level Presets for [" + modality + "].");

		// Slots with no legacy node or with an empty name are skipped, which leaves the current
		// slot as it was.
		for (int i = 0; i < 10; i++)
		{
			WindowLevelPreset prst = readLegacyPreset(i);
			if (prst != null)
			{
				PresetPrefs.storePreset(nodeManager, prst, i);
			}
		}
		setVersion(CURRENT_VERSION);
	}

	private void setVersion(int version)
	{
		nodeManager.putInt("Version", version, -1);
	}

	public List getPresets()
	{
		return PresetPrefs.loadPresets(nodeManager);
	}

	@Override
	public void savePresets(LayoutProtocol modalityList)
	{
		List list = modalityList.getWindowLevelPresets();
		// Nothing changes when writePresets returns false. Otherwise the slots past the list's end
		// are cleared first, so a list of 3 leaves slots 3 to 9 empty. Slots 0 to 2 are then
		// written in list order.
		if (PresetPrefs.writePresets(nodeManager, list))
		{
			removePresetsFrom(list.size());
			for (int i = 0; i < list.size(); i++)
			{
				WindowLevelPreset prst = (WindowLevelPreset)list.get(i);
				PresetPrefs.storePreset(nodeManager, prst, i);
			}
		}
	}

	public WindowLevelPreset getPreset(int index)
	{
		return PresetPrefs.loadPreset(nodeManager, index);
	}

	public void setPreset(WindowLevelPreset prst, int index)
	{
		PresetPrefs.storePreset(nodeManager, prst, index);
	}

	public Preferences getUserPreferences()
	{
		return nodeManager.getUserNode();
	}

	private void removePresetsFrom(int from)
	{
		for (int i = from; i < 10; i++)
		{
			String key = PresetPrefs.presetKey(i);
			// Keys that have a persistent value in an ExtendedPreferences node are set to an empty
			// string rather than removed.
			if (isPersistentKey(key))
				nodeManager.put(key, "", null);
			else
				nodeManager.remove(key);
		}
	}

	private boolean isPersistentKey(String key)
	{
		Preferences node = nodeManager.getUserNode();
		return (node instanceof ExtendedPreferences)?
			((ExtendedPreferences)node).getPersistentValue(key) != null: false;
	}

	private WindowLevelPreset readLegacyPreset(int index)
	{
		PreferenceNodeInterface presetNode = getLegacyPresetNode(index);
		if (presetNode == null)
		{
			return null;
		}

		String name = presetNode.get("Preset Name", "");
		if (name.equals(""))
		{
			return null;
		}

		// Missing fields default to key code -1, with width and centre 0.0.
		return new WindowLevelPreset(
			presetNode.getInt("Preset Key Code", -1),
			name,
			presetNode.getDouble("Window Level Width", 0.0D),
			presetNode.getDouble("Window Level Centre", 0.0D));
	}

	private PreferenceNodeInterface getLegacyPresetNode(int index)
	{
		try
		{
			Preferences node = nodeManager.getUserNode();
			if (node.nodeExists(PresetPrefs.presetKey(index)))
			{
				String path =
					PreferenceNodeManager.createNodePath(
						"Modality", modality, "Window Level Presets", PresetPrefs.presetKey(index));

				return nodeManager.preferenceNodeInterface(path);
			}
		}
		catch (BackingStoreException bse)
		{
			// A backing-store failure is logged and the slot is treated as absent, so migration
			// goes on with the next index.
			Log.exception(
				"Error while reading old window level presets key node. Ignoring this window level preset.",
				bse);
		}
		return null;
	}
}
