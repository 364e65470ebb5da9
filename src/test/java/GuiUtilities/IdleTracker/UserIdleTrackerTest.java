/*
 * Checks that UserIdleTracker calls userIdle once after the set delay with no input, calls
 * userActive on the next mouse event, and calls nothing after dispose.
 */
package GuiUtilities.IdleTracker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class UserIdleTrackerTest {

    /**
     * Polls every 20 ms for up to 100 rounds, about 2 s, and returns quietly on timeout; the
     * assertion that follows decides the test.
     */
    private static void waitFor(List events, int size) throws InterruptedException {
        for (int i = 0; i < 100 && events.size() < size; i++) {
            Thread.sleep(20);
        }
    }

    @Test
    void reportsIdleOnceAfterTheDelayAndActiveOnTheNextInput() throws Exception {
        final List events = new ArrayList();
        UserIdleTracker tracker = new UserIdleTracker();
        tracker.addUserIdleListener(new UserIdleListener() {
            public void userIdle() {
                events.add("idle");
            }

            public void userActive() {
                events.add("active");
            }
        });
        tracker.setInactivityDelay(100);
        waitFor(events, 1);
        // The extra 250 ms, over twice the delay, shows that idleness is reported once and not
        // repeated.
        Thread.sleep(250);
        assertEquals(List.of("idle"), events);

        final JButton button = new JButton();
        // The mouse move is dispatched on the event thread, where the tracker sees it as user
        // input.
        SwingUtilities.invokeAndWait(() -> button.dispatchEvent(
            new MouseEvent(button, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, 1, 1, 0, false)));
        waitFor(events, 2);
        assertEquals(List.of("idle", "active"), events);

        tracker.dispose();
        // The wait after dispose would let any late event arrive before the count is checked.
        Thread.sleep(250);
        assertEquals(2, events.size());
    }
}
