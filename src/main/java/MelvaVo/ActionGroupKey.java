package MelvaVo;

import java.util.EnumMap;
import java.util.Map;

/**
 * The key of a ToolGroup's actions: one key per group, so keys compare by identity.
 */
public final class ActionGroupKey {
    private static final Map KEYS = new EnumMap(ToolGroup.class);

    private ActionGroupKey() {
    }

    /**
     * Synchronized so concurrent first calls for one group still get a single key. A null group
     * throws NullPointerException from EnumMap.put.
     */
    public static synchronized ActionGroupKey of(ToolGroup group) {
        ActionGroupKey key = (ActionGroupKey) KEYS.get(group);
        if (key == null) {
            key = new ActionGroupKey();
            KEYS.put(group, key);
        }
        return key;
    }
}
