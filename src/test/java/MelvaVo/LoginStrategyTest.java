/*
 * Checks which login strategy the parsed command line yields, and whether that strategy asks for
 * the login window.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The start's choice between auto-login and the login window (LoginFlow.startLogin): a standalone
 * start without an installed licence is refused the login-free path.
 */
class LoginStrategyTest {

    /**
     * Parses the arguments as the start does, then lets LoginStrategy.create pick the strategy
     * from the parsed result.
     */
    private static LoginStrategy strategyFor(final String... args) throws Exception {
        return LoginStrategy.create(new ArgumentParser().parse(args));
    }

    @Test
    void standaloneWithoutLicenceNeedsTheLoginWindow() throws Exception {
        // The rest of this test assumes that no licence is installed where the tests run.
        assertFalse(LicenseManager.hasActiveLicense());
        final LoginStrategy standalone = strategyFor("-standalone", "-user:radiologist");
        assertTrue(standalone instanceof StandaloneSessionHandler);
        assertTrue(standalone.requiresLogin());
    }

    @Test
    void fullCredentialsTryAutoLoginUnlessLoginIsForced() throws Exception {
        // Auto-login needs the URL, user and password together; a missing password or an added
        // -login flag each lead to the login window.
        assertFalse(strategyFor("-baseURL:http://localhost:8080/", "-user:u", "-password:p").requiresLogin());
        assertTrue(strategyFor("-baseURL:http://localhost:8080/", "-user:u").requiresLogin());
        assertTrue(strategyFor("-baseURL:http://localhost:8080/", "-user:u", "-password:p", "-login").requiresLogin());
    }
}
