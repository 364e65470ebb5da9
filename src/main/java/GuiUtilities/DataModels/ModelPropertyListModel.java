package GuiUtilities.DataModels;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.ModelProperty;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * A ListModel AND ComboBoxModel implementation that tracks a {@link com.syrobex.datamodels.ModelProperty} of
 * a {@link DataModel}.
 * <p/>
 * It's a ListModel changes to the associated collection in the DataModel are reflected in the list.  The collection is
 * copied locally.  If changes must be made to the list or the DataModel during a PropertyChangeEvent,
 * make this class subscribe to the property before anyone else changes the DataModel.
 * <p/>
 * It's a ComboBoxModel {@link #setSelectedItem(Object)} is used to track the item selected in the displays list.
 * {@link #getSelectedItem()} is used to update the selected item.
 */
public class ModelPropertyListModel extends AbstractListModel implements ComboBoxModel {

    private final DataModel mModel;
    private final ModelProperty mCollectionProperty;
    /**
     * Held in a field because the model only keeps a weak reference; this object's lifetime keeps
     * it alive.
     */
    private final PropertyChangeListener mListModelChangeListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            updateElements();
        }
    };

    private List mItems;
    private Object mSelectedItem;

    public ModelPropertyListModel(DataModel model, ModelProperty collectionProperty) {
        mModel = model;
        mCollectionProperty = collectionProperty;

        mModel.addWeakPropertyChangeListener(mCollectionProperty, mListModelChangeListener);
        copyElements();
    }

    public int getSize() {
        return mItems.size();
    }

    public Object getElementAt(int index) {
        return mItems.get(index);
    }

    public Object getSelectedItem() {
        return mSelectedItem;
    }

    public void setSelectedItem(Object anItem) {
        mSelectedItem = anItem;
        // Index -1 is the convention combo boxes use to mean the selection changed.
        fireContentsChanged(this, -1, -1);
    }

    private void copyElements() {
        // Copies the collection so the list does not change under Swing between events; the
        // property must hold a non-null Collection.
        mItems = new ArrayList((Collection) mModel.getProperty(mCollectionProperty));
    }

    private void updateElements() {
        copyElements();
        // Fires over the new size only; if the list shrank, rows past it are not announced.
        fireContentsChanged(this, 0, getSize());
    }
}
