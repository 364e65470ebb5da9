/*
 * Base class for a named, described node in a series-locator tree. It keeps a category label, an
 * owning factory, and an optional list of children. Description and name changes fire
 * property-change events through shared change support, which accepts strong or weak listeners.
 * The data, series and capability lookups all return null here. Subclasses must define equals and
 * hashCode.
 */
package MelvaVo;

import StringUtilities.StringCheck;

import com.syrobex.datamodels.AdvancedPropertyChangeSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public abstract class ViewerNode implements SeriesLocator {
    private final AdvancedPropertyChangeSupport changeSupport = new AdvancedPropertyChangeSupport(this);

    private final SearchTaskFactory owner;
    private final DisplayLabel category;
    /**
     * Either null or a copy of the list passed to the constructor, so later changes to the
     * caller's list are not seen here.
     */
    private final List children;
    private String description;
    private String name;

    public ViewerNode(DisplayLabel category, String description, String name, SearchTaskFactory owner) {
        this(category, description, name, owner, null);
    }

    public ViewerNode(DisplayLabel category, String description, String name, SearchTaskFactory owner, List children ) {
        this.category = category;
        this.owner = owner;
        this.description = description;
        this.name = name;
        if (children != null) {
            this.children = new ArrayList(children);
        } else {
            this.children = null;
        }
    }
    @Override
    public SearchTaskFactory getModel() {
        return owner;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public TaskSubmitter getDataObject() {
        return null;
    }
    @Override
    public SeriesLoadProvider getSeriesInfo() {
        return null;
    }

    @Override
    public RemoteQueryService getCapabilities() {
        return null;
    }

    public void setDescription(String description) {
        // Setting an equal value fires no event. Passing null throws NullPointerException, because
        // equals is called on the argument.
        if (description.equals(this.description)) {
            return;
        }

        String oldValue = this.description;
        this.description = description;
        changeSupport.firePropertyChange(new PropertyChangeEvent(this, "description", oldValue, description));
    }

    @Override
    public String getName() {
        // The category label is joined to the name with " - " when the name is not blank; for
        // example, a label of "CT" and a name of "Head" give "CT - Head".
        return category.getLabel() + (StringCheck.isStringBlank(name) ? "" : " - ") + name;
    }

    @Override
    public DisplayLabel getDataSourceInfo() {
        return category;
    }

    @Override
    public String getTitle() {
        // Returns the bare name, without the category prefix that getName adds.
        return name;
    }
    public void setName(String name) {
        // Like setDescription, an unchanged value fires nothing, and a null argument throws.
        if (name.equals(this.name)) {
            return;
        }

        String oldValue = this.name;
        this.name = name;
        changeSupport.firePropertyChange(new PropertyChangeEvent(this, "name", oldValue, name));
    }

    @Override
    public List getChildren() {
        return children;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void addPropertyChangeListenerForProperty(String property, PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(property, listener);
    }

    @Override
    public void addPropertyChangeListenerForPropertyWithFlag(String property, PropertyChangeListener listener, boolean isWeak) {
        // With the weak flag set, the registration is made through the change support's
        // weak-listener method; otherwise the listener is added normally.
        if (isWeak) {
            changeSupport.addWeakPropertyChangeListener(property, listener);
        } else {
            changeSupport.addPropertyChangeListener(property, listener);
        }
    }

    @Override
    public void addPropertyChangeListenerWithFlag(PropertyChangeListener listener, boolean isWeak) {
        if (isWeak) {
            changeSupport.addWeakPropertyChangeListener(listener);
        } else {
            changeSupport.addPropertyChangeListener(listener);
        }
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public String toString() {
        // Displays the description, so a node with a null description prints as null.
        return getDescription();
    }

    /**
     * Declared abstract so each concrete node must define its own equality and hash code.
     */
    @Override
    abstract public boolean equals(Object obj);

    @Override
    abstract public int hashCode();
}
