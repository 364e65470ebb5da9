package MelvaVo;

import com.syrobex.lib.dicomtools.Modality;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the viewport affinity (locking) state on the date elements of the image overlays, and
 * tells which element a click toggles it on. The manager is attached to each view's overlay; an
 * element asks it through that overlay whether it applies, which lock icon it shows and what its
 * tool tip says. The element last shown for a modality is the one that toggles affinity there.
 */
public class OverlayManager {
    private static final String LOCKED_ICON = "lock.png";
    private static final String UNLOCKED_ICON = "unlock.png";

    private final ValueSnapshot affinityCondition;
    private final ValueSnapshot lockingCondition;
    /**
     * Maps a modality to the element last activated for it. A later activation replaces the
     * earlier one.
     */
    private final Map activeElements = new HashMap();

    /**
     * @param affinityCondition whether viewport affinity is on
     * @param lockingCondition whether the settings allow viewport locking at all
     */
    public OverlayManager(ValueSnapshot affinityCondition, ValueSnapshot lockingCondition) {
        this.affinityCondition = affinityCondition;
        this.lockingCondition = lockingCondition;
    }

    public static void attach(Attributes attributes, final OverlayManager manager) {
        // The manager is stored with the class as its key, which is where of() looks. The snapshot
        // always returns this same manager.
        attributes.setAttribute(OverlayManager.class, new ValueSnapshot() {
            public Object snapshot() {
                return manager;
            }

            public boolean hasValue() {
                return true;
            }
        });
    }

    public static boolean isApplicable(Attributes attributes, ViewerTextOverlay element) {
        OverlayManager manager = of(attributes);
        // An element applies only while the settings allow locking, whatever the state of
        // affinity.
        return manager != null && manager.isLockingEnabled();
    }

    /**
     * The lock icon of the element; with highlightOnly, only while affinity is on.
     */
    public static String formatForState(Attributes attributes, ViewerTextOverlay element, boolean highlightOnly) {
        OverlayManager manager = of(attributes);
        if (manager == null) {
            return null;
        }
        boolean locked = manager.isAffinityEnabled();
        // With highlightOnly set, the unlocked icon is never returned, so only the locked state is
        // marked.
        if (highlightOnly && !locked) {
            return null;
        }
        return locked ? LOCKED_ICON : UNLOCKED_ICON;
    }

    public static void onActivated(Attributes attributes, ViewerTextOverlay element) {
        OverlayManager manager = of(attributes);
        // Without a valid image there is no modality to key on, so nothing is recorded.
        if (manager != null && attributes.getViewport().hasValidImage()) {
            manager.activeElements.put(attributes.getViewport().getImageModel().getModality(), element);
        }
    }

    public static String formatAtPoint(Attributes attributes, ViewerTextOverlay element) {
        OverlayManager manager = of(attributes);
        if (manager == null) {
            return null;
        }
        // The tool tip is chosen from the affinity state at each call.
        return manager.isAffinityEnabled()
                ? "Viewport locking is on: click to turn it off"
                : "Viewport locking is off: click to turn it on";
    }

    /**
     * True when a click on the element shown for the modality should toggle affinity.
     */
    public boolean isToggleTrigger(Modality modality, ViewerTextOverlay element) {
        // The element must equal the one recorded for the modality. An element not activated since
        // the last refresh() never toggles.
        return isLockingEnabled() && element != null && element.equals(activeElements.get(modality));
    }

    /**
     * Forgets the elements shown so far; the overlays name them again when they are next painted.
     */
    public void refresh() {
        activeElements.clear();
    }

    private boolean isAffinityEnabled() {
        // Boolean.TRUE.equals treats a null or non-Boolean snapshot as off.
        return Boolean.TRUE.equals(affinityCondition.snapshot());
    }

    private boolean isLockingEnabled() {
        return Boolean.TRUE.equals(lockingCondition.snapshot());
    }

    private static OverlayManager of(Attributes attributes) {
        ValueSnapshot value = attributes.getContext(OverlayManager.class);
        // The cast holds for a value stored by attach.
        return value == null ? null : (OverlayManager) value.snapshot();
    }
}
