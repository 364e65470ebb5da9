/*
 * Holds one entry of a selectable list: a payload and a label, fixed visible, editable and
 * required flags, and two mutable states, checked and active. Only changes to active reach the
 * single SelectionHandler, through onSelected; setChecked notifies nobody.
 */
package MelvaVo;

public class SelectableItem
{
    private final Object payload;
    private final String label;
    private boolean active = false;
    private final boolean visible;
    private final boolean editable;
    private final boolean required;
    private boolean checked = false;
    /**
     * One handler at a time; setListener replaces it, and null turns notifications off.
     */
    private SelectionHandler listener = null;
    
    public SelectableItem(Object payload, String label, boolean selected, boolean visible, boolean editable, boolean required)
    {
        this.payload = payload;
        this.label = label;
        this.visible = visible;
        // The selected argument sets checked, not active; active always starts false.
        this.checked = selected;
        this.editable = editable;
        this.required = required;
    }
    
    public boolean isVisible()
    {
        return visible;
    }
    
    public boolean isEditable()
    {
        return editable;
    }
    
    public boolean isRequired()
    {
        return required;
    }

    public Object getPayload()
    {
        return payload;
    }

    public String getLabel()
    {
        return label;
    }
    
    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }
    
    public boolean isChecked()
    {
        return checked;
    }
    
    public void setActive(boolean active)
    {
        // Setting the value it already has returns early, so the handler hears only real changes.
        if (active == this.active)
            return;
        this.active = active;
        notifyListener();
    }
    
    public boolean isActive()
    {
        return active;
    }
    
    public void setListener(SelectionHandler listener)
    {
        this.listener = listener;
    }

    private void notifyListener()
    {
        if (listener != null) {
            // onSelected takes no arguments and fires on both activation and deactivation, so the
            // handler must read isActive to tell them apart.
            listener.onSelected();
        }
    }
    
    /**
     * Create a selectable item with empty label
     */    
    public static SelectableItem create(Object payload, boolean selected, boolean visible, boolean editable, boolean required) 
    {
        // Passes "" as the label to the full create.
        return create(payload, "", selected, visible, editable, required); 
    }
    
    /**
     * Create a selectable item
     */
    public static SelectableItem create(Object payload, String label, boolean selected, boolean visible, boolean editable, boolean required) 
    {
        return new SelectableItem(payload, label, selected, visible, editable, required);
    }
}
