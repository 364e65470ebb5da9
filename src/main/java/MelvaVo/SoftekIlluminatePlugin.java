/*
 * Plugs an external launch tool into the application frame. createCommand links a tool and a
 * session to each other and subscribes an order listener on the event bus that forwards order
 * selection changes to the session. createDefaultFrameExtender wraps that tool in a menu item.
 * configure copies launch URL and port settings into the plugin's preference node.
 */
package MelvaVo;

import com.syrobex.lib.preferences.PreferenceNodeManager;
import com.syrobex.worklist.integration.OrderId;

import java.util.Map;

public class SoftekIlluminatePlugin extends ApplicationFrameExtender {

  public static final String DISPLAY_NAME = "Softek Illuminate";

  public static final String NODE_NAME = "SoftekIlluminate";

  public static final String LAUNCH_URL_KEY = "LaunchUrl";

  public static final String PORT_KEY = "Port";

  public SoftekIlluminatePlugin() {
    super(NODE_NAME);
  }

  public HelpController createCommand(ProtocolRepository eventBus) {
    // The tool's preferences are looked up at the plugin's launch path, the same path configure
    // writes to.
    PreferenceNodeManager preferenceNode = eventBus.getPreferenceNodeManager(getLaunchPath());
    IlluminateTool tool = new IlluminateTool(eventBus, preferenceNode);
    IlluminateSession session = new IlluminateSession(tool);
    tool.setSession(session);
    OrderEventListener listener = createOrderListener(session);
    tool.setListener(listener);
    // The listener is stored on the tool and also registered for OneViewEvent, so selection events
    // reach the session through both routes.
    eventBus.addListener(OneViewEvent.class, listener);
    return tool;
  }

  private OrderEventListener createOrderListener(final IlluminateSession session) {
    return new OrderEventListener() {
      public void onSelected(OrderId orderId) {
        session.orderSelected(orderId);
      }

      public void onDeselected(OrderId orderId) {
        session.orderDeselected(orderId);
      }
    };
  }

  public HelpView createDefaultFrameExtender(VersionedConfiguration module, Viewer context) {
    // The module is cast to IlluminateTool, so it must be the object createCommand returned.
    return new SoftekIlluminateMenuItem(context, (IlluminateTool)module);
  }

  public String getDisplayName() {
    return DISPLAY_NAME;
  }

  public void configure(PreferencesNode root, Map configuration) {
    super.configure(root, configuration);
    PreferencesNode node = root.node(getLaunchPath());
    // Source keys are the application name, a hyphen and the key; for an application named "X" the
    // URL is read from "X-LaunchUrl" and written under "LaunchUrl".
    putIfPresent(node, LAUNCH_URL_KEY, configuration.get(getApplicationName() + "-" + LAUNCH_URL_KEY));
    putIfPresent(node, PORT_KEY, configuration.get(getApplicationName() + "-" + PORT_KEY));
  }
}
