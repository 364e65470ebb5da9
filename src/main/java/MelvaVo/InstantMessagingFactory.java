/*
 * Builds the chat panel controller from services, preferences and control-file values held by a
 * ProtocolRepository, wrapping them in anonymous adapters. createInstantMessaging is the entry
 * point and reads the XMPP domain and the presence tab once. The user, viewer, worklist, help and
 * label adapters query the repository again on each call, so they follow the current user, server
 * and workflow frame. Control-file problems are logged and replaced by fallbacks, a placeholder
 * domain or an empty presence tab, so construction still completes.
 */
package MelvaVo;

import GuiUtilities.Util.MissingPreferenceException;

import StringUtilities.StringCheck;
import StringUtilities.StringEscape;

import UserXml.XmlUser;

import com.syrobex.datamodels.user.Privilege;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.controlfile.ControlFileException;
import com.syrobex.lib.dicomtools.DicomTagFormatterUtilities;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.preferences.PreferenceNodeManager;
import com.syrobex.worklist.integration.OrderId;
import com.syrobex.worklist.workflow.WorklistLoadType;

import java.net.URL;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Factory for assembling instances of {@link ChatPanelController}.
 */
public class InstantMessagingFactory {

    /**
     * Control-file section read first for both keys, and the prefix of the generated chat resource
     * name.
     */
    private static final String APP_NAME                        = "MelvaVo";
        
    private static final String XMPP_DOMAIN_KEY                 = "xmppDomain";

    private static final String USER_SERVICE_KEY                = "melvaVoUserServiceAvailable";
            
            
    /**
     * Listeners and notification preferences come from the InstantMessagingModule service. The
     * domain is resolved only here, so a later control-file change is not seen by an existing
     * controller.
     */
    public static ChatPanelController createInstantMessaging(ProtocolRepository bus)
    {            
        final InstantMessagingModule imsession=bus.getService(InstantMessagingModule.class);
        CallbackRegistry callbackRegistry =imsession.getListeners();
        final DisplayLabels displayLabels =
            createAccountInfo(getXmppDomain(bus),bus);
        TabContent presenceTabContent = 
            createPresenceSource(bus, 
                getInstantMessagingPreferences(bus));
        NotificationPreferences prefs=imsession.getSession();
        return
            new ChatPanelController(callbackRegistry,
            displayLabels, 
            createUserInfoProvider(bus), 
            createPatientInfoProvider(bus), 
            createWorklistOpener(bus), 
            presenceTabContent,
            prefs);    
    }
    
    /**
     * Preference node handed on to the presence tab.
     */
    private static PreferenceNodeManager getInstantMessagingPreferences(ProtocolRepository bus) {
        return bus.getPreferenceNodeManager("/InstantMessaging");
    }

    /**
     * Adapter for the logged-in user. Each call rebuilds the description from the current XmlUser,
     * and privilege checks are delegated to the repository.
     */
    private static NameSource createUserInfoProvider(final ProtocolRepository bus) {
        return new NameSource() {
            @Override
            public String getDescription() {
                return getUserFullName(bus.getUser());
            }

            @Override
            public String getName() {
                return bus.getUsername();
            }

            @Override
            public boolean grants(Privilege privilege) {
                return bus.hasPrivilege(privilege);
            }
        };
    }

    /**
     * Joins the names with one space, e.g. "First" and "Last" give "First Last".
     */
    private static String formatFullName(XmlUser user) {
        return user.getFirstName() + " " + user.getLastName();
    }

    /**
     * On each handle call, reloads the worklist item for the selected order's type, account number
     * and order id, with load type UNKNOWN_INTENTION.
     */
    private static SelectionHandler createWorklistOpener(final ProtocolRepository bus) {
        return new SelectionHandler() {
            @Override
            public void handle(ViewOrder order) {
                WorklistLoader.reloadItem(order.getOrderType(), order
                        .getAccountNumber(), bus, order.getOrderId(),
                        WorklistLoadType.UNKNOWN_INTENTION);
            }
        };
    }

    /**
     * @return An instance of {@link ViewerInfo} that connects to the
     *         current studies workflow item
     */
    private static ViewerInfo createPatientInfoProvider(final ProtocolRepository bus) {
        // Every getter goes through the current frame's load manager, so the values track whatever
        // workflow item is loaded at call time rather than at construction.
        return new ViewerInfo() {
            private OrderId getOrder() {
                return OrderIdFactory.toOrderId(getWorkflowItemId());
            }

            private UniversalWorkflowItemId getWorkflowItemId() {
                return bus.getWorkflowRecord().getCurrentFrame().getLoadManager()
                        .getWorkflowItemId();
            }

            @Override
            public String getTitle() {
                return getOrder().getAccessionNumber();
            }

            @Override
            public String getSubtitle() {
                return getOrder().getPatientId();
            }

            @Override
            public String getKey() {
                String name = bus.getWorkflowRecord().getCurrentFrame().getLoadManager()
                        .getPatientName();
                // Blank or null names are returned exactly as read; only non-blank names go
                // through the DICOM patient-name formatter.
                if (!StringCheck.isStringBlank(name))
                    name = DicomTagFormatterUtilities.formatPatientName(name);
                return name;
            }

            @Override
            public boolean isVisible() {
                // Visible only while the current workflow item id maps to a relevant order.
                return OrderIdFactory.hasRelevantOrder(getWorkflowItemId());
            }

            @Override
            public String getLabel() {
            	return bus.getServerName();
            }

        };
    }


