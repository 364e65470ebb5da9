package com.syrobex.rwl.integration.Voice2Dox;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import Notification.Notifier;

import com.sun.net.httpserver.HttpServer;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.desktoputilities.workflow.ClosingMetadata;
import com.syrobex.lib.preferences.GenericKeyValuePreferenceNode;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dataservice.live.StandInWorklistLogin;
import com.syrobex.rwl.dictation.DictationSystemFactory;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemParameters;
import com.syrobex.rwl.dictation.DictationSystemManager;
import com.syrobex.rwl.dictation.DictationSystemPreferences;
import com.syrobex.rwl.localstate.DefaultLocalOrderStateTracker;
import com.syrobex.rwl.workflow.factories.MelvaVoWorklistFactory;
import com.syrobex.tools.lib.security.AESDecryption;

import imageserver.ImageServer;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Voice2Dox as the worklist starts it from the user's preferences (its exchange folder and port), logged in to
 * the image server's stand-in with the example site: it logs the user in through the exchange folder, the
 * password encrypted with the site's key, and answers Voice2Dox's order events on its port.
 */
class Voice2DoxDictationSystemTest {

    @TempDir
    File mData;
    @TempDir
    File mExchange;
    @TempDir
    File mHome;

    @Test
    void startsWithTheExampleSitesKey() throws Exception {
        Path example = new File("stubs/imageserver/data").toPath();
        for (String name : new String[] {"orders.yaml", "control/InteleWorklist.cfg"}) {
            // Creates the control folder before copying, because Files.copy does not create parent
            // folders.
            Files.createDirectories(mData.toPath().resolve(name).getParent());
            Files.copy(example.resolve(name), mData.toPath().resolve(name));
        }
        HttpServer server = ImageServer.start(mData, 0);
        int port;
        // The socket is opened on port 0 and closed at once, only to learn a free port number for
        // Voice2Dox.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        DictationSystemManager[] manager = new DictationSystemManager[1];
        // the transfer manager keeps the addendum sent below in the user's folder
        String home = System.getProperty("user.home");
        System.setProperty("user.home", mHome.getPath());
        try {
            SessionInfoProvider session = StandInWorklistLogin.session(new URL("http://localhost:" + server.getAddress().getPort() + "/"), "radiologist");
            WorklistDataService service = StandInWorklistLogin.login(session);
            PreferenceNodeInterface root = GenericKeyValuePreferenceNode.buildPreferenceNodeInterface(new HashMap());
            DictationSystemPreferences preferences = new DictationSystemPreferences(root, service.getSiteConfiguration(), false);
            preferences.saveCurrentDictationSystemSelection("Voice2Dox");
            preferences.saveVoice2DoxExchangePath(mExchange.getPath());
            preferences.saveVoice2DoxHostPort(port);
            // The same root node that holds the preferences is passed as the factory's preference
            // node.
            DictationSystemFactoryDictationSystemParameters parameters = new DictationSystemFactoryDictationSystemParameters(
                    service, null, Notifier.createNullNotifier(), null, new DefaultLocalOrderStateTracker(), null, root,
                    preferences, session.getSessionIdTracker(), null, null, null);
            // The manager is built and initialised on the event thread. A checked exception is
            // rethrown unchecked so invokeAndWait reports it.
            SwingUtilities.invokeAndWait(() -> {
                manager[0] = new DictationSystemManager(new DictationSystemFactory(parameters,
                        MelvaVoWorklistFactory.DICTATION_SYSTEM_BUILDERS), preferences, parameters);
                try {
                    manager[0].initializeFromPreferences();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });

            File message = new File(mExchange, "study.xml");
            // Polls up to 200 times, 50 ms apart (about 10 s), for the login message file to
            // appear.
            for (int i = 0; i < 200 && !message.exists(); i++) {
                Thread.sleep(50);
            }
            // Captures the password of the UserLogin event for user radiologist. Without DOTALL,
            // "." does not match line breaks, so the three tags must sit on one line.
            Matcher login = Pattern.compile("<Event>UserLogin</Event>.*<Login>radiologist</Login>.*<Password>(.+)</Password>")
                    .matcher(Files.readString(message.toPath()));
            assertEquals(true, login.find());
            // the key that Voice2Dox shares with the site decrypts the password
            assertEquals("radiologist", new String(new AESDecryption("example-site-key".getBytes(StandardCharsets.UTF_8))
                    .decryptFromBase64(login.group(1)), StandardCharsets.UTF_8));

            // Sends a discarded event for A1001, which this worklist never opened. It must be
            // answered with an error text.
            try (InputStream reply = new URL("http://127.0.0.1:" + port
                    + "/?status=discarded&accessionNumber=A1001&patientId=P1001&userName=radiologist").openStream()) {
                assertEquals("error: Order A1001 is not currently open in MelvaVo Worklist.",
                        new String(reply.readAllBytes(), StandardCharsets.UTF_8));
            }
            // Save, in the closing question of an open addendum, finishes the addendum, which holds no dictation lock
            assertDoesNotThrow(() -> SwingUtilities.invokeAndWait(() -> ((ClosingMetadata) ((Voice2DoxDictationSystem) manager[0].getCurrent())
                    .confirmClosingHook(new UniversalWorkflowItemId("A1006", "P1002"), true).get(0)).getCloseCommand().save()));
        } finally {
            // Closes only what was built. If initialisation failed, the manager may be null or
            // hold no current system.
            if (manager[0] != null && manager[0].getCurrent() != null) {
                manager[0].getCurrent().threadSafeCloseDictationSystem();
            }
            // Stopped after the dictation system is closed, then user.home is restored.
            server.stop(0);
            System.setProperty("user.home", home);
        }
    }
}
