/*
 * A Swing list model over a caller-supplied list of LayoutProtocol items, with lookups by title.
 * Mutating methods change that list in place and then notify each listener through
 * contentsChanged, whatever the event type; setItemAt changes the list without notifying. The list
 * is not copied, so changes made through getItems or elsewhere reach the model without any event.
 */
package MelvaVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class ItemListModel implements ListModel {
    private List listeners;
    private List items;
    public final LayoutProtocolEditor owner;

    public ItemListModel(LayoutProtocolEditor owner, List items) {
        this.owner = owner;
        listeners = new ArrayList();
        this.items = items;
    }

    public void addListDataListener(ListDataListener l) {
        listeners.add(l);
    }

    public void removeListDataListener(ListDataListener l) {
        listeners.remove(l);
    }

    public Object getElementAt(int index) {
        return items.get(index);
    }

    public int getSize() {
        return items.size();
    }

    public List getNames() {
        List names = new ArrayList();
        for (Iterator iter = items.iterator(); iter.hasNext();) {
            LayoutProtocol item = (LayoutProtocol)iter.next();
            names.add(item.getTitle());
        }
        return names;
    }

    public int indexOfItem(LayoutProtocol item) {
        return items.indexOf(item);
    }

    public LayoutProtocol getItemAt(int index) {
        return (LayoutProtocol)getElementAt(index);
    }

    /**
     * Returns the first item whose title equals name exactly, or null if none does.
     */
    public LayoutProtocol findByName(String name) {
        for (Iterator iter = items.iterator(); iter.hasNext();) {
            LayoutProtocol item = (LayoutProtocol)iter.next();
            if (item.getTitle().equals(name)) {
                return item;
            }
        }
        return null;
    }

    public List getItems() {
        return items;
    }

    public void removeItem(LayoutProtocol item) {
        int index = items.indexOf(item);
        // An item not in the list is ignored and no event is sent.
        if (index > -1) {
            items.remove(item);
            fireContentsChanged(new ListDataEvent(this, ListDataEvent.INTERVAL_REMOVED, index, index));
        }
    }

    public void replaceItem(LayoutProtocol oldItem, LayoutProtocol newItem) {
        int index = items.indexOf(oldItem);
        items.set(index, newItem);
        // Unlike the other events, this one names the owner's protocol list as its source instead
        // of this model.
        fireContentsChanged(new ListDataEvent(LayoutProtocolEditor.getProtocolList(owner), ListDataEvent.CONTENTS_CHANGED, index,
                index));
    }

    public int insertAfter(int index, LayoutProtocol item) {
        int result = -1;
        // An index of -1 or the last index appends; otherwise the item goes right after index.
        // E.g. with size 3, insertAfter(0, x) puts x at 1 and reports the interval 1 to 3, from
        // the insertion point to the end.
        if ((index == -1) || (index == getSize() - 1)) {
            items.add(item);
            result = items.size() - 1;
        } else {
            items.add(index + 1, item);
            result = index + 1;
        }
        fireContentsChanged(new ListDataEvent(this, ListDataEvent.INTERVAL_ADDED, result, items.size() - 1));
        return result;
    }

    public int appendItem(LayoutProtocol item) {
        return insertAfter(-1, item);
    }

    public int setItemAt(int index, LayoutProtocol item) {
        items.set(index, item);
        return index;
    }

    public void swapItems(int i, int j) {
        if (j < i) {
            swapItems(j, j);
        }

        LayoutProtocol item1 = (LayoutProtocol)getItemAt(i);
        LayoutProtocol item2 = (LayoutProtocol)getItemAt(j);
        items.set(i, item2);
        items.set(j, item1);
        fireContentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, i, j));
    }

    /**
     * Every event, including interval added or removed ones, goes to contentsChanged, so listeners
     * must read the type from the event.
     */
    private void fireContentsChanged(ListDataEvent event) {
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
            ((ListDataListener)iterator.next()).contentsChanged(event);
        }
    }
}
