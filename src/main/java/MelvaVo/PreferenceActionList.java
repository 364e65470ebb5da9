/*
 * Configuration panel holding PreferenceField entries in insertion order. addField appends an
 * entry, buildContents lays out each one as a labeled component followed by vertical glue, and
 * applyChanges calls save on each.
 */
package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ucd")
public class PreferenceActionList extends ConfigPanel
{
	private final List<PreferenceField> actions;

	public PreferenceActionList(String title, PreferenceNodeInterface node)
	{
		super(title, node);
		actions = new ArrayList<PreferenceField>();
	}

	@Override
	public void buildContents()
	{
		for (PreferenceField action : actions)
		{
			addLabeledComponent(action.getTitle(), action.getComponent());
			addVerticalGlue();
		}
	}

	/**
	 * A field added after buildContents has run is not laid out by that run, but applyChanges
	 * still saves it.
	 */
	public void addField(PreferenceField action)
	{
		actions.add(action);
	}

	@Override
	public void applyChanges()
	{
		for (PreferenceField action : actions)
		{
			action.save();
		}
	}
}
