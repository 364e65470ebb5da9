/*
 * Holds the ordered list of step view models built from protocol items, tracks the selected one
 * and tells registered listeners about changes. Every insertion goes through insertStep, which
 * uses the step factory to resolve a KeyedSet into a DataSourceView. Structural edits fire
 * onModelChanged, while selection fires onStepSelected or onModelUpdated. The constructor also
 * registers a ProtocolItemChangeListener, so repository changes call replaceStepsFor and rebuild
 * matching steps in place.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import GuiUtilities.Event.EventQueueUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StepModelList implements StepModel {
	private final List steps;
	private final List listeners;
	private final SeriesResolver stepFactory;
	private final ProtocolItemRepositoryListener repositoryListener;

	public StepModelList(ClassifierSettings protocolManager, List studyStructures, SeriesResolver stepFactory) {
		this.stepFactory = stepFactory;
		steps = new ArrayList();
		listeners = new ArrayList();
		// Steps are resolved in the order given, and items the factory cannot resolve are dropped.
		// The listener list is still empty at this point, so these inserts notify nobody.
		for (Iterator i = studyStructures.iterator(); i.hasNext();) {
			KeyedSet step = (KeyedSet)i.next();
			addStepModel(step);
		}
		repositoryListener = new ProtocolItemChangeListener(this);
		// With a null manager, the list never receives repository updates.
		if (protocolManager != null) {
			protocolManager.addRepositoryListener(repositoryListener);
		}
	}

	@Override
	public int size() {
		return steps.size();
	}

	@Override
	public List getStepModels() {
		// Returns a new copy, so a caller iterating it is not affected by later inserts or
		// removals.
		return CollectionUtilities.finalList(new ArrayList(steps));
	}

	public void addStepModel(KeyedSet set) {
		insertStep(set, steps.size());
	}

	public DataSourceView getStepAt(int index) {
		return (DataSourceView)steps.get(index);
	}

	public int indexOfStep(ViewStateHolder step) {
		// Matching is by identity, not equals; a step that is not in the list throws
		// IllegalArgumentException.
		for (int i = 0; i < steps.size(); i++) {
			DataSourceView test = (DataSourceView)steps.get(i);
			if (test == step) {
				return i;
			}
		}
		throw new IllegalArgumentException("StepModel not found: " + step);
	}

	public void insertStep(KeyedSet set, int at) {
		DataSourceView step = stepFactory.resolve(set);
		// A null from the factory leaves the list unchanged and sends no notification.
		if (step == null) {
			return;
		}
		steps.add(at, step);
		notifyStepsChanged();
	}

	public void moveStep(int from, int to) {
		// The target index applies after the removal, so moving index 0 to 2 in [A,B,C] gives
		// [B,C,A].
		DataSourceView step = (DataSourceView)steps.remove(from);
		steps.add(to, step);
		notifyStepsChanged();
	}

	public void duplicateStep(DataSourceView stepViewModel) {
		KeyedSet study = stepViewModel.getSource();
		// The copy goes right after the original and is then selected; duplicating B in [A,B,C]
		// puts the copy at index 2.
		int index = indexOfStep(stepViewModel) + 1;
		insertStep(StepPanel.copyStep(study), index);
		selectStep(getStepAt(index));
	}

	public ViewStateHolder removeStep(ViewStateHolder step) {
		return removeStepAt(indexOfStep(step));
	}

	public boolean containsStep(ViewStateHolder stepViewModel) {
		for (Iterator i = steps.iterator(); i.hasNext();) {
			DataSourceView step = (DataSourceView)i.next();
			if (step == stepViewModel) {
				return true;
			}
		}
		return false;
	}

	public ViewStateHolder removeStepAt(int index) {
		DataSourceView step = (DataSourceView)steps.remove(index);
		notifyStepsChanged();
		// When the removed step reports isDirty(), which getSelectedStep treats as selected,
		// listeners also get onModelUpdated after onModelChanged.
		if (step.isDirty()) {
			notifyStepsCleared();
		}
		return step;
	}

	/**
	 * Replaces every step whose source has the same key as the given item.
	 */
	void replaceStepsFor(KeyedSet set) {
		if (set.getUuid() == null) {
			// can only replace steps that can be identified
			return;
		}
		// Each match is removed and rebuilt at the same index, so order is kept: with [A,B,C] and
		// B matching, the list becomes [A,B',C], and listeners get one notification for the
		// removal and one for the insertion.
		for (int i = 0; i < steps.size(); i++) {
			DataSourceView step = (DataSourceView)steps.get(i);
			if (set.getUuid().equals(step.getSource().getUuid())) {
				removeStepAt(i);
				insertStep(set, i);
			}
		}
	}

	private void notifyStepsChanged() {
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			StepModelListener listener = (StepModelListener)iterator.next();
			listener.onModelChanged(this);
		}
	}

	@Override
	public void addListener(StepModelListener listener) {
		// Repeat registrations are ignored, so a listener is called once per event.
		if (listeners.contains(listener)) {
			return;
		}
		listeners.add(listener);
	}

	private void notifyStepSelected(final DataSourceView step) {
		// Selection notifications call ensureEventDispatcherThread first; change notifications do
		// not.
		EventQueueUtilities.ensureEventDispatcherThread();
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			final StepModelListener listener = (StepModelListener)iterator.next();
			listener.onStepSelected(step);
		}
	}

	private void notifyStepsCleared() {
		EventQueueUtilities.ensureEventDispatcherThread();
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			StepModelListener listener = (StepModelListener)iterator.next();
			listener.onModelUpdated();
		}
	}

	@Override
	public String toString() {
		return steps.toString();
	}

	@Override
	public void clearSelection() {
		deselectAll(true);
	}

	/**
	 * Disables every step, and notifies onModelUpdated only when clearSelection is true.
	 */
	private void deselectAll(boolean clearSelection) {
		for (Iterator iterator = steps.iterator(); iterator.hasNext();) {
			DataSourceView step = (DataSourceView)iterator.next();
			step.setEnabled(false);
		}
		if (clearSelection) {
			notifyStepsCleared();
		}
	}

	@Override
	public void selectStep(DataSourceView step) {
		// Passing false avoids a cleared notification before the new selection; a null step then
		// sends exactly one onModelUpdated.
		deselectAll(false);
		if (step != null) {
			step.setEnabled(true);
			notifyStepSelected(step);
		} else {
			notifyStepsCleared();
		}
	}

	@Override
	public DataSourceView getSelectedStep() {
		// Returns the first step whose isDirty() is true, or null when there is none.
		for (Iterator iterator = steps.iterator(); iterator.hasNext();) {
			DataSourceView step = (DataSourceView)iterator.next();
			if (step.isDirty()) {
				return step;
			}
		}
		return null;
	}
}
