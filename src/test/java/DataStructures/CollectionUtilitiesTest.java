package DataStructures;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.collections.Predicate;
import org.junit.jupiter.api.Test;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;

class CollectionUtilitiesTest {

    private static final Function<String, Character> FIRST_LETTER = new Function<String, Character>() {
        public Character apply(String item) {
            return item.charAt(0);
        }
    };

    private static final Function<String, Integer> LENGTH = new Function<String, Integer>() {
        public Integer apply(String item) {
            return item.length();
        }
    };

    /** An order listed twice (the highlighted order among the user's orders) keeps one entry, the later. */
    @Test
    void createMapKeepsTheLaterItemOfAKey() {
        ImmutableMap<Character, Integer> map = CollectionUtilities.createMap(Arrays.asList("ab", "c", "abc"), FIRST_LETTER, LENGTH);
        assertEquals(ImmutableMap.of('a', 3, 'c', 1), map);
        assertEquals(ImmutableMap.of('a', "abc", 'c', "c"), CollectionUtilities.createMap(Arrays.asList("ab", "c", "abc"), FIRST_LETTER));
    }

    /** The predicate sees each entry; the result can still be added to. */
    @Test
    void filterMapKeepsTheAcceptedEntries() {
        Map<String, String> mapping = new LinkedHashMap<String, String>();
        mapping.put("record", "button1");
        mapping.put("play", null);
        Map filtered = CollectionUtilities.filter(mapping, new Predicate() {
            public boolean evaluate(Object entry) {
                return ((Map.Entry) entry).getValue() != null;
            }
        });
        assertEquals(ImmutableMap.of("record", "button1"), filtered);
        filtered.put("stop", "button2");
        assertEquals(2, filtered.size());
    }
}