    /**
     * Returns the configured domain in lower case. Any exception is caught, including the
     * MissingPreferenceException thrown here for a blank value. It is logged, and the placeholder
     * string is returned instead.
     */
    private static String getXmppDomain(final ProtocolRepository bus) {
        try {
            String domainSection = APP_NAME;
            // Without xmppDomain in the MelvaVo section, the CLINICAL_VIEWER_SITE_PREFERENCES
            // section is read instead.
            if (!ProtocolRepository.hasKey(bus.getControlFile(), XMPP_DOMAIN_KEY)) {
                domainSection = "CLINICAL_VIEWER_SITE_PREFERENCES";
            }
            String xmppDomain = bus.getControlFile().GetValue(domainSection, XMPP_DOMAIN_KEY);
            if (StringCheck.isStringBlank(xmppDomain)) {
                throw new MissingPreferenceException(
                        "\"" + XMPP_DOMAIN_KEY + "\" key is missing from "
                        + APP_NAME + ".cfg section \"" + domainSection + "\". "
                        + "This key is required to define the domain name "
                        + "of the Tigase chat server.");
            }
            return xmppDomain.toLowerCase();
        } catch (Exception controlFileException) {
            DebugManager.getDefault().printException("Missing ["+XMPP_DOMAIN_KEY+"] key in preferences: chat won't work", controlFileException);
        }
        return "MISSING_XMPP_DOMAIN";
    }


    /**
     * Initializes the presence provider if the melvaVoUserServiceAvailable
     * control file setting is true, otherwise returns {@link TabContent#EMPTY}.
     */
    private static TabContent createPresenceSource(ProtocolRepository bus, PreferenceNodeManager messagingPrefs) {
        // The server info adapter is built even when the tab ends up empty.
        final boolean userServiceSupported = isUserServiceAvailable(bus.getControlFile());
        final HelpItem serverInfo = createServerInfo(bus);
        return userServiceSupported ?
                new PresenceTabContent(serverInfo, messagingPrefs) : TabContent.EMPTY;
    }

    /**
     * A missing key gives false without a warning. A present value that makes requireBoolean or
     * getBoolean throw ControlFileException logs a warning and also gives false.
     */
    private static boolean isUserServiceAvailable(ControlFile controlFile) {
        if (null == controlFile.GetValue(APP_NAME, USER_SERVICE_KEY)) {
            return false;
        }
        try {
            controlFile.requireBoolean(APP_NAME, USER_SERVICE_KEY);
            return controlFile.getBoolean(APP_NAME, USER_SERVICE_KEY);
        } catch (ControlFileException ex) {
            DebugManager.getDefault().printWarning("Failed to determine if " + APP_NAME
                    + "UserService is available, assuming unavailable: " + ex.toString());
            return false;
        }
    }

    /**
     * Adapter exposing the user name, server name and server URL, read from the repository on each
     * call.
     */
    private static HelpItem createServerInfo(final ProtocolRepository bus) {
        return new HelpItem() {
            @Override
            public String getLabel() {
                return bus.getUsername();
            }

            @Override
            public String getId() {
                return bus.getServerName();
            }

            @Override
            public URL getUrl() {
                return bus.getServerUrl();
            }
        };
    }

    /**
     * Labels for the chat account: session id, server host, the user name escaped by
     * escapeJabberIdNode, the domain fixed at construction, and a resource name fixed per
     * instance.
     */
    private static DisplayLabels createAccountInfo(final String xmppDomain, final ProtocolRepository bus) {
        return new DisplayLabels() {

            /* Generated once, so every call returns the same resource name. */
            private final String resourceName =
                    APP_NAME + "." + StringUtils.randomString(8);

            @Override
            public String getShortName() {
                return bus.getSessionId();
            }

            @Override
            public String getDescription() {
                // Only the host part of the server URL is returned; scheme, port and path are
                // dropped.
                return bus.getServerUrl().getHost();
            }

            @Override
            public String getTooltip() {
                return StringEscape.escapeJabberIdNode(bus.getUsername());
            }

            @Override
            public String getDisplayName() {
                return xmppDomain;
            }

            @Override
            public String getLabel() {
                return resourceName;
            }
        };
    }

    public static String getUserFullName(XmlUser user) {
        return formatFullName(user);
    }
}
