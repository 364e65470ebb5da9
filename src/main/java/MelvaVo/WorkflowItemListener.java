package MelvaVo;

import GuiUtilities.Event.EventListener;

import java.util.EventObject;

/**
 * A listener for the workflow item events of a viewer. Every {@link OneViewEvent} goes to
 * {@link #onEvent(OneViewEvent)}, then by its type to one hook: 1 the item was added (loaded),
 * 2 removed (unloaded), 3 selected (activated), 4 changed (brought to front). The hooks do
 * nothing; subclasses override the ones they need.
 */
public abstract class WorkflowItemListener implements EventListener {
    @Override
    public void eventReceived(EventObject event) {
        // Other events are ignored completely; onEvent does not see them either.
        if (!(event instanceof OneViewEvent)) {
            return;
        }
        OneViewEvent oneViewEvent = (OneViewEvent) event;
        // onEvent runs first for every type, including types outside 1 to 4, which reach no other
        // hook.
        onEvent(oneViewEvent);
        switch (oneViewEvent.getType()) {
            case 1:
                onItemAdded(oneViewEvent);
                break;
            case 2:
                onItemRemoved(oneViewEvent);
                break;
            case 3:
                onItemSelected(oneViewEvent);
                break;
            case 4:
                onItemChanged(oneViewEvent);
                break;
            default:
                break;
        }
    }

    public void onEvent(OneViewEvent event) {
    }

    public void onItemAdded(OneViewEvent event) {
    }

    public void onItemRemoved(OneViewEvent event) {
    }

    public void onItemSelected(OneViewEvent event) {
    }

    public void onItemChanged(OneViewEvent event) {
    }
}
