/*
 * Checks that disposing a series viewer manager straight after construction removes every listener
 * it registered on an event dispatcher. The dispatcher subclass adds each listener to a list and
 * removes it again before delegating, so anything still in the list was added and never removed.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import GuiUtilities.Event.EventDispatcher;
import GuiUtilities.Event.EventListener;

import com.google.common.collect.ImmutableMap;
import com.syrobex.lib.imaging.series.SeriesHeader;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SeriesViewerManagerTest {

    @Test
    void disposeRemovesEveryListenerItAdded() {
        final List<EventListener> registered = new ArrayList<EventListener>();
        // List.remove drops only the first equal entry, so a listener added twice has to be
        // removed twice before the list is empty.
        EventDispatcher dispatcher = new EventDispatcher() {
            public void addListener(Class eventType, EventListener listener) {
                registered.add(listener);
                super.addListener(eventType, listener);
            }

            public void removeListener(Class eventType, EventListener listener) {
                registered.remove(listener);
                super.removeListener(eventType, listener);
            }
        };
        SessionSeries series = new SessionSeries(null, new SeriesHeader() {
            public Object getElementValue(int index, int tag) {
                return null;
            }
        });
        // The manager is built over a series that is already marked loaded.
        series.markLoaded();
        // The tool callbacks do nothing; only registrations are counted.
        ToolListener tools = new ToolListener() {
            public void onStart() {}
            public void onStop() {}
            public void onResult(ImageKey key, FrameKey frame) {}
            public void onMessage(RenderedFrame frame) {}
            public void onError(Exception error) {}
        };

        new SeriesViewerManager(series, new ColourMapSetting(null, null), tools, dispatcher, ImmutableMap.of()).dispose();

        // The failure message names the listeners that were left behind.
        assertTrue(registered.isEmpty(), "still registered: " + registered);
    }
}
