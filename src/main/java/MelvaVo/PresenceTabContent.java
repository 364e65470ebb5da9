package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;

import com.syrobex.ivservice.protocol.intelevieweruserservice.MelvaVoUserServiceClient;
import com.syrobex.ivservice.protocol.intelevieweruserservice.models.UserLocation;
import com.syrobex.lib.preferences.PreferenceNodeManager;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * The chat's presence tab: where the user is working (session room and phone number). The
 * location is kept in the messaging preferences and recorded with the server's user service, when
 * set and again on every reconnection (apply).
 */
public class PresenceTabContent implements TabContent
{
    private static final String ROOM_KEY = "SessionRoom";
    private static final String PHONE_KEY = "SessionPhoneNumber";

    private final HelpItem serverInfo;
    private final PreferenceNodeManager preferences;
    private final JTextField roomField;
    private final JTextField phoneField;
    private final JButton setButton = new JButton("Set Location");
    private final JPanel panel = new JPanel(new GridBagLayout());

    public PresenceTabContent(HelpItem serverInfo, PreferenceNodeManager preferences)
    {
        this.serverInfo = serverInfo;
        this.preferences = preferences;
        // The fields start with the stored values, or empty when none is stored.
        roomField = new JTextField(preferences.get(ROOM_KEY, ""), 15);
        phoneField = new JTextField(preferences.get(PHONE_KEY, ""), 15);
        GridBagBuilder gb = new GridBagBuilder().setInsets(2, 2, 2, 2).setAnchor(GridBagConstraints.WEST);
        panel.add(new JLabel("Room:"), gb.setLocation(0, 0).getConstraints());
        panel.add(roomField, gb.setLocation(1, 0).getConstraints());
        panel.add(new JLabel("Phone:"), gb.setLocation(0, 1).getConstraints());
        panel.add(phoneField, gb.setLocation(1, 1).getConstraints());
        panel.add(setButton, gb.setLocation(1, 2).getConstraints());
        setButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The values are stored before apply runs, because apply reads them back from the
                // preferences, not from the fields.
                preferences.put(ROOM_KEY, roomField.getText(), null);
                preferences.put(PHONE_KEY, phoneField.getText(), null);
                // The button has no progress to show, so its callback does nothing.
                apply(new ProgressCallback() {});
            }
        });
    }

    public JPanel getPanel()
    {
        return panel;
    }

    public void setActive(boolean active)
    {
        // All three controls are enabled or disabled together.
        roomField.setEnabled(active);
        phoneField.setEnabled(active);
        setButton.setEnabled(active);
    }

    /**
     * Records the kept location with the user service; the callback hears the begin and the end.
     */
    public void apply(final ProgressCallback callback)
    {
        // onBegin runs on the caller's thread before the call is started.
        callback.onBegin();
        // The values are read now, before the background call, and are null for a key never set.
        final UserLocation location = new UserLocation(preferences.get(ROOM_KEY, null), preferences.get(PHONE_KEY, null));
        CallableUtilities.execute(new Callable()
        {
            public Object call() throws Exception
            {
                // The session is looked up when the call runs, so applying again after a
                // reconnection uses the newest session.
                String sessionId = WorkflowService.getInstance().getMostRecentSession().getSessionId();
                MelvaVoUserServiceClient.createUserService(serverInfo.getUrl(), serverInfo.getLabel(), sessionId)
                    .setUserLocation(serverInfo.getLabel(), location);
                return null;
            }
        }, new CallAdapter()
        {
            @Override
            public void handleException(Exception e)
            {
                // A failure is only logged; the stored location is kept and is sent again on the
                // next apply.
                Log.exception("Could not record the user location with the user service of " + serverInfo.getId(), e);
            }

            @Override
            public void handleFinally()
            {
                // Runs whether or not the call failed, so every onBegin is matched by an onEnd.
                callback.onEnd();
            }
        }, Invoker.EVENT_THREAD_INVOKER);
    }

    /**
     * The panel shows beside the contact list (getPanel); the chat's tabbed pane, handed over each
     * time the chat tab is selected, needs nothing more from it.
     */
    public void attachTo(JTabbedPane tp)
    {
    }
}
