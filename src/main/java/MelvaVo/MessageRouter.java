package MelvaVo;

import com.google.common.base.Predicate;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.XHTMLManager;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.xmlpull.v1.XmlPullParser;

/**
 * Provides static access to various routing and handling functions for the viewer IM messages
 */
public class MessageRouter {
    /**
     * Shared timestamp for live messages: never delayed, and each getTimestamp call returns a new
     * Date for the current time, so two calls can differ.
     */
    public final static MessageTimestamp timeSource = new MessageTimestamp() {
        public boolean isDelayed() {
            return false;
        }

        public Date getTimestamp() {
            return new Date();
        }
    };

    /**
     * Eager singleton. The constructor fills both handler maps, so they are complete before
     * getInstance can return the instance.
     */
    private static final MessageRouter instance = new MessageRouter();

    /**
     * Get the singleton message router to use.
     * 
     * @return The singleton to use.
     */
    public static MessageRouter getInstance() {
        return instance;
    }

    /**
     * Register all of the various extensions that may appear within IM messages to the standard smack/jivesoftware extension manager so they
     * can be parsed and made use of wherever we receive IM messages.
     */
    public static void registerExtensionProviders() {

        // Parses the urn:xmpp:delay element into DelayInformation. The stamp and from attributes
        // are read first because XmlPullParser only exposes attributes while it sits on the start
        // tag. nextText then consumes the element text and leaves the parser on the closing tag. A
        // missing or malformed stamp makes parse throw.
        ProviderManager.getInstance().addExtensionProvider("delay", "urn:xmpp:delay", new PacketExtensionProvider() {
            /*
             * (non-Javadoc)
             * @see
             * org.jivesoftware.smack.provider.PacketExtensionProvider#parseExtension(org.xmlpull.v1.XmlPullParser)
             */
            public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
                Date stamp = null;

                // <delay xmlns='urn:xmpp:delay' from='host.example' stamp='2002-09-10T23:08:25Z'>Offline Storage</delay>

                // guard the shared date format
                synchronized (XmppDelayUtils.getDateFormat()) {
                    stamp = XmppDelayUtils.getDateFormat().parse(parser.getAttributeValue("", "stamp"));
                }

                DelayInformation ext = new DelayInformation(stamp);
                ext.setFrom(parser.getAttributeValue("", "from"));
                ext.setReason(parser.nextText());
                return ext;
            }
        });

