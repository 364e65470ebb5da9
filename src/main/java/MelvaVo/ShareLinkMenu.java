/*
 * Swing menu whose items are rebuilt from the chat context's active roster entries each time the
 * menu becomes selected. Items are sorted by the presence and name comparator. Each is labelled
 * with the contact's full name or unescaped bare address and shown with a 16-pixel presence icon;
 * an empty roster gives one placeholder item. Choosing an item asks the subclass, through
 * recipients, for the list to send and passes it with the chosen contact to sendToRecipients.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;
import GuiUtilities.Util.WrappingMenu;

import StringUtilities.StringCheck;

import com.google.common.collect.Lists;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.viewer.im.model.RosterEntryComparator;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class ShareLinkMenu extends WrappingMenu {
  private static final String NO_COWORKER_TEXT = "<no co-worker available>";
  private static final String MENU_TITLE = "Send link to study";
  private static final int ICON_SIZE = 16;
  private final ChatPanelController context;

  public ShareLinkMenu(final ChatPanelController context) {
    super("Send link to study");
    this.context = context;
    this.setMenuIcon();
    this.listenForSelection();
  }

  /**
   * Supplies the list passed to sendToRecipients for the triggering event; an empty list cancels
   * the send.
   */
  public abstract List recipients(final ActionEvent event);

  private void setMenuIcon() {
    this.setIcon(IconLoader.getIcon("instant_messaging_20.png"));
  }

  private void listenForSelection() {
    this.addChangeListener(new ChangeListener() {
      @Override
      public void stateChanged(final ChangeEvent e) {
        // Only a selected menu is rebuilt, so each opening reflects the entries active at that
        // moment.
        if (ShareLinkMenu.this.getModel().isSelected()) {
          populateFrom(ShareLinkMenu.this, getContext(ShareLinkMenu.this).getConnectionState().getActiveEntries());
        }
      }
    });
  }

  private void populate(final Collection coworkers) {
    EventQueueUtilities.ensureEventDispatcherThread();
    // Old items are removed first, so repeated openings do not pile up entries.
    this.removeAll();
    if (coworkers.isEmpty()) {
      this.add(new JMenuItem("<no co-worker available>"));
    }
    else {
      // The entries are copied before sorting so the given collection is not reordered; every
      // element is cast to RosterContact.
      final List sortedCoworkers = Lists.newArrayList(coworkers);
      Collections.sort(sortedCoworkers, RosterEntryComparator.getPresenceNameComparator());
      final Iterator iter = sortedCoworkers.iterator();
      while (iter.hasNext()) {
        final RosterContact coworker = (RosterContact)iter.next();
        this.add(new JMenuItem(this.createRecipientAction(coworker)));
      }
    }
  }

  private Action createRecipientAction(final RosterContact recipient) {
    return new AbstractAction() {
      {
        // Name and icon are set once when the item is built, so the presence shown stays as it was
        // when the menu opened.
        this.putValue("Name", recipientName(recipient));
        this.putValue("SmallIcon", recipientIcon(recipient));
      }

      @Override
      public void actionPerformed(final ActionEvent event) {
        final List recipients = ShareLinkMenu.this.recipients(event);
        if (recipients.isEmpty()) {
          return;
        }
        DebugManager.getDefault().printTrace("Sending order to " + recipient);
        getContext(ShareLinkMenu.this).sendToRecipients(recipient, recipients);
      }
    };
  }

  private static String displayName(final RosterContact coworker) {
    // A blank full name falls back to the unescaped bare address.
    if (!StringCheck.isStringBlank(coworker.getFullName())) {
      return coworker.getFullName();
    }
    return XmppAddressUtils.unescapeBareJid(coworker.getBareAddress());
  }

  private static Icon presenceIcon(final RosterContact coworker) {
    return PresenceStatus.getIcon(coworker.getComputedRosterPresence(), 16);
  }

  /**
   * Static accessors let the anonymous classes reach this menu's private state and methods.
   */
  public static ChatPanelController getContext(final ShareLinkMenu menu) {
    return menu.context;
  }

  public static void populateFrom(final ShareLinkMenu menu, final Collection coworkers) {
    menu.populate(coworkers);
  }

  public static String recipientName(final RosterContact coworker) {
    return displayName(coworker);
  }

  public static Icon recipientIcon(final RosterContact coworker) {
    return presenceIcon(coworker);
  }
}
