/*
 * Keeps one combo-box model for choosing available, away or busy, shared by every panel built
 * through createComponent. Whenever the model's contents change, every registered listener is told
 * the current selection. setPresence passes the incoming value through normalizePresence before
 * selecting it, and dispose empties the listener and panel lists.
 */
package MelvaVo;

import com.google.common.collect.Lists;
import com.syrobex.viewer.im.model.RosterPresence;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class RosterPresenceSelector {

    private final String name;
    private final List<RosterPresenceComboPanel> components = Lists.newArrayList();
    private final List<PresenceListener> listeners = Lists.newArrayList();
    
    private List<RosterPresence> presences;
    private DefaultComboBoxModel model;

    public RosterPresenceSelector(NameSource nameSource, RosterPresence defaultPresence) {
    	this.name = nameSource.getDescription();
    	this.presences = createPresenceList();
    	this.model = new DefaultComboBoxModel(presences.toArray(new Object[0]));
    	// The default is selected before the model listener is attached, so it sends no
    	// notification.
    	this.model.setSelectedItem(defaultPresence);
    	this.model.addListDataListener(createModelListener());
    }
    
    public void setPresence(RosterPresence presence) {
    	// DefaultComboBoxModel fires contentsChanged only when the selection actually changes, so
    	// setting the current presence again notifies nobody.
    	model.setSelectedItem(normalizePresence(presence));
    }

    private static List<RosterPresence> createPresenceList() {
        List<RosterPresence> list = Lists.newLinkedList();
        list.add(RosterPresence.AVAILABLE);
        list.add(RosterPresence.AWAY);
        list.add(RosterPresence.BUSY);
        return list;
    }
    
    public JComponent createComponent() {
        RosterPresenceComboPanel comp = new RosterPresenceComboPanel(name, model);
        // Panels are kept so that setEnabledAll can enable or disable all of them together.
        components.add(comp);
        return comp;
    }
    
    public void addListener(PresenceListener listener) {
    	listeners.add(listener);
    }
    
    public void removeListener(PresenceListener listener) {
    	listeners.remove(listener);
    }
    
    public void dispose() {
    	listeners.clear();
    	components.clear();
    }
    
    public void setEnabledAll(boolean enabled) {
    	for (RosterPresenceComboPanel comp : components) {
    		comp.setEnabled(enabled);
    	}
    }
    
    /**
     * A valid presence is returned as is; otherwise the first listed presence that
     * PresenceStatus.compare reports as equal is used, and if none matches an
     * IllegalArgumentException is thrown.
     */
    private RosterPresence normalizePresence(RosterPresence presence) {
    	if (PresenceStatus.isValid(presence)) {
    		return presence;
    	}
    	for (RosterPresence otherPresence : presences) {
    		if (PresenceStatus.compare(otherPresence, presence) == 0) {
    			return otherPresence;
    		}
    	}
    	throw new IllegalArgumentException("Unknow presence type: " + presence);
    }

    private ListDataListener createModelListener() {
		return new ListDataListener() {
			
			@Override
			public void intervalRemoved(ListDataEvent event) {
			}
			
			@Override
			public void intervalAdded(ListDataEvent event) {
			}
			
			@Override
			public void contentsChanged(ListDataEvent event) {
				RosterPresence newPresence = (RosterPresence) model.getSelectedItem();
				notifyListeners(newPresence);
			}
		};
	}
    
    private void notifyListeners(RosterPresence presence) {
    	// Iterating over a copy lets a listener add or remove listeners during notification
    	// without a ConcurrentModificationException.
    	for (PresenceListener listener : Lists.newArrayList(listeners)) {
    		listener.onPresenceChanged(presence);
    	}
    }

}
