/*
 * Keeps table actions in one map keyed by each action's ACTION_COMMAND_KEY value, which
 * TableAction's constructor sets to its id; lookup, listing and removal all use that map.
 */
package com.syrobex.lib.desktoputilities.table;

import DataStructures.CollectionUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;

public abstract class AbstractTableBehavior implements TableBehavior {

	private final Map mActions = new HashMap<>();

	@Override
	public TableAction getAction(String id) {
		// Unknown ids throw instead of returning null, so getRefreshAction fails unless a
		// RefreshAction was added.
		if (!mActions.containsKey(id)) {
			throw new IllegalArgumentException("Unknown action : " + id);
		}
		return (TableAction) mActions.get(id);
	}

	@Override
	public Set<TableAction> getAllActions() {
		return CollectionUtilities.finalSet(mActions.values());
	}

	@Override
	public Action getRefreshAction() {
		return getAction(RefreshAction.ID);
	}

	/**
	 * A second action with the same id replaces the first.
	 */
	public void addAction(TableAction action) {
		mActions.put(action.getValue(Action.ACTION_COMMAND_KEY).toString(), action);
	}

	public static void updateActions(Set actions) {
		for (TableAction action : (Set<TableAction>) actions) {
			action.updateState();
		}
	}

	public void removeActionsContainingName(String removeThis) {
		// Names are collected first because removing from the map while iterating its key set
		// would throw.
		List<String> toRemove = new ArrayList<>();
		for (String actionName : (Set<String>) mActions.keySet()) {
			if (actionName.contains(removeThis)) {
				toRemove.add(actionName);
			}
		}

		for (String name : toRemove) {
			mActions.remove(name);
		}
	}
}
