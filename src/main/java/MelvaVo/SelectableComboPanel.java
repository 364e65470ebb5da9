package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import StringUtilities.StringCheck;

import com.google.common.collect.Lists;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;

/**
 * Combo box panel that notifies its listeners when the selected item changes.
 */
public class SelectableComboPanel implements ViewItemListener
{
	/**
	 * Listeners are notified in the order they were added. Duplicates are not checked, so a
	 * listener added twice is notified twice, and remove drops only one occurrence.
	 */
	private final List listeners = Lists.newArrayList(); //List<HostSelectionListener>;
	private final TextComboBox comboBox;
	
	/**
	 * Creates the combo box and registers the selection listener on it.
	 */
	public SelectableComboPanel()
	{
		comboBox = new TextComboBox();
		// Every SELECTED change goes to the listeners, including selections made in code by
		// onItemsLoaded.
		comboBox.addItemListener(createItemListener());
	}
	
	/**
	 * Add the provided HostSelectionListener
	 * 
	 * @param hslComp 	the listener component
	 */
	@Override
	public void onItemAdded(final HostSelectionListener hslComp)
	{
		listeners.add(hslComp);
	}
	
	/**
	 * Remove the provided HostSelectionListener
	 * 
	 * @param hslComp 	the listener component
	 */
	@Override
	public void onItemRemoved(final HostSelectionListener hslComp)
	{
		listeners.remove(hslComp);
	}
	
	/**
	 * Remove all listeners
	 */
	@Override
	public void onRefresh()
	{
		listeners.clear();
	}
	
	/**
	 * Set the enabled state of the combo box to the provided value. If true, then the user may alter the 
	 * currently selected item.
	 * 
	 * @param enabled	The new value
	 */
	@Override
	public void onEnabledChanged(final boolean enabled)
	{
		comboBox.setEnabled(enabled);
	}
	
	/**
	 * called to update the panel after modifying the items list
	 * the entry with the previously selected name stays selected,
	 * or if that entry is no longer in the list, the first entry in the list will be selected instead
	 * 
	 * @param items the list of ItemLabels to change the drop down list into
	 */
	@Override
	public void onItemsLoaded(final List items)
	{
		//preserve the selection of the drop down box
		final FilteredSeriesList prevSelected = (FilteredSeriesList) comboBox.getSelectedItem();
		// The item name is the key used to find the same entry again after the reload. It is null
		// when nothing was selected.
		final String prevKey = prevSelected == null ? null : prevSelected.getName();
		
		//get the list of item labels the combo box refers to and prepare it to have it's items set
		final ComboBoxModel model = comboBox.getModel();
		// This relies on the TextComboBox model being a DefaultComboBoxModel; any other model
		// makes this cast fail.
		final DefaultComboBoxModel defModel = (DefaultComboBoxModel)model;
		// The previous key must be read before this clear, because clearing drops the selection.
		// While the model is refilled, the selection can change more than once, so listeners may
		// be notified several times for one reload.
		defModel.removeAllElements();
		
		//add all the items
		final Iterator itLabels = items.iterator();
		while (itLabels.hasNext())
		{
			final FilteredSeriesList currLabel = (FilteredSeriesList) itLabels.next();
			defModel.addElement(currLabel);
		}
		
		// Restore the selection
		restoreSelection(prevKey);
	}
	
	/**
	 * Get the dropdown for interfacing this control
	 * 
	 * @return the comboBox
	 */
	public JComponent getComboBox()
	{
		return comboBox;
	}
	
	/**
	 * Create a new instance of the item listener
	 * 
	 * @return 	The new instance
	 */
	private ItemListener createItemListener()
	{
		return new ItemListener()
		{
			@Override
			public void itemStateChanged(final ItemEvent event)
			{
				// DESELECTED events are ignored, so each change notifies the listeners once, for
				// the new item.
				if (event.getStateChange() == ItemEvent.SELECTED)
				{
					notifySelectionChanged();
				}
			}
		};
	}
	
	/**
	 * Restore the combo box's selection
	 * 
	 * @param prevKey	The previously selected key
	 */
	private void restoreSelection(final String prevKey)
	{
		//check to see if it had a selected item and if we still have that item
		if (containsKey(prevKey))
		{
			//item was previously selected, select the matching entry from the new list again
			selectItemByKey(prevKey);
		}
		else
		{
			//if the previous key was not found, the first item of the available items needs to be selected
			if (comboBox.getItemCount() > 0)
			{
				// An empty list leaves the combo box with no selection, and no listener is
				// notified.
				comboBox.setSelectedIndex(0);
			}
		}
	}
	
	/**
	 * Change the current selection to the FilteredSeriesList that matches the provided key
	 * 
	 * @param key		The key to match
	 */
	private void selectItemByKey(final String key)
	{
		// Only called after containsKey has confirmed a match, so the index is never -1 here.
		comboBox.setSelectedIndex(indexOfKey(key));
	}
	
	/**
	 * Check if an item matches the provided key
	 * 
	 * @param key		The key to match
	 */
	private boolean containsKey(final String key)
	{
		return indexOfKey(key) != -1;
	}
	
	/**
	 * Get the index of the item matching the provided key
	 * 
	 * @param key		The key to match
	 */
	private int indexOfKey(final String key)
	{
		int targetIndex = -1;
		// A null or blank key never matches. When several items share a name, the first one wins.
		if (!StringCheck.isStringBlank(key))
		{
			// See if the item is found
			final int itemCount = comboBox.getItemCount();
			for (int i = 0; i < itemCount; i++)
			{
				final FilteredSeriesList item = (FilteredSeriesList) comboBox.getItemAt(i);
				if (StringCheck.stringsEqual(item.getName(), key))
				{
					// This is a key we are looking for
					targetIndex = i;
					break;
				}
			}
		}
		
		return targetIndex;
	}
	
	/**
	 * Notify all the listener's that a selection has changed
	 */
	private void notifySelectionChanged()
	{
		// Listeners are called on the event dispatch thread.
		EventQueueUtilities.ensureEventDispatcherThread();
		
		// Make sure there is an item being selected
		final FilteredSeriesList selectedItem = (FilteredSeriesList) comboBox.getSelectedItem();
		
		// Check if there is a user selection
		if (selectedItem == null)
		{
			// Nothing selected
			return;
		}
		
		// Notifiy all listeners of the new change
		final Iterator itListeners = listeners.iterator();
		while (itListeners.hasNext())
		{
			// Notify the listener
			final HostSelectionListener listener = (HostSelectionListener) itListeners.next();
			// Each listener receives the selected FilteredSeriesList itself.
			listener.onHostSelected(selectedItem);
		}
	}
}
