package MelvaVo;

import java.util.UUID;

/**
 * The stored protocol items of one kind (views or steps), looked up by their UUID.
 */
public interface LayoutStateChecker extends PreferenceItemStore
{
    /**
     * The item with this UUID, or null when the store has none.
     */
    public Object lookup(UUID id);

    /**
     * Whether a view can be used as it is stored.
     */
    public boolean isSupported(StudyContext view);

    /**
     * Whether the stored item is a shared (public) one, which is used under its own UUID.
     */
    public boolean isDefault(KeyedSet item);
}
