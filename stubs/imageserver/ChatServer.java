/*
 * Part of the image server's stand-in: the site's chat server, an Apache Vysper XMPP server under
 * the domain that the data folder's control file names (xmppDomain in [MelvaVo], else in
 * [CLINICAL_VIEWER_SITE_PREFERENCES], lowercased, as the viewer reads it). Its accounts are the
 * users of users.properties with the instant_messaging privilege; each has the others on the roster,
 * so that the logged-in users see each other's presence. The viewer reaches it through the image
 * server's HTTPS front (ChatTunnel, port 443 of the host) and logs in with the session id that the
 * image server gave it (ChatLoginFilter). Beyond Vysper's own, it answers presence probes from the
 * full addresses (ChatPresenceHandler), keeps a message to a user who is not logged in until the
 * user's next login (Vysper's offline storage), stamped with the time it came (jabber:x:delay),
 * handles and delivers the stanzas in the order they came, and serves the viewer's broadcast
 * messages (ChatBroadcast) and contact details (ChatContactDetails). One chat server runs in a JVM:
 * a later start replaces it.
 */
package imageserver;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.controlfile.ControlFileException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyStore;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.delivery.StanzaRelayBroker;
import org.apache.vysper.xmpp.delivery.inbound.DeliveringExternalInboundStanzaRelay;
import org.apache.vysper.xmpp.delivery.inbound.DeliveringInternalInboundStanzaRelay;
import org.apache.vysper.xmpp.modules.core.base.BaseStreamStanzaDictionary;
import org.apache.vysper.xmpp.modules.core.bind.BindResourceDictionary;
import org.apache.vysper.xmpp.modules.core.compatibility.jabber_iq_auth.JabberIQAuthDictionary;
import org.apache.vysper.xmpp.modules.core.sasl.SASLStanzaDictionary;
import org.apache.vysper.xmpp.modules.core.session.SessionStanzaDictionary;
import org.apache.vysper.xmpp.modules.core.starttls.StartTLSStanzaDictionary;
import org.apache.vysper.xmpp.modules.extension.xep0160_offline_storage.MemoryOfflineStorageProvider;
import org.apache.vysper.xmpp.modules.roster.AskSubscriptionType;
import org.apache.vysper.xmpp.modules.roster.RosterException;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.RosterModule;
import org.apache.vysper.xmpp.modules.roster.SubscriptionType;
import org.apache.vysper.xmpp.modules.roster.persistence.RosterManager;
import org.apache.vysper.xmpp.modules.servicediscovery.ServiceDiscoveryModule;
import org.apache.vysper.xmpp.protocol.ProtocolWorker;
import org.apache.vysper.xmpp.protocol.QueuedStanzaProcessor;
import org.apache.vysper.xmpp.protocol.StanzaHandler;
import org.apache.vysper.xmpp.protocol.StanzaProcessor;
import org.apache.vysper.xmpp.server.DefaultServerRuntimeContext;
import org.apache.vysper.xmpp.server.ServerFeatures;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.slf4j.LoggerFactory;

public final class ChatServer
{
	private static final String PRIVILEGE = "instant_messaging";
	private static final String PASSWORD = "imageserver";
	private static ChatServer running;

	private final ChatEndpoint endpoint;
	private final ChatContactDetails details;
	private final ChatTunnel tunnel;
	private final KeyStore trusted;
	private final File trustStore;

