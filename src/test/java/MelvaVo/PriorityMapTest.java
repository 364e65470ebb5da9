/*
 * Shows that PriorityMap starts a key at LOWEST, and that putIfPreferred stores a priority and
 * returns true when it outranks the stored one. SELECTED replaces LOWEST, EXPORTED does not
 * replace SELECTED, and VISIBLE_IMAGE does.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PriorityMapTest {

    @Test
    void putIfPreferredKeepsTheHigherPriority() {
        PriorityMap map = new PriorityMap();
        assertEquals(RenderPriority.LOWEST, map.getPriority("1.2.3"));

        assertTrue(map.putIfPreferred("1.2.3", RenderPriority.SELECTED));
        assertFalse(map.putIfPreferred("1.2.3", RenderPriority.EXPORTED));
        assertEquals(RenderPriority.SELECTED, map.getPriority("1.2.3"));

        assertTrue(map.putIfPreferred("1.2.3", RenderPriority.VISIBLE_IMAGE));
        assertEquals(RenderPriority.VISIBLE_IMAGE, map.getPriority("1.2.3"));
    }
}
