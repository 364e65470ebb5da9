/*
 * An event carrying a listener state, which getPayload returns and toString appends in parentheses
 * after the event text.
 */
package MelvaVo;

import java.util.EventObject;

public class ListenerStateEvent extends EventObject {
    private final ListenerState state;

    public ListenerStateEvent(final Object source, final ListenerState state) {
        super(source);
        this.state = state;
    }

    public ListenerState getPayload() {
        return state;
    }

    @Override
    public String toString() {
        return super.toString() + "(" + state + ")";
    }
}
