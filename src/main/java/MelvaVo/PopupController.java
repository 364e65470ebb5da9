/*
 * Shows a contact-details popup in response to roster events. An added contact hides any open
 * popup and starts a one-shot 500 ms Swing timer; when it fires, the popup is filled with that
 * contact and shown near the pointer's current position, to the left of the owner. A changed
 * contact cancels any pending show and hides the popup, and removal does nothing. showTimer holds
 * the pending show, and each new addition replaces it, so rapid additions show only the last
 * contact.
 */
package MelvaVo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class PopupController implements RosterContactObserver {
    private final JComponent owner;
    private final ContactInfoPanel popupContent;
    private final JPopupMenu popupMenu;
    private Timer showTimer = null;

    public PopupController(JComponent owner) {
        this.owner = owner;
        popupContent = new ContactInfoPanel();
        popupMenu = createPopupMenu(popupContent);
    }

    @Override
    public void onAdded(RosterContact addedContact) {
        popupMenu.setVisible(false);
        scheduleShow(addedContact);
    }

    @Override
    public void onChanged(RosterContact changedContact) {
        hidePopup();
    }

    @Override
    public void onRemoved(RosterContact removedContact) {
    }

    private JPopupMenu createPopupMenu(ContactInfoPanel content) {
        final JPopupMenu menu = new JPopupMenu() {
            @Override
            public void show(Component invoker, int x, int y) {
                // Refreshes the menu's look and feel before every show, so the popup reflects UI
                // changes made since it was created.
                SwingUtilities.updateComponentTreeUI(this);
                super.show(invoker, x, y);
            }
        };
        menu.setBorder(BorderFactory.createLineBorder(Color.black));
        menu.setLayout(new BorderLayout());
        menu.add(BorderLayout.NORTH, content);
        return menu;
    }


    private void hidePopup() {
        if (showTimer != null) {
            showTimer.stop();
        }
        popupMenu.setVisible(false);
    }

    private void scheduleShow(final RosterContact contactInfoPanel) {
        if (showTimer != null) {
            showTimer.stop();
        }
        showTimer = new Timer(500, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Clearing the field before showing marks that no show is pending any more.
                showTimer = null;
                showPopup(contactInfoPanel, MouseInfo.getPointerInfo().getLocation());
            }
        });
        showTimer.setRepeats(false);
        showTimer.start();
    }

    private void showPopup(RosterContact contact, Point mouseLocation) {
        if (contact == null) {
            return;
        }

        setContent(contact);
        showAt(mouseLocation);
    }

    private void setContent(RosterContact contact) {
        popupContent.update(contact);
    }

    private void showAt(Point mouseLocation) {
        Point contactsTreeLocation = computeMenuLocation(mouseLocation);
        popupMenu.show(owner, contactsTreeLocation.x, contactsTreeLocation.y);
    }

    // Places the popup to the left of the owner, slightly above the pointer
    private Point computeMenuLocation(Point mouseLocation) {
        // Converts the screen point to owner coordinates in place, which changes the caller's
        // Point. For example, with a preferred popup width of 200 the menu goes to x -200 and y 10
        // pixels above the pointer.
        SwingUtilities.convertPointFromScreen(mouseLocation, owner);
        int contactsTreeY = mouseLocation.y - 10;
        int contactsTreeX = 0 - Double.valueOf(popupMenu.getPreferredSize().getWidth()).intValue();
        return new Point(contactsTreeX, contactsTreeY);
    }

}
