/*
 * Wraps a ChatButtonPanel and relays its two button callbacks to registered NavigationListeners: a
 * start-chat press reaches each listener's onItemAdded, and a send-broadcast press reaches each
 * listener's onRefresh. setActive and setHighlighted pass their flags straight to the view.
 * updateBroadcastState shows the menu only when the user holds the broadcast privilege and the
 * roster feature is enabled. Listeners live in a raw list and are notified over a snapshot.
 */
package MelvaVo;

import com.google.common.collect.Lists;
import com.syrobex.datamodels.user.PrivilegeSet;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class BroadcastMessagePanel {
  private final ChatButtonPanel view;
  /**
   * Raw list with no duplicate check, so a listener added twice is notified twice; remove drops
   * one occurrence.
   */
  private final List listeners = Lists.newArrayList();

  private final NameSource privileges;

  public BroadcastMessagePanel(NameSource privileges) {
    this.privileges = privileges;
    // The view's callback object is created here and refers back to this panel through the static
    // onShown and onHidden helpers.
    this.view = new ChatButtonPanel(createListener());
  }

  public JComponent getComponent() {
    return view;
  }

  public void addListener(NavigationListener listener) {
    listeners.add(listener);
  }

  public void removeListener(NavigationListener listener) {
    listeners.remove(listener);
  }

  public void setActive(boolean active) {
    view.setStartChatEnabled(active);
  }

  public void setHighlighted(boolean highlighted) {
    view.setActionsEnabled(highlighted);
  }

  public void updateBroadcastState(FeatureLookup featureLookup) {
    boolean enableButton = hasBroadcastPrivilege(featureLookup);
    // False hides the menu instead of disabling it.
    view.setMenuVisible(enableButton);
  }

  private boolean hasBroadcastPrivilege(FeatureLookup featureLookup) {
    // Short-circuits, so featureLookup is not queried when the privilege is missing.
    return privileges.grants(PrivilegeSet.BROADCASTING_MESSAGES) &&
        featureLookup.isFeatureEnabled(RosterFeature.SYROBEX_BROADCAST_MESSAGE_FEATURE);
  }

  private void fireShown() {
    // A copy is iterated so listeners can add or remove listeners while being notified. fireShown
    // calls onItemAdded and fireHidden calls onRefresh.
    for (NavigationListener listener : (ArrayList<NavigationListener>) Lists.newArrayList(listeners)) {
      listener.onItemAdded();
    }
  }

  private void fireHidden() {
    // Iterates a snapshot, as fireShown does.
    for (NavigationListener listener : (ArrayList<NavigationListener>) Lists.newArrayList(listeners)) {
      listener.onRefresh();
    }
  }

  private ChatListener createListener() {
    return new ChatListener() {
      @Override
      public void startChat() {
        // A start-chat press ends in fireShown, and a send-broadcast press ends in fireHidden.
        onShown(BroadcastMessagePanel.this);
      }

      @Override
      public void sendBroadcast() {
        onHidden(BroadcastMessagePanel.this);
      }
    };
  }
  
    public static void onShown(BroadcastMessagePanel panel) {
        panel.fireShown();
    }
    
    public static void onHidden(BroadcastMessagePanel panel) {
        panel.fireHidden();
    }
}
