/*
 * Tests CommandProcessor's filtering and its initialization gate, using commands that log
 * themselves when run. filterCommands keeps every enabled command, keeps only the latest disabled
 * command of each class, and preserves the order of enqueueing. Commands enqueued during
 * initialization do not run until endInitialization, after which they run in order on the
 * processor's thread.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class CommandProcessorTest {

    /**
     * The enabled flag drives filtering, and run appends the command itself to the shared log so
     * the tests can compare identities.
     */
    static class Redraw implements CommandProcessor.Command {
        final boolean enabled;
        final List log;
        Redraw(boolean enabled, List log) { this.enabled = enabled; this.log = log; }
        public boolean isEnabled() { return enabled; }
        public void run() { log.add(this); }
    }

    /**
     * A subclass of Redraw, used to show that collapsing goes by exact class: Load commands are
     * not merged with Redraw ones.
     */
    static class Load extends Redraw {
        Load(boolean enabled, List log) { super(enabled, log); }
    }

    @Test
    void disabledCommandsOfAClassCollapseToTheLatestAndEnabledOnesAllStay() {
        List ran = new ArrayList();
        CommandProcessor processor = new CommandProcessor();
        Redraw disabledRedraw = new Redraw(false, ran);
        Load enabledLoad = new Load(true, ran);
        Redraw laterDisabledRedraw = new Redraw(false, ran);
        Load laterEnabledLoad = new Load(true, ran);
        processor.enqueue(disabledRedraw);
        processor.enqueue(enabledLoad);
        processor.enqueue(laterDisabledRedraw);
        processor.enqueue(laterEnabledLoad);

        processor.filterCommands();

        // Traced: disabledRedraw is dropped because laterDisabledRedraw is a later disabled
        // Redraw, and both enabled Loads stay. filteredQueue is read directly, at package access.
        assertEquals(Arrays.asList(enabledLoad, laterDisabledRedraw, laterEnabledLoad), new ArrayList(processor.filteredQueue));
    }

    @Test
    void queuedCommandsWaitWhileInitializingAndRunInOrderAfterwards() throws Exception {
        // Synchronized because the processor's thread appends while the test thread reads.
        List ran = Collections.synchronizedList(new ArrayList());
        CommandProcessor processor = new CommandProcessor();
        processor.startInitialization();
        processor.start();
        Load first = new Load(true, ran);
        Load second = new Load(true, ran);
        processor.enqueue(first);
        processor.enqueue(second);
        // No runs after 300 ms shows that the queue is held while initializing.
        Thread.sleep(300);
        assertEquals(0, ran.size());

        processor.endInitialization();
        // Polls for at most 50 × 50 ms = 2.5 s.
        for (int i = 0; i < 50 && ran.size() < 2; i++) {
            Thread.sleep(50);
        }
        // Stopped before the assertion, so the thread does not outlive the test even when it
        // fails.
        processor.stopRunning();
        assertEquals(Arrays.asList(first, second), ran);
    }
}