	private ChatServer(String domain, Users users, String host) throws Exception
	{
		// Vysper and MINA log each stanza at DEBUG, logback's default
		for (String library : new String[] {"org.apache.vysper", "org.apache.mina"}) {
			((Logger) LoggerFactory.getLogger(library)).setLevel(Level.INFO);
		}
		MemoryStorageProviderRegistry storage = new MemoryStorageProviderRegistry();
		storage.add(new MemoryOfflineStorageProvider() {
			@Override
			protected void storeStanza(Stanza stanza)
			{
				// XEP-0091's delay, which the viewer reads for the time sent
				super.storeStanza(StanzaBuilder.createClone(stanza, true, null).startInnerElement("x", "jabber:x:delay")
					.addAttribute("from", domain).addAttribute("stamp", DateTimeFormatter.ofPattern("yyyyMMdd'T'HH:mm:ss")
					.withZone(ZoneOffset.UTC).format(Instant.now())).addText("Offline Storage").endInnerElement().build());
			}
		});
		AccountManagement accounts = (AccountManagement) storage.retrieve(AccountManagement.class);
		RosterManager rosters = (RosterManager) storage.retrieve(RosterManager.class);
		List<String> names = users.withPrivilege(PRIVILEGE);
		for (String name : names) {
			// no SASL mechanism is offered: the users log in with their session's id
			accounts.addUser(new EntityImpl(name, domain, null), UUID.randomUUID().toString());
			for (String contact : names) {
				if (!contact.equals(name)) {
					rosters.addContact(new EntityImpl(name, domain, null), new RosterItem(new EntityImpl(contact, domain, null),
						users.get(contact, "firstName") + " " + users.get(contact, "lastName"), SubscriptionType.BOTH, AskSubscriptionType.NOT_SET));
				}
			}
		}
		KeyStore keys = ChatTunnel.createKeys(host, PASSWORD);
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, PASSWORD.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		// The certificate, for the viewer's trust store (javax.net.ssl.trustStore)
		trusted = KeyStore.getInstance("PKCS12");
		trusted.load(null, null);
		trusted.setCertificateEntry(host, keys.getCertificate(ChatTunnel.ALIAS));
		trustStore = File.createTempFile("imageserver-chat-", ".p12");
		trustStore.deleteOnExit();
		try (OutputStream out = new FileOutputStream(trustStore)) {
			trusted.store(out, PASSWORD.toCharArray());
		}
		// What Vysper's XMPPServer starts, with ChatResources for its resources and no TLS or SASL
		// mechanism of its own
		Entity server = new EntityImpl(null, domain, null);
		ChatResources resources = new ChatResources();
		// Vysper's pools of threads handle the stanzas that come, and deliver them (the stored ones
		// at a login among them), in any order: one thread each keeps the order
		QueuedStanzaProcessor processor = new QueuedStanzaProcessor(new ProtocolWorker()) {
			{
				executor = Executors.newSingleThreadExecutor();
			}
		};
		DeliveringInternalInboundStanzaRelay internal = new DeliveringInternalInboundStanzaRelay(server, resources, storage) {
			{
				executor = Executors.newSingleThreadExecutor();
			}
		};
		DeliveringExternalInboundStanzaRelay external = new DeliveringExternalInboundStanzaRelay();
		StanzaRelayBroker relay = new StanzaRelayBroker();
		relay.setInternalRelay(internal);
		relay.setExternalRelay(external);
		ChatPresenceHandler presence = new ChatPresenceHandler();
		DefaultServerRuntimeContext context = new DefaultServerRuntimeContext(server, relay, new ServerFeatures(), Arrays.asList(
			new BaseStreamStanzaDictionary(), new StartTLSStanzaDictionary(), new SASLStanzaDictionary(), new BindResourceDictionary(),
			new SessionStanzaDictionary(), new JabberIQAuthDictionary()), resources) {
			@Override
			public StanzaHandler getHandler(Stanza stanza)
			{
				return presence.verify(stanza) ? presence : super.getHandler(stanza);
			}

			@Override
			public StanzaProcessor getStanzaProcessor()
			{
				return processor;
			}
		};
		context.setStorageProviderRegistry(storage);
		context.addModule(new ServiceDiscoveryModule());
		context.addModule(new RosterModule());
		context.addModule(new ChatBroadcast(users, names));
		details = new ChatContactDetails(users);
		context.addModule(details);
		relay.setServerRuntimeContext(context);
		internal.setServerRuntimeContext(context);
		external.setServerRuntimeContext(context);
		endpoint = new ChatEndpoint(users, resources);
		endpoint.setServerRuntimeContext(context);
		endpoint.start();
		try {
			tunnel = new ChatTunnel(host, tls, endpoint.getPort());
		} catch (IOException e) {
			endpoint.stop();
			throw e;
		}
	}

	/**
	 * Starts the chat server of the data folder on the host when its control file names the chat
	 * domain; a chat server that can't start (port 443 taken) leaves the image server without one.
	 */
	static synchronized void start(File dataFolder, Users users, String host)
	{
		stop();
		try {
			String domain = domain(new File(dataFolder, "control/MelvaVo.cfg"));
			if (domain != null) {
				running = new ChatServer(domain, users, host);
				System.out.println("Chat server for " + domain + " through https://" + host + ":" + ChatTunnel.HTTPS_PORT
					+ "/; start the viewer with -Djavax.net.ssl.trustStore=" + running.trustStore
					+ " -Djavax.net.ssl.trustStorePassword=" + PASSWORD);
			}
		} catch (Exception e) {
			System.err.println("No chat server: " + e);
		}
	}

	/** Stops the chat server that runs, if any. */
	public static synchronized void stop()
	{
		if (running != null) {
			running.tunnel.close();
			running.endpoint.stop();
			running.trustStore.delete();
			running = null;
		}
	}

	/** Sends the location that the user recorded to the user's contacts on the running chat server, if any. */
	static synchronized void locationChanged(String name)
	{
		if (running != null) {
			try {
				running.details.locationChanged(name);
			} catch (RosterException e) {
				System.err.println("No roster of " + name + ": " + e);
			}
		}
	}

	/** A trust store with the certificate of the running chat server's HTTPS front, or null. */
	public static synchronized KeyStore trustStore()
	{
		return running == null ? null : running.trusted;
	}

	private static String domain(File controlFile) throws ControlFileException
	{
		if (!controlFile.isFile()) {
			return null;
		}
		ControlFile control = new ControlFile(controlFile.getPath());
		control.Read();
		String domain = control.GetValue("MelvaVo", "xmppDomain");
		if (domain == null) {
			domain = control.GetValue("CLINICAL_VIEWER_SITE_PREFERENCES", "xmppDomain");
		}
		return domain == null || domain.trim().isEmpty() ? null : domain.trim().toLowerCase();
	}
}
