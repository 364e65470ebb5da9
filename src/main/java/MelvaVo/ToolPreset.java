/*
 * Groups text overlay labels into primary, secondary and extra lists for each modality type, with
 * a master list of all labels to pick from. Each preset starts from copies of the shared default
 * arrays, adds its type-specific labels in populate, and registers itself by type so forType can
 * find it; unknown types fall back to EMPTY. The lists are handed out live. The add, insert and
 * remove helpers refuse to change the master list, and getUnassignedTools reports master labels
 * found in none of the three lists.
 */
package MelvaVo;

import com.garberex.dicom.DDict;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ToolPreset
{
	private static final String MASTER_LIST_ERROR = "targetList must not be mMasterList";

	/**
	 * Must stay declared before the presets below, since their constructors run during static
	 * initialization and put themselves here; a later preset of the same type replaces an earlier
	 * one.
	 */
	private static Map registry = new HashMap();

	/**
	 * Like registry, these arrays are initialized before the presets that copy them.
	 */
	private static final ViewerTextOverlay DEFAULT_TOOLS[] =
	{ AttributeLabels.lookup(DDict.getDescription(95)),
		AttributeLabels.lookup(DDict.getDescription(97)),
		AttributeLabels.PROJECTION, AttributeLabels.LAYOUT_VIEW,
		AttributeLabels.SERIES_DATE_TIME,
		AttributeLabels.lookup(DDict.getDescription(77)),
		AttributeLabels.DATASET_DESCRIPTION, AttributeLabels.IMAGE_COUNTS };

	private static final ViewerTextOverlay SECONDARY_TOOLS[] =
	{ AttributeLabels.lookup(DDict.getDescription(85)),
		AttributeLabels.lookup(DDict
				.getDescription(147)),
		AttributeLabels.PATIENT_BIRTHDATE, AttributeLabels.PATIENT_INFO,
		AttributeLabels.lookup(DDict.getDescription(148)) };

	private static final ViewerTextOverlay EXTRA_TOOLS[] =
	{ AttributeLabels.IMAGE_SIZE, AttributeLabels.ZOOM_FACTOR,
		AttributeLabels.COMPRESSION, AttributeLabels.WINDOW_LEVEL };

	/**
	 * Registered under UNKNOWN, and also returned by forType for any unregistered type.
	 */
	public static final ToolPreset EMPTY = new ToolPreset(
			NameFormatter.UNKNOWN)
	{
		@Override
		public void populate()
		{
		}
	};

	/**
	 * Each preset appends its labels after the defaults copied in the constructor, so they sit at
	 * the end of the primary and extra lists.
	 */
	public static final ToolPreset PRESET_B = new ToolPreset(
			NameFormatter.MR)
	{
		@Override
		public void populate()
		{
			this.addTool(
					this.primaryList,
					AttributeLabels.lookup(DDict
							.getDescription(224)));
			this.addTool(
					this.primaryList,
					AttributeLabels.lookup(DDict
							.getDescription(213)));
			this.addTool(
					this.primaryList,
					AttributeLabels.lookup(DDict
							.getDescription(214)));
			this.addTool(
					this.extraList,
					AttributeLabels.lookup(DDict
							.getDescription(451)));
			this.addTool(this.extraList,
					AttributeLabels.SLICE_THICKNESS_SPACING);
		}
	};

	public static final ToolPreset PRESET_C = new ToolPreset(
			NameFormatter.CT)
	{
		@Override
		public void populate()
		{
			this.addTool(
					this.primaryList,
					AttributeLabels.lookup(DDict
							.getDescription(206)));
			this.addTool(
					this.primaryList,
					AttributeLabels.lookup(DDict
							.getDescription(299)));
			this.addTool(
					this.primaryList,
					AttributeLabels.lookup(DDict
							.getDescription(280)));
			this.addTool(
					this.extraList,
					AttributeLabels.lookup(DDict
							.getDescription(451)));
			this.addTool(this.extraList,
					AttributeLabels.SLICE_THICKNESS_SPACING);
		}
	};

	public static final ToolPreset PRESET_D = new ToolPreset(
			NameFormatter.NM)
	{
		@Override
		public void populate()
		{
			this.addTool(
					this.primaryList,
					AttributeLabels.lookup(DDict
							.getDescription(195)));
			this.addTool(
					this.primaryList,
					AttributeLabels.lookup(DDict
							.getDescription(320)));
			this.addTool(
					this.primaryList,
					AttributeLabels.lookup(DDict
							.getDescription(207)));
			this.addTool(
					this.primaryList,
					AttributeLabels.lookup(DDict
							.getDescription(321)));
		}
	};

	public NameFormatter type;

	public List masterList;

	public List primaryList;

	public List secondaryList;

	public List extraList;

	public static ToolPreset forType(NameFormatter t)
	{
		ToolPreset p = (ToolPreset) registry.get(t);
		if (p != null)
		{
			return p;
		}
		// Unregistered types share the EMPTY preset, so changes to its lists affect every such
		// type.
		return ToolPreset.EMPTY;
	}

	public ToolPreset(NameFormatter type)
	{
		super();
		this.type = type;
		// Each list is a fresh copy of its array, so editing one preset never changes another
		// preset or the defaults.
		this.masterList = new ArrayList(Arrays
				.asList(AttributeLabels.ALL_ELEMENTS));
		this.primaryList = new ArrayList(Arrays.asList(DEFAULT_TOOLS));
		this.secondaryList = new ArrayList(Arrays.asList(SECONDARY_TOOLS));
		this.extraList = new ArrayList(Arrays.asList(EXTRA_TOOLS));
		// populate runs after the lists exist but before registration, so overrides must not rely
		// on subclass fields.
		this.populate();
		registry.put(type, this);
	}

	public NameFormatter getType()
	{
		return this.type;
	}

	public List getMasterList()
	{
		return this.masterList;
	}

	public List getUnassignedTools()
	{
		// The set drops duplicates, and the result is sorted by the labels' natural order, which
		// needs them to be Comparable.
		Set unassigned = new HashSet(this.masterList);
		unassigned.removeAll(this.primaryList);
		unassigned.removeAll(this.secondaryList);
		unassigned.removeAll(this.extraList);
		List toolList = new ArrayList(Arrays.asList(unassigned.toArray()));
		Collections.sort(toolList);
		return toolList;
	}

	public List getPrimaryList()
	{
		return this.primaryList;
	}

	public List getSecondaryList()
	{
		return this.secondaryList;
	}

	public List getExtraList()
	{
		return this.extraList;
	}

	public void addTool(List targetList, ViewerTextOverlay tool)
	{
		// The check is by identity, so only the master list object itself is refused, not a list
		// with equal contents.
		if (targetList == this.masterList)
		{
			throw new IllegalArgumentException(MASTER_LIST_ERROR);
		}
		targetList.add(tool);
	}

	public void insertTool(List targetList, AttributeLabels tool, int index)
	{
		if (targetList == this.masterList)
		{
			throw new IllegalArgumentException(MASTER_LIST_ERROR);
		}
		// The index may equal the list size, which appends the tool.
		if (index < 0 || index > targetList.size())
		{
			throw new IllegalArgumentException(
					"index must not be out of range of targetList");
		}
		targetList.add(index, tool);
	}

	public void removeTool(List sourceList, AttributeLabels tool)
	{
		if (sourceList == this.masterList)
		{
			throw new IllegalArgumentException(
					"sourceList must not be mMasterList");
		}
		// Removes only the first matching entry; a tool that is absent leaves the list unchanged.
		sourceList.remove(tool);
	}

	/**
	 * Called once from the constructor to add type-specific labels to the copied lists.
	 */
	public abstract void populate();
}
