/*
 * A Swing action whose icon mirrors the messenger's state. It keeps the unread message count and
 * the user's presence as action values, listens to the messenger for changes to either, and on
 * each change recomputes the icon and refreshes the status-bar item. Invoking the action opens
 * messages when the count is above zero; otherwise it toggles a popup window holding the
 * messenger's sender component, placed just above the clicked button. The constructor registers
 * both listeners with the messenger, and unregister detaches them.
 */
package MelvaVo;

import com.syrobex.viewer.im.model.RosterPresence;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

public class InstantMessagingAction extends AbstractAction
{

   /**
    * Custom keys in the action's value map, so the count and presence are stored alongside the
    * standard icon properties.
    */
   private static final String MESSAGE_COUNT_KEY = "messageCount";
   private static final String USER_PRESENCE_KEY = "userPresence";


   private static final String ICON_DEFAULT = "instant_messaging_40X16.png";
   private static final String ICON_NEW_1 = "instant_messaging_new_1_40X16.png";
   private static final String ICON_NEW_2 = "instant_messaging_new_2_40X16.png";
   private static final String ICON_NEW_3 = "instant_messaging_new_3_40X16.png";
   private static final String ICON_NEW_MORE = "instant_messaging_new_more_40X16.png";

   private final ChatPanelController messenger;
   private final IndexChangeListener messageCountListener;
   private final ImageListPanel statusBarItem;
   private final JFrame owner;
   private final Observer presenceObserver;



   public InstantMessagingAction(JFrame owner, ChatPanelController messenger, ImageListPanel statusBarItem)
   {
      this.owner = owner;
      this.messenger = messenger;
      this.statusBarItem = statusBarItem;
      putValue(SMALL_ICON, IconLoader.getIcon(ICON_DEFAULT));
      putValue(LARGE_ICON_KEY, IconLoader.getIcon(ICON_DEFAULT));
      // Seeded with zero so the Integer unboxing in actionPerformed and updateIcon has a value
      // before any count change arrives.
      putValue(MESSAGE_COUNT_KEY, 0);
      putValue(USER_PRESENCE_KEY, messenger.getPresence());
      this.messageCountListener = createMessageCountListener();
      this.messenger.registerHandler(messageCountListener);
      presenceObserver = createPresenceObserver();
      this.messenger.addPresenceObserver(presenceObserver);
      // With the count at zero this picks the presence-based icon.
      updateIcon();
   }

   public void unregister()
   {
      messenger.unregisterHandler(messageCountListener);
      messenger.removePresenceObserver(presenceObserver);
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      if ((Integer)getValue(MESSAGE_COUNT_KEY) > 0)
      {
         openMessages();
      }
      else
      {
         togglePopup((Component)e.getSource());
      }
   }

   private Observer createPresenceObserver()
   {
      return new Observer()
      {
         @Override
         public void update(Observable o, Object arg)
         {
            // Notifications from other Observable types are ignored.
            if (o instanceof PresenceObservable)
            {
               applyPresence(InstantMessagingAction.this, ((PresenceObservable)o).getPresence());
            }
         }
      };
   }

   private void updateIcon()
   {
      String iconName = ICON_DEFAULT;
      // Count 0 shows the presence icon, 1 to 3 show the numbered icons, and any other value, for
      // example 7 or a negative number, shows ICON_NEW_MORE.
      switch((Integer)getValue(MESSAGE_COUNT_KEY))
      {
      case 0:
         iconName = PresenceStatus.forPresence((com.syrobex.viewer.im.model.RosterPresence)getValue(USER_PRESENCE_KEY)).getStatusBarIconFileName();
         break;
      case 1:
         iconName = ICON_NEW_1;
         break;
      case 2:
         iconName = ICON_NEW_2;
         break;
      case 3:
         iconName = ICON_NEW_3;
         break;
      default:
         iconName = ICON_NEW_MORE;
      }
      putValue(SMALL_ICON, IconLoader.getIcon(iconName));
      putValue(LARGE_ICON_KEY, IconLoader.getIcon(iconName));
      // The status-bar item is refreshed only after both icon keys hold the new icon.
      this.statusBarItem.refresh();
   }

   private IndexChangeListener createMessageCountListener()
   {
      return new IndexChangeListener()
      {
         @Override
         public void indexChanged(int newValue)
         {
            putValue(MESSAGE_COUNT_KEY, newValue);
            refreshIcon(InstantMessagingAction.this);
         }
         @Override
         public void stateChanged(ChangeEvent e)
         {
            // Do nothing
         }
      };
   }

   private void togglePopup(Component button)
   {
      Window window = SwingUtilities.getWindowAncestor(messenger.getSender());
      // A window ancestor is expected to be a HeaderCollapsePopup; any other window type makes
      // this cast throw ClassCastException.
      HeaderCollapsePopup popup = window == null ? null : (HeaderCollapsePopup)window;

      // A second click on a visible popup only hides it, which gives the toggle behavior.
      if (popup != null && popup.isVisible())
      {
         popup.setVisible(false);
         return;
      }
      // A popup owned by a different frame is disposed and rebuilt below with this action's owner.
      if (popup != null && popup.getOwner() != owner)
      {
         popup.dispose();
         popup = null;
      }

      if (popup == null)
      {
         popup = new HeaderCollapsePopup(owner, messenger.getSender());
      }

      // Subtracting the preferred height puts the popup's bottom edge at the button's top, e.g. a
      // button at y=900 and height 300 gives y=600.
      popup.setLocation(button.getLocationOnScreen().x, button.getLocationOnScreen().y - popup.getPreferredSize().height);
      popup.setVisible(true);

   }

   private void openMessages()
   {
      messenger.refresh();
   }

   private void setPresence(RosterPresence presence)
   {
      putValue(USER_PRESENCE_KEY, presence);
      updateIcon();
   }

   /**
    * Entry point used by the presence observer to store a new presence and redraw the icon.
    */
   public static void applyPresence(InstantMessagingAction action, RosterPresence presence)
   {
      action.setPresence(presence);
   }

   public static void refreshIcon(InstantMessagingAction action)
   {
      action.updateIcon();
   }

}
