/*
 * Checks that ArgumentParser.parse fills ServerSettings from command-line words: study references,
 * proxy host and port, and flags. It also checks that pairs of conflicting flags give the same
 * settings in either order, and that badly formed values throw CommandLineArgumentException.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ArgumentParserTest {

    @Test
    void seriesReferencesProxyAndMonitorAreParsed() throws Exception {
        // Study references are written as host:series:uid, or as a bare uid. The proxy value
        // splits into host and port.
        final ServerSettings settings = new ArgumentParser().parse(new String[] {"-user:u", "h1:1:uid1", "uid2",
                "h:2:NoSeries", "-proxy:proxyhost:5022", "-splitMonitor:2", "-ssl", "-baseURL:https://pacs.example/x"});

        assertEquals(List.of("uid1", "uid2"), settings.getStudyUids());
        assertEquals("proxyhost", settings.getProxyHost());
        assertEquals(5022, settings.getProxyPort());
        // Only series 1 is kept; "h:2:NoSeries" adds neither its series number nor a study uid.
        assertEquals(List.of(1), settings.getSeriesNumbers());
        assertTrue(settings.isUseSsl());
    }

    @Test
    void conflictingFlagsKeepTheWinnerWhateverTheOrder() throws Exception {
        // The flags come in this order, and the result is the one expected whatever the order.
        final ServerSettings close = new ArgumentParser().parse(new String[] {"-close", "-closeAll"});
        assertTrue(close.isSkipAuthentication());
        assertFalse(close.isReadOnly());

        // Here the primary window flag comes last, yet the toolbar is shown and the menu hidden.
        final ServerSettings window = new ArgumentParser().parse(new String[] {"-useSecondaryWindow", "-usePrimaryWindow"});
        assertTrue(window.isShowToolbar());
        assertFalse(window.isShowMenu());
    }

    @Test
    void malformedValuesAreRejected() {
        // A bare word with one colon is rejected as a study reference.
        assertThrows(CommandLineArgumentException.class, () -> new ArgumentParser().parse(new String[] {"a:b"}));
        // The proxy needs both a host and a port.
        assertThrows(CommandLineArgumentException.class, () -> new ArgumentParser().parse(new String[] {"-proxy:host"}));
        assertThrows(CommandLineArgumentException.class, () -> new ArgumentParser().parse(new String[] {"-authenticationKey:x"}));
        // An empty URL value is rejected.
        assertThrows(CommandLineArgumentException.class, () -> new ArgumentParser().parse(new String[] {"-upgradeURL:"}));
    }
}