        // The element name and namespace must match the feature advertised in connectionCreated
        // below.
        ProviderManager.getInstance().addExtensionProvider("phoneRequestAction", "com.syrobex.viewer.im.extensions.phoneRequestAction",
                new PacketExtensionProvider() {
                    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
                        // TODO: actually parse the information in the phone number request extension.
                        return new PhoneRequestExtension();
                    }
                });

        // The same element name is registered under two namespaces with the same provider, so
        // orders in either form are parsed.
        ProviderManager
                .getInstance()
                .addExtensionProvider("orderContainer", "com.syrobex.viewer.im.extensions.orderContainer2", new OrderContainerProvider());
        ProviderManager.getInstance().addExtensionProvider("orderContainer", "com.syrobex.viewer.im.extensions.orderContainer",
                new OrderContainerProvider());

        // register all custom features with the service discovery manager
        XMPPConnection.addConnectionCreationListener(new ConnectionCreationListener() {
            public void connectionCreated(XMPPConnection xmppConnection) {
                ServiceDiscoveryManager.getInstanceFor(xmppConnection).addFeature("com.syrobex.viewer.im.extensions.phoneRequestAction");
                ServiceDiscoveryManager.getInstanceFor(xmppConnection).addFeature("com.syrobex.viewer.im.extensions.orderContainer2");
                ServiceDiscoveryManager.getInstanceFor(xmppConnection).addFeature("com.syrobex.viewer.im.extensions.orderContainer");
            }
        });
    }

    /**
     * Keys are Predicate instances and values are MessageHandler instances. HashMap iteration
     * order is unspecified, so matching handlers run in no fixed order. The anonymous predicates
     * keep identity equality, so every put adds a new entry.
     */
    private final Map inboundHandlers = Maps.newHashMap();
    private final Map outboundHandlers = Maps.newHashMap();

    /**
     * Private so that the shared instance from getInstance is the only router.
     */
    private MessageRouter() {

        registerInboundHandlers();
        registerOutboundHandlers();
    }

    /**
     * Directs the specified message to the various registered outbound handlers that may be capable of processing or handling it in some way.
     * 
     * @param message Message to direct to the outbound handlers
     * @param dispatcher Instance to dispatch any visual information and action panels to.
     * @param timestamp Provides access to the timestamp of the message
     * @return Boolean value indicating whether any message handler has actually processed the message or not.
     */
    public boolean dispatchOutbound(Message message, ChatMessageDispatcher dispatcher, MessageTimestamp timestamp) {
        return dispatchToHandlers(outboundHandlers, message, dispatcher, timestamp);
    }

    /**
     * Directs the specified message to the various registered inbound handlers that may be capable of processing or handling it in some way.
     * 
     * @param message Message to direct to the inbound handlers
     * @param dispatcher Instance to dispatch any visual information and action panels to.
     * @param timestamp Provides access to the timestamp of the message
     * @return Boolean value indicating whether any message handler has actually processed the message or not.
     */
    public boolean dispatchInbound(Message message, ChatMessageDispatcher dispatcher, MessageTimestamp timestamp) {
        return dispatchToHandlers(inboundHandlers, message, dispatcher, timestamp);
    }

    /**
     * Runs every handler whose predicate accepts the message, not just the first one. Returns true
     * if at least one matched and false for an empty map. An exception from a handler propagates
     * and skips the handlers not yet run.
     */
    private static boolean dispatchToHandlers(Map handlers, Message message, ChatMessageDispatcher dispatcher, MessageTimestamp timestamp) {
        boolean handled = false;
        for (Iterator i = handlers.entrySet().iterator(); i.hasNext();) {
            Map.Entry next = (Map.Entry) i.next();
            Predicate nextPredicate = (Predicate) next.getKey();
            if (nextPredicate.apply(message)) {
                MessageHandler nextHandler = (MessageHandler) next.getValue();
                nextHandler.handle(message, dispatcher, timestamp);
                handled = true;
            }
        }
        return handled;
    }

    private void registerOutboundHandlers() {
        addPhoneRequestHandler(outboundHandlers, MessageDirection.Outbound);
        addOrderMessageHandler(outboundHandlers, MessageDirection.Outbound);
        // Registered for outbound only. Chat-state-only messages then count as handled without
        // showing anything.
        addSystemMessageHandler(outboundHandlers);
    }

    private void registerInboundHandlers() {
        addPhoneRequestHandler(inboundHandlers, MessageDirection.Inbound);
        addOrderMessageHandler(inboundHandlers, MessageDirection.Inbound);
        // XHTML handling is inbound only.
        addXhtmlMessageHandler(inboundHandlers);
    }

    /**
     * Handles all system level messages (non user generated)
     * 
     * @param handlers Map of handlers to register for system messages
     */
    private static void addSystemMessageHandler(Map handlers) {
        handlers.put(new Predicate() {
            public boolean matches(Message o) {
                return ChatStateMessages.isChatStateOnly(o);
            }

            // apply casts its argument, so anything other than a Message throws
            // ClassCastException.
            public boolean apply(Object o) {
                return this.matches((Message) o);
            }
        }, new MessageHandler() {
            // Deliberately empty: matching alone makes dispatch report the message as handled.
            public void handle(Message message, ChatMessageDispatcher dispatcher, MessageTimestamp timestamp) {
                ;
            }
        });
    }

    private static void addXhtmlMessageHandler(Map handlers) {
        handlers.put(new Predicate() {
            public boolean matches(Message o) {
                return XHTMLManager.isXHTMLMessage(o);
            }

            public boolean apply(Object o) {
                return this.matches((Message) o);
            }
        }, new MessageHandler() {
            public void handle(Message message, ChatMessageDispatcher dispatcher, MessageTimestamp timestamp) {
                // Only the first XHTML body is shown and any further bodies are ignored. A message
                // with no bodies makes next() throw NoSuchElementException.
                Iterator traverse = XHTMLManager.getBodies(message);

                dispatcher.addHistoricalInboundMessage((String) traverse.next(), timestamp.getTimestamp());
            }
        });
    }

    /**
     * direction is captured so one helper can serve both the inbound and outbound maps.
     */
    private static void addOrderMessageHandler(Map handlers, final MessageDirection direction) {
        handlers.put(new Predicate() {
            public boolean matches(Message o) {
                return OrderExtensions.isOrderMessage(o);
            }

            public boolean apply(Object o) {
                return matches((Message) o);
            }
        }, new MessageHandler() {
            public void handle(Message message, ChatMessageDispatcher dispatcher, MessageTimestamp timestamp) {
                // parse orders and add to the chat window
                dispatcher.addViewOrderActions(direction, OrderExtensions.extractOrders(message), timestamp.getTimestamp());
            }
        });
    }

    private static void addPhoneRequestHandler(Map handlers, final MessageDirection direction) {
        handlers.put(new Predicate() {
            public boolean matches(Message o) {
                return PhoneRequestExtension.hasPhoneRequest(o);
            }

            public boolean apply(Object o) {
                return matches((Message) o);
            }
        }, new MessageHandler() {
            // The message content is not read; only the direction and timestamp reach the
            // dispatcher.
            public void handle(Message unused, ChatMessageDispatcher dispatcher, MessageTimestamp timestamp) {
                // add the action panel if it doesn't exist.
                dispatcher.addPhoneNumberRequest(direction, timestamp.getTimestamp());
            }
        });
    }
}
