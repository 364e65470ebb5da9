package MelvaVo;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.awt.Toolkit;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Tracks the selected contact addresses of a chat window and tells
 * listeners how many there are.
 */
public class SelectionController {

    private final ChatWindow host;
    private final List listeners = Lists.newArrayList();

    /**
     * Addresses currently selected.
     */
    private final Set selected = Sets.newHashSet();

    /**
     * Options for how we should notify about events.
     */
    private final NotificationPreferences options;

    /**
     * Creates a new controller based on the given chat window and
     * notification options.
     *
     * @param frame   window showing the selection
     * @param options how to let the user know about selection
     */
    public SelectionController(ChatWindow frame, NotificationPreferences options) {
        this.host = frame;
        this.options = options;
    }

    /**
     * Adds the given contact to the set of currently selected contacts.
     * If the window is active, this happens only when the contact is not
     * selected there yet; otherwise the user is also notified as the options say.
     *
     * @param address to select
     */
    public void select(String address) {
        // two different experiences to the user, depending on the state of the chat window
        if (host.isWindowActive()) {
            if (!host.isSelected(address)) {
                applySelection(address);
            }
            return;
        }

        // Reached only when the window is inactive.
        applySelection(address);
        addToSelection(address);

        // Each notification is enabled separately, so any combination can fire.
        if (options.isPopupNotificationEnabled()) {
            applyOptionB(address);
        }

        if (options.isFlashingNotificationEnabled()) {
            applyOptionC(address);
        }

        if (options.isSoundNotificationEnabled()) {
            beep(address);
        }
    }

    public void unselect(String address) {
        // Unlike removeSelection and deselect, this also shows the conversation in the host.
        releaseSelection(address);
    }

    public void removeSelection(String address) {
        removeFromSelection(address);
    }

    public void deselect(String address) {
        removeFromSelection(address);
    }

    public void addListener(IndexChangeListener o) {
        listeners.add(o);
    }

    public void removeListener(IndexChangeListener o) {
        listeners.remove(o);
    }

    public void clearListeners() {
        listeners.clear();
    }

    private void applyOptionB(String address) {
        host.bringToFront();
    }

    private void applyOptionC(String address) {
        host.notifyConversation(address);
    }

    private void beep(String address) {
        // The address is not used; every notification gives the same beep.
        Toolkit.getDefaultToolkit().beep();
    }

    //
    // selection primitives
    //

    private void applySelection(String address) {
        host.animateConversation(address);
        addToSelection(address);
    }

    private void releaseSelection(String address) {
        host.showConversation(address);
        removeFromSelection(address);
    }

    //
    // bookkeeping wrappers
    //

    private void addToSelection(String address) {
        // Listeners hear only real changes; selecting an address twice notifies once.
        if (selected.add(address)) {
            notifySelectionChanged();
        }
    }

    private void removeFromSelection(String address) {
        if (selected.remove(address)) {
            notifySelectionChanged();
        }
    }

    //
    // notification
    //

    private void notifySelectionChanged() {
        // Read once, so every listener gets the same count even if one of them changes the
        // selection.
        int selectionSize = selected.size();
        // iterate over a copy, so listeners may add or remove listeners
        for (Iterator i = Lists.newArrayList(listeners).iterator(); i.hasNext();) {
            ((IndexChangeListener) i.next()).indexChanged(selectionSize);
        }
    }

}
