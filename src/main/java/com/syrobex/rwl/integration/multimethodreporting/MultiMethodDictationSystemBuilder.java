/*
 * Assembles the multi-method reporting dictation system in a fixed order: reserve a loopback port,
 * build the communicator from user, site and preference values, wrap it in
 * MultiMethodDictationSystem, then run init before returning. The speech server URL comes from a
 * JVM system property, with a fallback when it is not set. A MultiMethodInitializationException
 * and any IOException both leave as DictationSystemFactoryDictationSystemInitializationException,
 * and only the IOException case adds a "Could not start" prefix.
 */
package com.syrobex.rwl.integration.multimethodreporting;

import com.syrobex.audio.gainprovider.GainProviders;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dictation.AbstractDictationSystemBuilder;
import com.syrobex.rwl.dictation.DictationSystem;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemEnum;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemInitializationException;
import com.syrobex.rwl.dictation.DictationSystemFactoryDictationSystemParameters;
import com.syrobex.rwl.dictation.DictationSystemPreferenceParameters;
import com.syrobex.rwl.integration.multimethodreporting.communicator.DefaultMultiMethodCommunicator;
import com.syrobex.rwl.integration.multimethodreporting.exception.MultiMethodInitializationException;
import com.syrobex.rwl.util.SiteConfiguration;
import com.syrobex.worklist.integration.WorklistDataServiceUser;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.URL;

/**
 * Builds the multi-method reporting system: a communicator for the external reporting application
 * (on a free port of this machine, with the user's and the site's speech recognition settings),
 * started through the system's init.
 */
public class MultiMethodDictationSystemBuilder extends AbstractDictationSystemBuilder {

    /**
     * The speech recognition server; the worklist's configuration names none, so it is a setting
     * of this machine.
     */
    public static final String SERVICE_URL_PROPERTY = "mmodal.serviceUrl";

    public MultiMethodDictationSystemBuilder() {
        super(DictationSystemFactoryDictationSystemEnum.MULTI_METHOD);
    }

    @Override
    public DictationSystem buildDictationSystem(DictationSystemFactoryDictationSystemParameters parameters,
            DictationSystemPreferenceParameters preferenceParameters)
            throws DictationSystemFactoryDictationSystemInitializationException {
        WorklistDataService service = parameters.getService();
        SiteConfiguration site = service.getSiteConfiguration();
        WorklistDataServiceUser user = service.getUser();
        // Port reservation, construction and init share one try, so a failure at any step returns
        // no system.
        try {
            DefaultMultiMethodCommunicator communicator = new DefaultMultiMethodCommunicator(findFreePort(),
                    new URL(System.getProperty(SERVICE_URL_PROPERTY, "http://localhost/")),
                    preferenceParameters.getMultiMethodBeepBeforeRecording(),
                    preferenceParameters.getMultiMethodBeepOnRecognizedVoiceCommands(),
                    preferenceParameters.getMultiMethodAllowClickToRecord(),
                    GainProviders.createGainProvider(site).getGain(), user.getUsername(), null,
                    site.getMModalDepartment(), site.getMModalDomain(), service.getPacsIdentifier(),
                    user.getPassword(), preferenceParameters.getMultiMethodSpeechMikeMapping(),
                    parameters.getUserPreferenceParent(), MultiMethodDictationSystem.MMR_ALLOW_CLICK_TO_RECORD_ENABLED,
                    preferenceParameters.getMultiMethodUserCanSendToTranscriptionist()
                            && site.getAllowSendToTransriptionistFromMmr());
            MultiMethodDictationSystem system = new MultiMethodDictationSystem(service, parameters.getAuditSender(),
                    parameters.getNotifier(), parameters.getErrorList(), parameters.getTracker(),
                    parameters.getNextOrderCommand(), parameters.getAudioGuiPreferencesRoot(),
                    parameters.getDictationSystemPreferences(), communicator, parameters.getSessionIdTracker(),
                    parameters.getUserPreferenceProvider(), parameters.getUpgrader());
            // init gets the same user preference parent that was given to the communicator, and
            // the system is returned only once init has succeeded.
            system.init(parameters.getUserPreferenceParent());
            return system;
        } catch (MultiMethodInitializationException e) {
            // The cause's message is reused unchanged for the new exception.
            throw new DictationSystemFactoryDictationSystemInitializationException(e.getMessage(), e, e.getMessage());
        } catch (IOException e) {
            // The message names the system and the I/O failure, for example "Could not start
            // <name>: Address already in use".
            String message = "Could not start " + MultiMethodDictationSystem.MULTI_METHOD_NAME + ": " + e.getMessage();
            throw new DictationSystemFactoryDictationSystemInitializationException(message, e, message);
        }
    }

    /**
     * Port 0 lets the operating system choose a free loopback port; the socket is closed at once,
     * so only the number is kept.
     */
    private static int findFreePort() throws IOException {
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        try {
            return socket.getLocalPort();
        } finally {
            socket.close();
        }
    }
}
